/*
 * Lets a user request a password reset by email. A submit click validates the address and checks
 * connectivity, then runs ForgotTask. Its background step posts a multipart form to the URL stored
 * under "forgot" in "MyPref" and parses the XML reply. Results pass through fields shared with
 * showResult (statusCode, statusMessage, maintenanceMode, networkFailed, cancelRequested) and the
 * static LoginActivity.lastReply. showResult reads them on the main thread through handler, which
 * the click creates just before the task starts. The state field tells the back key whether a
 * request is running.
 */
package com.dranerio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dranerio.helper.LoginLauncher;
import com.dranerio.network.ApiClient;
import com.dranerio.network.NetworkChecker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.UnknownHostException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class forgot extends Activity {
	EditText emailField;
	Button submitButton;
	String email;
	NetworkChecker connectivityChecker;
	private Handler handler;
	/**
	 * 0 means idle and 1 means a request is running. 2 means back cancelled the running request.
	 * showResult puts it back to 0.
	 */
	int state = 0;
	String statusCode;
	String statusMessage;
	private ForgotTask task;
	private ProgressDialog progressDialog;
	/**
	 * Set by a back press during a request. The parse loop and runInBackground check it.
	 * onPreExecute and the parse loop clear it.
	 */
	Boolean cancelRequested = false;
	/**
	 * Set when the request throws anything other than UnknownHostException. It is cleared in
	 * onPreExecute before each run.
	 */
	Boolean networkFailed = false;
	/**
	 * True when a non-empty reply has no ForgotPassword element. showResult then shows the
	 * maintenance message instead of reading statusCode.
	 */
	boolean maintenanceMode = false;
	SharedPreferences prefs;

	/**
	 * Padding of emailField as captured in onCreate. onConfigurationChanged rebuilds padding from
	 * these fixed values, so repeated rotations do not keep adding to it. extendedLeftPadding is
	 * set only on Jelly Bean and newer.
	 */
	int leftPadding, rightPadding, bottomPadding, topPadding, extendedLeftPadding;

	/**
	 * readLine strips line endings, so the lines are joined with no separator. The stream is
	 * decoded with the platform default charset and closed before returning.
	 */
	public String readStream(InputStream is) throws IOException {

		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder data = new StringBuilder();

		String inputData;

		while ((inputData = reader.readLine()) != null)
			data.append(inputData);

		is.close();
		return data.toString();
	}
	
	/*
	 * Posts the forgot-password request and parses the status and message of the reply
	 */
	public boolean fetchForgotPassword() {
		// Reset at the start of every fetch so a maintenance result from an earlier request does
		// not carry over.
		maintenanceMode = false;
		try {
			SharedPreferences sharedPreferences = getSharedPreferences("MyPref",
					MODE_PRIVATE);
			HttpClient client = new DefaultHttpClient();
			BasicHttpContext localContext = new BasicHttpContext();
			String url = sharedPreferences.getString("forgot", null);
			// With no stored "forgot" URL nothing is sent, yet true is still returned. showResult
			// then works from whatever LoginActivity.lastReply already holds.
			if (url != null && url.length() > 0) {
				HttpPost request = new HttpPost(url);
				// The token header carries the stored userid, or empty text when none is stored.
				String userId = sharedPreferences.getString("userid", "");
				request
						.addHeader("token", userId);
				String androidId = Settings.Secure.getString(
						this.getContentResolver(),
						Settings.Secure.ANDROID_ID);
				request.addHeader("deviceID", androidId);

				MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

				reqEntity.addPart("mode",
						new StringBody("forgot"));
				// access_token is the String form of ApiClient.encodeBase64 applied to
				// ApiClient.apiKey.
				reqEntity.addPart("access_token",
						new StringBody(ApiClient.encodeBase64(
								ApiClient.apiKey).toString()));
				reqEntity.addPart("email",
						new StringBody(email));
				reqEntity.addPart("hashkey",
						new StringBody(LoginActivity.hashKey));

				request.setEntity(reqEntity);
				HttpResponse response = client.execute(request,
						localContext);
				if (response != null) {
					// A 401 skips reading the body, so the result again depends on the prior
					// LoginActivity.lastReply.
					if (response.getStatusLine().getStatusCode() != HttpStatus.SC_UNAUTHORIZED) {
						InputStream content = response.getEntity()
								.getContent();
						if (content != null) {
							// The raw reply is kept in LoginActivity.lastReply. showResult tells an
							// empty reply apart from a parsed one by checking it.
							LoginActivity.lastReply = readStream(content);
							if (LoginActivity.lastReply != null
									&& LoginActivity.lastReply.length() > 0) {
								DocumentBuilderFactory factory = DocumentBuilderFactory
										.newInstance();

								DocumentBuilder builder = factory
										.newDocumentBuilder();
								InputSource inputSource = new InputSource();
								inputSource.setCharacterStream(new StringReader(
										LoginActivity.lastReply));
								Document doc = builder
										.parse(inputSource);
								doc.getDocumentElement().normalize();
								NodeList list = doc
										.getElementsByTagName("ForgotPassword");
								// A reply that parses but has no ForgotPassword element counts as
								// maintenance.
								if(list!=null && list.getLength()>0){
									// With several ForgotPassword elements, each pass overwrites
									// statusCode and statusMessage, so the last element decides
									// the result.
									for (int index = 0; index < list
											.getLength(); index++) {
										// Returning false here makes runInBackground skip
										// finishTask, so a cancelled request shows nothing.
										if (cancelRequested) {
											cancelRequested = false;
											return false;
										}
										Element element = (Element) list.item(index);
										Element childElementStatus = (Element) element
												.getElementsByTagName("Status")
												.item(0);
										// Only the first Status and Message children of the
										// element are read.
										statusCode = ApiClient
												.nodeText(childElementStatus
														.getChildNodes().item(0));
										Element childElementmsg = (Element) element
												.getElementsByTagName("Message")
												.item(0);
										statusMessage = ApiClient
												.nodeText(childElementmsg
														.getChildNodes().item(0));
									}
								}else{
									maintenanceMode= true;
								}
								
							}
						} else {
							// Reached when the entity has no content stream. The dialog's only
							// button sends the user to the login screen through LoginLauncher.
							AlertDialog.Builder build = new AlertDialog.Builder(
									this, R.style.AppTheme_Dialog);
							build.setIcon(R.drawable.app_logo)
									.setTitle("Invalid Access")
									.setMessage(
											"Invalid access! Please login again")
									.setPositiveButton(
											"Yes",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													LoginLauncher.openLoginScreen(forgot.this, "Invalid access! Please login again");
												}
											}).show();

						}
					}

				}
			}
		} catch (Exception e) {
			System.out.println("XML Pasing Excpetion = " + e);
			// An unknown host does not set networkFailed. showResult then falls through to the
			// lastReply check and, with an empty reply, shows the connection error.
			if (!(e instanceof UnknownHostException)) {
				networkFailed = true;
			}
		}
		// Reached on success, after a 401, with no stored URL and after any exception. Only a
		// cancel inside the parse loop returns false.
		return true;
	}

	

	public boolean isValidEmail(String email) {
		if (email.length() == 0)
			return false;
		String emailCheckRegex = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
		Pattern pattern = Pattern.compile(emailCheckRegex);
		Matcher matcher = pattern.matcher(email);
		if (matcher.matches())
			return true;
		return false;
	}

	/**
	 * Called from the worker thread, so all UI work is posted to the main-thread handler. Checks
	 * run in order: network failure, empty reply, maintenance, then the parsed status.
	 */
	public void showResult() {

		handler.post(new Runnable() {
			public void run() {
				submitButton.setEnabled(true);
				if (networkFailed) {
					Toast.makeText(forgot.this,
									R.string.unexpected_string,
									Toast.LENGTH_SHORT).show();
				} else {
					if (LoginActivity.lastReply == null
							|| LoginActivity.lastReply.isEmpty()) {
						Toast.makeText(forgot.this,
										R.string.connection_error_message,
										Toast.LENGTH_SHORT).show();
					} else {
						if(!maintenanceMode){
						// Only the exact text "true" counts as success. It clears the field and
						// opens LoginActivity, while any other status only toasts the server's
						// message.
						if (statusCode.equals("true")) {
							Toast.makeText(forgot.this,
											statusMessage,
											Toast.LENGTH_SHORT).show();
							emailField.setText("");
							Intent intent = new Intent(forgot.this,
									LoginActivity.class);
							startActivity(intent);
						} else {
							Toast.makeText(forgot.this,
											statusMessage,
											Toast.LENGTH_SHORT)
									.show();
						}
						}else{
							Toast.makeText(forgot.this,
									R.string.maintaince_message,
									Toast.LENGTH_SHORT)
							.show();
						}
					}

				}
				// Back to idle, so the next back press finishes the screen.
				state = 0;
			}
		});
	}

	/**
	 * onPreExecute runs on the UI thread and doInBackground hands off to runInBackground on a
	 * worker. finishTask is called from that worker, which is why showResult goes through handler.
	 */
	public class ForgotTask extends AsyncTask {
		private Activity activity;

		public ForgotTask(Activity activity) {
			this.activity = activity;
		}

		protected Void runInBackground(Object... params) {
			boolean check = fetchForgotPassword();
			// A back press during the request also stops a failed request's result.
			if (check && !cancelRequested) {
				finishTask();
			}
			return null;
		}

		protected void finishTask() {
			showResult();
			progressDialog.dismiss();
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return runInBackground(params);
		}

		@Override
		protected void onPreExecute() {
			// Flags from the previous request are cleared so its failure or cancel does not affect
			// this run. The button stays disabled until showResult re-enables it.
			networkFailed = false;
			progressDialog = new ProgressDialog(activity);
			progressDialog.setMessage("Loading Data...");
			cancelRequested = false;
			submitButton.setEnabled(false);
			progressDialog.show();
		}
	}
   
	/**
	 * Rebuilds the left padding from the values saved in onCreate. Landscape uses
	 * extendedLeftPadding + 70 on Jelly Bean and newer, or leftPadding + 40 before that. Portrait
	 * adds 10dp on Jelly Bean and newer and restores the original padding before that.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
				emailField.setPadding(extendedLeftPadding + 70, topPadding,rightPadding, bottomPadding);
				emailField.setPadding(extendedLeftPadding + 70, topPadding,rightPadding, bottomPadding);
			}else{
				emailField.setPadding(leftPadding + 40, topPadding, rightPadding, bottomPadding);
				emailField.setPadding(leftPadding + 40, topPadding, rightPadding, bottomPadding);
			}
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
				final float scale = getResources().getDisplayMetrics().density;
				// Converts 10dp to pixels with rounding. At density 2.0 this gives (int)(20 + 0.5)
				// = 20, and at 1.5 it gives (int)(15.5) = 15.
				int pixels = (int) (10 * scale + 0.5f);
				emailField.setPadding(leftPadding + pixels, topPadding, rightPadding, bottomPadding);
				emailField.setPadding(leftPadding + pixels, topPadding, rightPadding, bottomPadding);
			}else{
				emailField.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
				emailField.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
			}
		}
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.forgot);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		connectivityChecker = new NetworkChecker(this);
		prefs = getSharedPreferences("MyPref", MODE_PRIVATE);
		emailField = (EditText) findViewById(R.id.forgotemail);
		submitButton = (Button) findViewById(R.id.btnemail);
		// Cleared so a reply left from an earlier visit cannot be taken for this screen's result.
		LoginActivity.lastReply = null;
		leftPadding = emailField.getPaddingLeft();
		rightPadding = emailField.getPaddingRight();
		bottomPadding = emailField.getPaddingBottom();
		topPadding = emailField.getPaddingTop();
		// On Jelly Bean and newer the field starts with 10dp extra left padding, and
		// extendedLeftPadding keeps that sum for landscape.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
			final float scale = getResources().getDisplayMetrics().density;
			int pixels = (int) (10 * scale + 0.5f);
			extendedLeftPadding = leftPadding + pixels;
			emailField.setPadding(emailField.getPaddingLeft() + pixels,
					emailField.getPaddingTop(), emailField.getPaddingRight(),
					emailField.getPaddingBottom());
		}
		// A blank field, an invalid address or no connection each lead to one shared toast. Only a
		// valid address with a connection starts ForgotTask, and the early return skips that
		// toast.
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				email = emailField.getText().toString();
				Toast toast;

				if (email.equals("")) {
					toast = Toast.makeText(forgot.this, "Please enter email",
							Toast.LENGTH_SHORT);
				} else if (isValidEmail(email)) {
					if (connectivityChecker.isConnected()) {
						// state 1 lets onKeyDown cancel the request. The handler is bound to the
						// main looper because showResult posts to it from the worker.
						state = 1;
						handler = new Handler(Looper.getMainLooper());
						task = new ForgotTask(forgot.this);
						task.execute();
						return;
					} else {
						toast = Toast.makeText(forgot.this,
								R.string.connection_error_message,
 Toast.LENGTH_SHORT);
					}
				} else {
					toast = Toast.makeText(forgot.this,
							"Enter Valid Email Address", Toast.LENGTH_SHORT);
				}
				toast.show();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The first back during a request dismisses the dialog and cancels the task, whose
			// result is then not shown. state is then 2, so a later back finishes the screen.
			if (state == 1) {
				progressDialog.dismiss();
				cancelRequested = true;
				task.cancel(true);
				++state;
			} else {
				// With no request running, or after a cancel (state 2), back closes this screen.
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
