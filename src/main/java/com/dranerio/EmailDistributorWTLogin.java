/*
 * Screen that collects a visitor's name, address, city, email, phone and suggestion and mails them
 * to the distributor whose id and name arrive as intent extras. The submit listener copies the
 * trimmed field text into shared fields, validates it and, when the network is up, starts
 * SendMailTask. That task posts the values with a token and the device id to the URL saved under
 * send_mail in the MyPref preferences, and reads Status and Message from the XML reply. Back on
 * the UI thread it shows a toast or a re-login dialog, or clears the form and moves to another
 * screen.
 */
package com.dranerio;

import net.simonvt.menudrawer.MenuDrawer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dranerio.helper.LoginLauncher;
import com.dranerio.network.ApiClient;
import com.dranerio.network.NetworkChecker;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class EmailDistributorWTLogin extends Activity{
	/**
	 * Set to this activity in onCreate; the listeners and the task use it for toasts, the progress
	 * dialog and the network check.
	 */
	Context context;
	String distId;
	EditText nameField, addressField, cityField, emailField, phoneField, suggestionField;
	/**
	 * Trimmed copies of the form fields, written by submitListener on the UI thread and read by
	 * SendMailTask's background step, so they must be set before the task starts.
	 */
	String name, address, city, email, phone, suggestion;
	/**
	 * Held on the activity so onPostExecute can dismiss the dialog that onPreExecute created.
	 */
	ProgressDialog progressDialog;
	private MenuDrawer sideMenu;

	SharedPreferences preferences;

	/**
	 * Checks run in order and stop at the first failure, each with its own toast; an empty email
	 * is reported as missing before the pattern check runs, and a null name or suggestion skips
	 * its emptiness check.
	 */
	public boolean validateForm() {
		if (name != null && name.isEmpty()) {
			Toast.makeText(this.context, "Name is mandatory", Toast.LENGTH_SHORT).show();
			return false;
		} else if (email != null && email.isEmpty()) {
			Toast.makeText(this.context, "Email is mandatory", Toast.LENGTH_SHORT).show();
			return false;
		} else if (!isValidEmail(email)) {
			Toast.makeText(this.context, "Invalid Email", Toast.LENGTH_SHORT).show();
			return false;
		} else if (suggestion != null && suggestion.isEmpty()) {
			Toast.makeText(this.context, "Suggestion is mandatory", Toast.LENGTH_SHORT).show();
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Requires dot-separated local parts of letters, digits, underscore or hyphen, an @,
	 * dot-separated letter-or-digit domain labels and a final label of at least two letters, so a
	 * domain with no dot, a hyphen in the domain or a one-letter ending fails.
	 */
	public boolean isValidEmail(String email) {
		if (email.length() == 0)
			return false;
		String regex = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}

	/**
	 * Every field is read before validating, so the task sends exactly the values that passed the
	 * checks; with no connection only the connection error toast appears.
	 */
	View.OnClickListener submitListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			name = nameField.getText().toString().trim();
			address = addressField.getText().toString().trim();
			city = cityField.getText().toString().trim();
			email = emailField.getText().toString().trim();
			phone = phoneField.getText().toString().trim();
			suggestion = suggestionField.getText().toString().trim();
			if (validateForm()) {
				if (new NetworkChecker(context).isConnected())
					new SendMailTask().execute();
				else
					Toast.makeText(context, R.string.connection_error_message, Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Hides the soft keyboard attached to the name field's window, then toggles the side menu.
	 */
	View.OnClickListener hideKeyboardListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			InputMethodManager inputManager = (InputMethodManager) EmailDistributorWTLogin.this.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(nameField.getWindowToken(), android.view.inputmethod.InputMethodManager.HIDE_NOT_ALWAYS);
			sideMenu.toggleMenu();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The custom title feature has to be requested before setContentView, and its layout is
		// set afterwards with setFeatureInt; Android rejects the request once content has been
		// added.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.email_distributor);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_bar_with_backbutton);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		((ImageView) findViewById(R.id.drawer_button)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The title bar's drawer button acts as back navigation on this screen.
				onBackPressed();
			}
		});
		this.context = this;
		// MyPref supplies the mail URL, the user id sent as token and the logout flag read after a
		// successful send.
		preferences = getSharedPreferences("MyPref", MODE_PRIVATE);
		Intent intent = getIntent();

		// The distributor name only sets the heading. A missing or empty extra
		// keeps the layout's own text.
		String distName = intent.getStringExtra("dist_name");
		// Null when the extra is absent; it is sent unchanged as dealerid.
		this.distId = intent.getStringExtra("dist_id");
		TextView text = (TextView) findViewById(R.id.email_dist_first_tv);
		if (distName != null && !distName.isEmpty()) {
			text.setText("This email will be sent to " + distName);
		}
		Button submit = (Button) findViewById(R.id.btnsubmit_email);
		submit.setOnClickListener(submitListener);

		this.addressField = (EditText) findViewById(R.id.email_address);
		this.cityField = (EditText) findViewById(R.id.email_city);
		this.emailField = (EditText) findViewById(R.id.email_id);
		this.nameField = (EditText) findViewById(R.id.email_name);
		this.phoneField = (EditText) findViewById(R.id.email_phone);
		this.suggestionField = (EditText) findViewById(R.id.email_suggestion);
		TextView titleView = (TextView) findViewById(R.id.title_tv);
		titleView.setText("Search Distributor > Mail");
	}

	/**
	 * Shows a progress dialog, posts the form in the background and reports the outcome on the UI
	 * thread; failed marks a reply that arrived but could not be read, as distinct from an empty
	 * reply.
	 */
	class SendMailTask extends AsyncTask<Void, Void, Void> {
		String response, status, message;
		boolean failed = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("Loading Data...");
			progressDialog.show();
		}

		/**
		 * Parameters and headers are flat lists of alternating names and values, so each value
		 * must directly follow its name, and a new pair is added as name then value.
		 */
		protected Void doInBackground(Void... params) {
			String url = preferences.getString("send_mail", null);
			ApiClient client = new ApiClient(context);
			ArrayList<String> parameters = new ArrayList<String>();
			parameters.add("dealerid");
			parameters.add(distId);
			parameters.add("name");
			parameters.add(name);
			parameters.add("address");
			parameters.add(address);
			parameters.add("city");
			parameters.add(city);
			parameters.add("email");
			parameters.add(email);
			parameters.add("phone");
			parameters.add(phone);
			parameters.add("suggestion");
			parameters.add(suggestion);
			parameters.add("mode");
			parameters.add("Send");

			ArrayList<String> header = new ArrayList<String>();
			header.add("token");
			// An absent userid sends an empty token.
			header.add(preferences.getString("userid", ""));
			header.add("deviceID");
			header.add(Settings.Secure.getString(EmailDistributorWTLogin.this.getContentResolver(), Settings.Secure.ANDROID_ID));
			response = client.postRequest(url, parameters, header, EmailDistributorWTLogin.this);
			// A null or empty reply returns early with failed still false, and onPostExecute
			// treats it as invalid access and asks the user to log in again.
			if (response == null || response.isEmpty())
				return null;

			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder;
			try {
				builder = factory.newDocumentBuilder();
				InputSource source = new InputSource();
				source.setCharacterStream(new StringReader(response));
				Document doc = builder.parse(source);
				doc.getDocumentElement().normalize();
				// Only the first MailInfo element is read. Without one, or when the reply is not
				// well-formed XML, failed is set and the maintenance toast shows.
				NodeList mailsList = doc.getElementsByTagName("MailInfo");
				if (mailsList != null && mailsList.getLength() > 0) {
					Element element = (Element) mailsList.item(0);
					Element statusElement = (Element) element.getElementsByTagName("Status").item(0);
					// Status and Message each take the text of the first child node of their first
					// matching element inside the first MailInfo.
					status = ApiClient.nodeText(statusElement.getChildNodes().item(0));
					statusElement = (Element) element.getElementsByTagName("Message").item(0);
					message = ApiClient.nodeText(statusElement.getChildNodes().item(0));
				} else
					failed = true;
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
				// Only a reply that is not well-formed sets failed here; the other two exceptions
				// leave it unchanged.
				failed = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Branches in priority order: the static ApiClient.hasError flag, then an empty reply,
		 * then a readable reply, and last the maintenance toast when reading failed.
		 */
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
			if (ApiClient.hasError) {
				Toast.makeText(context, R.string.unexpected_string, Toast.LENGTH_SHORT).show();
			} else if (response == null || response.isEmpty()) {

				// The dialog is posted to the main looper's queue, so it shows after this callback
				// returns; its Yes button hands off to LoginLauncher with the same message.
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {
					public void run() {

						new AlertDialog.Builder(EmailDistributorWTLogin.this, R.style.AppTheme_Dialog).setIcon(R.drawable.app_logo)
								.setTitle("Invalid Access").setMessage("Invalid access! Please login again")
								.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
									public void onClick(final DialogInterface dialog, final int which) {
										LoginLauncher.openLoginScreen(EmailDistributorWTLogin.this, "Invalid access! Please login again");
									}
								}).show();
					}
				});
			} else if (!failed) {
				// The server's Message text is shown whatever the status is.
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				// Only a status of true, in any letter case, clears the form and leaves this
				// screen: to home normally, or to LoginActivity when the logout preference is set.
				if (status.equalsIgnoreCase("true")) {
					addressField.setText("");
					cityField.setText("");
					emailField.setText("");
					nameField.setText("");
					phoneField.setText("");
					suggestionField.setText("");
					Intent intent = null;
					if (!preferences.getBoolean("logout", false))
						intent = new Intent(EmailDistributorWTLogin.this, home.class);
					else
						intent = new Intent(EmailDistributorWTLogin.this, LoginActivity.class);
					EmailDistributorWTLogin.this.startActivity(intent);
				}
			} else
				Toast.makeText(context, R.string.maintaince_message, Toast.LENGTH_SHORT).show();
		}
	}
}
