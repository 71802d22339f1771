/*
 * Collects the current password and the new one, then sends the change in stages. submitListener
 * checks the fields and the network and opens showConfirmDialog. Its OK checks the network again
 * and starts PasswordChangeTask. The task posts device id, user id and both passwords to the URL
 * stored under "change_password". It reads Status and Message from the XML reply in the background
 * and reports in onPostExecute. The submit button stays disabled while the task runs.
 */
package com.dranerio;

import net.simonvt.menudrawer.MenuDrawer;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranerio.helper.LoginLauncher;
import com.dranerio.network.ApiClient;
import com.dranerio.network.NetworkChecker;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Screen where a logged-in user changes their password: the current password, the new one twice,
 * a confirm, then the change request. The side menu rows are wired by NavigationMenu.
 */
public class ChangePassword extends Activity {
	/**
	 * Wraps the content so the side menu can slide over it; drawerListener toggles it.
	 */
	private MenuDrawer slidingMenu;
	Context context;

	EditText currentPasswordInput, newPasswordInput, confirmPasswordInput;
	ProgressDialog progressDialog;
	NetworkChecker networkChecker;
	SharedPreferences prefs;

	/**
	 * Captured by submitListener and read later on the task's background thread. Edits made while
	 * the confirm dialog is open are not sent.
	 */
	String currentPassword, newPassword;
	Button submitButton;

	/**
	 * Asks for confirmation before the change is sent. OK checks the network again and only then
	 * starts the change request.
	 */
	public void showConfirmDialog() {
		// A translucent, title-less dialog that holds the shared custom confirm layout.
		final Dialog dialog = new Dialog(context,
				android.R.style.Theme_Translucent_NoTitleBar);

		dialog.setContentView(R.layout.custom_dialog);

		RelativeLayout dialogBox = (RelativeLayout) dialog
				.findViewById(R.id.custom_dialog_first_rl);

		TextView dialogText = (TextView) dialog
				.findViewById(R.id.dialog_text_view);

		dialogText.setText(R.string.change_password_msg);

		// Alpha 225 of 255 leaves the box background mostly opaque.
		dialogBox.getBackground().setAlpha(225);

		Button ok = (Button) dialog
				.findViewById(R.id.dialoge_positive_button);
		Button cancel = (Button) dialog
				.findViewById(R.id.dialoge_negative_button);

		ok.setText("OK");

		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes first, so OK cannot be pressed twice from it.
				dialog.dismiss();

				if (networkChecker.isConnected()) {
					new PasswordChangeTask().execute();
				} else {
					Toast.makeText(context, R.string.connection_error_message,
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView; the title layout is applied just after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.change_password);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title_bar);
		context = this;

		slidingMenu = MenuDrawer.attach(this);
		// The drawer gets the same content layout, so the lookups below find views inside the
		// drawer.
		slidingMenu.setContentView(R.layout.change_password);
		slidingMenu.setMenuView(R.layout.side_navigation);

		// Reloads the session statics from the stored login, because PasswordChangeTask posts
		// LoginActivity.userId and androidId; a missing key gives an empty string.
		prefs = getSharedPreferences("MyPref", MODE_PRIVATE);
		LoginActivity.userId = prefs.getString("userid", "");
		LoginActivity.androidId = prefs.getString("androidid", "");
		LoginActivity.hashKey = prefs.getString("hashkey", "");

		networkChecker = new NetworkChecker(context);

		ImageView drawerButton = (ImageView) findViewById(R.id.drawer_button);
		drawerButton.setOnClickListener(drawerListener);

		new NavigationMenu(this);

		// Highlights the profile entry in the side menu, because this screen is reached from the
		// profile section.
		RelativeLayout profileLayout = (RelativeLayout) findViewById(R.id.profile_rl);
		profileLayout.setBackgroundResource(R.color.blue_hover);
		ImageView profileIcon = (ImageView)findViewById(R.id.profile_rl_icon);
		profileIcon.setBackgroundResource(R.drawable.profile_hov);
		TextView profileText = (TextView)findViewById(R.id.profile_tv);
		profileText.setTextColor(Color.WHITE);

		submitButton = (Button)findViewById(R.id.submit_button);
		submitButton.setOnClickListener(submitListener);

		currentPasswordInput = (EditText)findViewById(R.id.current_password);
		newPasswordInput = (EditText)findViewById(R.id.new_password);
		confirmPasswordInput = (EditText)findViewById(R.id.confirm_password);

		TextView titleTextView = (TextView) findViewById(R.id.title_tv);
		titleTextView.setText("Change Password");

	}

	/**
	 * Back closes this screen and starts home in its place.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// finish comes before startActivity, so this screen is not left under home.
			finish();
			startActivity(new Intent(context, home.class));

		}
		return false;
	}

	/**
	 * Each field must be filled and the new password typed the same twice. The confirm dialog
	 * opens only when the network is available.
	 */
	android.view.View.OnClickListener submitListener = new View.OnClickListener() {
		public void onClick(View v) {
			Toast toast;
			// Values are taken as typed, without trimming, so a password made only of spaces
			// passes the empty checks.
			currentPassword = currentPasswordInput.getText().toString();
			newPassword = newPasswordInput.getText().toString();
			String confirmPassword = confirmPasswordInput.getText().toString();

			if (currentPassword.isEmpty()) {

				toast = Toast.makeText(context,
						"Please enter current password.",
						Toast.LENGTH_SHORT);
				toast.show();

			} else if (newPassword.isEmpty()) {

				toast = Toast.makeText(context,
						"Please enter new password.",
						Toast.LENGTH_SHORT);
				toast.show();

			} else if (!newPassword.equals(confirmPassword)) {

				toast = Toast.makeText(context,
						"New password and confirm password do not match.",
						Toast.LENGTH_SHORT);
				toast.show();

			} else if (networkChecker.isConnected()) {

				showConfirmDialog();

			} else {
				toast = Toast.makeText(context,
						R.string.connection_error_message, Toast.LENGTH_SHORT);
				toast.show();
			}
		}
	};

	/**
	 * The keyboard is hidden before the menu toggles so it does not cover the menu.
	 */
	android.view.View.OnClickListener drawerListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The window token of any field in this window is enough to hide the keyboard.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(currentPasswordInput.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);

			slidingMenu.toggleMenu();

		}
	};

	/**
	 * Posts the change off the UI thread and reads the UserInfo reply's Status and Message.
	 */
	class PasswordChangeTask extends AsyncTask<Void, Void, Void> {

		String response, status, message;
		boolean noUserInfo = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// onPostExecute re-enables the button in every branch, so a second submit cannot start
			// a parallel task in the meantime.
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("Loading Data...");
			progressDialog.show();
			submitButton.setEnabled(false);
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			// If the key was never stored, baseUrl is null and is passed on as it is.
			String baseUrl = prefs.getString("change_password", null);

			ApiClient apiClient = new ApiClient(context);

			// Alternating name and value, in the order the server reads them.
			ArrayList<String> paramList = new ArrayList<String>();
			paramList.add(LoginActivity.androidIdParamName);
			paramList.add(LoginActivity.androidId);
			paramList.add(LoginActivity.userIdParamName);
			paramList.add(LoginActivity.userId);
			paramList.add("oldPassword");
			paramList.add(currentPassword);
			paramList.add("newPassword");
			paramList.add(newPassword);

			// Same name and value layout as the headers in CancelHotplateRequest: the token from
			// the stored userid, then the device's ANDROID_ID.
			ArrayList<String> headerList = new ArrayList<String>();
			headerList.add("token");
			headerList.add(prefs.getString("userid",""));
			headerList.add("deviceID");
			headerList.add(android.provider.Settings.Secure.getString(getContentResolver(),
					android.provider.Settings.Secure.ANDROID_ID));

			response = apiClient.postWithToken(baseUrl, paramList, headerList, ChangePassword.this);

			// A null or empty reply skips parsing, so onPostExecute reaches its last branch, the
			// invalid-access dialog, unless hasError is set.
			if (response != null && !response.isEmpty()) {

				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// Entity references stay as reference nodes instead of being replaced by their
				// text.
				factory.setExpandEntityReferences(false);

				try {
					DocumentBuilder db = factory.newDocumentBuilder();
					InputSource inStream = new InputSource();
					inStream.setCharacterStream(new StringReader(response));
					Document doc = db.parse(inStream);
					doc.getDocumentElement().normalize();

					NodeList nodeList = doc.getElementsByTagName("UserInfo");
					if (nodeList != null && nodeList.getLength() > 0) {

						Element element = (Element) nodeList.item(0);

						// Takes the first Status under the first UserInfo and passes its first
						// child node to nodeText; Message is read the same way below.
						Element fieldElement = (Element) element
								.getElementsByTagName(
										"Status").item(0);
						status = ApiClient.nodeText(fieldElement
								.getChildNodes().item(0));

						fieldElement = (Element) element
								.getElementsByTagName(
										"Message").item(0);
						message = ApiClient.nodeText(fieldElement
								.getChildNodes().item(0));

					} else {

						noUserInfo = true;
					}

				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			submitButton.setEnabled(true);

			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			// hasError is checked first, then a missing UserInfo. Then any non-empty reply shows
			// its message, and a case-insensitive "true" status also opens home.
			if (ApiClient.hasError) {
				Toast.makeText(context, R.string.unexpected_string,
						Toast.LENGTH_SHORT).show();
			} else if (noUserInfo) {

				Toast.makeText(context, R.string.maintaince_message,
						Toast.LENGTH_SHORT).show();

			} else if (response != null && !response.isEmpty()) {

				Toast.makeText(context,
						message, Toast.LENGTH_SHORT)
						.show();

				if ("true".equalsIgnoreCase(status)) {

					Intent intent = new Intent(ChangePassword.this,
							home.class);
					startActivity(intent);
				}
			} else {

				// onPostExecute already runs on the main thread. The post only delays the dialog
				// until the current message has been handled.
				Handler mainHandler = new Handler(
						Looper.getMainLooper());
				Runnable myRunnable = new Runnable() {
					@Override
					public void run() {
						AlertDialog.Builder builder = new AlertDialog.Builder(ChangePassword.this, R.style.AppTheme_Dialog);
						builder.setIcon(R.drawable.app_logo)
								.setTitle("Invalid Access")
								.setMessage("Invalid access! Please login again")
								.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										LoginLauncher.openLoginScreen(ChangePassword.this, "Invalid access! Please login again");
									}
								})
								.show();


					}
				};
				mainHandler.post(myRunnable);

			}

		}

	}

}
