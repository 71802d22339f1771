/*
 * Logs the consumer in and sets up the session the other screens read. onCreate reads the device
 * id and signature hash into statics, wires the form and three links, and loads the endpoint
 * directory in a background task. LoginTask posts the credentials with those two values. On a
 * "true" status it writes each reply field named in sessionFields, plus the device id and hash,
 * into "MyPref". Other screens later reload userId, androidId and hashKey from those keys.
 */
package com.dranerio;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dranerio.helper.SigningCertHelper;
import com.dranerio.network.ApiClient;
import com.dranerio.network.NetworkChecker;
import com.dranerio.network.XmlFieldReader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Login screen. It loads the server's endpoint directory, logs the consumer in, stores the
 * session in "MyPref" and opens home.
 */
public class LoginActivity extends Activity {

	/** Endpoint URLs by name, filled from the server's directory. */
	public static Map<String, String> urlMap = new HashMap<String, String>();
	/**
	 * Loaded by the background task started in onCreate.
	 */
	static final String urlDirectory = "https://gas-service.example/mobile_api_coded_123A/url_list.php";

	/** Names under which the device id, the user id and the signature hash are posted. */
	public static final String androidIdParamName = "deviceID";
	public static final String userIdParamName = "userid";
	public static final String hashKeyName = "hashKey";
	/** The last raw reply a screen read from the server. */
	public static String lastReply;

	/**
	 * Session statics. Other screens reload them from "MyPref" in their own onCreate, so they do
	 * not rely on this screen having run in the same process.
	 */
	public static String userId = "", androidId = "", hashKey = "";
	public static String consumerAddress = "", consumerContactType = "",
			consumerEmail = "", consumerName = "", consumerNumber = "",
			consumerPhone1 = "", consumerPhone2 = "", consumerId = "";
	public static String distributorAddress = "", distributorCity = "",
			distributorContact = "", distributorEmail = "",
			distributorName = "";

	/** Reply fields of a login, each stored under the preference key beside it. */
	static final String[][] sessionFields = { { "UserId", "userid" },
			{ "ConsumerNo", "consumer_no" }, { "ConsumerId", "consumer_id" },
			{ "ConsumerName", "consumer_name" },
			{ "ConsumerAddress", "consumer_add" },
			{ "consumerEmail", "consumer_email" },
			{ "ConsumerContactType", "consumer_contact" },
			{ "consumerPhone1", "consumer_phone1" },
			{ "consumerPhone2", "consumer_phone2" },
			{ "DistributorName", "dist_name" },
			{ "DistributorAddress", "dist_add" },
			{ "DistributorEmail", "dist_email" },
			{ "DistributorContact", "dist_contact" } };

	SharedPreferences prefs;
	EditText usernameField, passwordField;
	Button loginButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		prefs = getSharedPreferences("MyPref", MODE_PRIVATE);
		androidId = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);
		hashKey = new SigningCertHelper(this).getSignatureHash();
		usernameField = (EditText) findViewById(R.id.login_username);
		passwordField = (EditText) findViewById(R.id.login_password);
		loginButton = (Button) findViewById(R.id.login_button);
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the username is trimmed; the password is sent exactly as typed.
				String username = usernameField.getText().toString().trim();
				String password = passwordField.getText().toString();
				if (username.length() == 0 || password.length() == 0) {
					Toast.makeText(LoginActivity.this,
							"Username and password required",
							Toast.LENGTH_SHORT).show();
				} else if (!new NetworkChecker(LoginActivity.this).isConnected()) {
					Toast.makeText(LoginActivity.this,
							R.string.connection_error_message,
							Toast.LENGTH_SHORT).show();
				} else {
					// Disabled until onPostExecute, which re-enables it on every path.
					loginButton.setEnabled(false);
					new LoginTask().execute(username, password);
				}
			}
		});
		findViewById(R.id.register_link).setOnClickListener(linkClickListener);
		findViewById(R.id.forgot_link).setOnClickListener(linkClickListener);
		findViewById(R.id.locate_link).setOnClickListener(linkClickListener);
		// Runs alongside the form; nothing here waits for it before login is allowed.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... unused) {
				new ApiClient(LoginActivity.this).loadUrlDirectory(urlDirectory,
						LoginActivity.this);
				return null;
			}
		}.execute();
	}

	/** Opens registration, the forgotten-password screen or the distributor search. */
	View.OnClickListener linkClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Any view id other than the register and forgot links opens
			// LocateDistributiorWTLogin.
			Class<?> screen = v.getId() == R.id.register_link ? register.class
					: v.getId() == R.id.forgot_link ? forgot.class
							: LocateDistributiorWTLogin.class;
			startActivity(new Intent(LoginActivity.this, screen));
		}
	};

	class LoginTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... credentials) {
			ArrayList<String> params = new ArrayList<String>();
			params.add("username");
			params.add(credentials[0]);
			params.add("password");
			params.add(credentials[1]);
			params.add(androidIdParamName);
			params.add(androidId);
			params.add(hashKeyName);
			params.add(hashKey);
			ArrayList<String> headers = new ArrayList<String>();
			headers.add("token");
			// The token is the previously stored userid, which is empty on a first login.
			headers.add(prefs.getString("userid", ""));
			headers.add("deviceID");
			headers.add(androidId);
			return new ApiClient(LoginActivity.this).postCheckLogin(params,
					headers, LoginActivity.this);
		}

		@Override
		protected void onPostExecute(String response) {
			loginButton.setEnabled(true);
			if (response == null || response.length() == 0) {
				Toast.makeText(LoginActivity.this,
						R.string.connection_error_message, Toast.LENGTH_SHORT)
						.show();
				return;
			}
			try {
				Document doc = DocumentBuilderFactory.newInstance()
						.newDocumentBuilder()
						.parse(new InputSource(new StringReader(response)));
				// Only the first UserInfo is read; item(0) gives null when there is none.
				Element info = (Element) doc.getElementsByTagName("UserInfo")
						.item(0);
				if (info == null) {
					Toast.makeText(LoginActivity.this,
							R.string.maintaince_message, Toast.LENGTH_SHORT)
							.show();
					return;
				}
				XmlFieldReader reader = new XmlFieldReader();
				// Any status other than "true", in any case, shows the server's Message and keeps
				// the user on this screen.
				if (!reader.getValue(info, "Status").equalsIgnoreCase("true")) {
					Toast.makeText(LoginActivity.this,
							reader.getValue(info, "Message"), Toast.LENGTH_SHORT)
							.show();
					return;
				}
				SharedPreferences.Editor editor = prefs.edit();
				// Each pair maps a reply tag to a preference key; for example, the text of UserId
				// is stored under "userid".
				for (String[] field : sessionFields) {
					editor.putString(field[1], reader.getValue(info, field[0]));
				}
				editor.putString("androidid", androidId);
				editor.putString("hashkey", hashKey);
				editor.putBoolean("logout", false);
				// commit writes synchronously, so the stored values are in place before home
				// starts.
				editor.commit();
				// home copies the consumer and distributor values into the statics.
				userId = prefs.getString("userid", "");
				startActivity(new Intent(LoginActivity.this, home.class));
				finish();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(LoginActivity.this, R.string.unexpected_string,
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
