/*
 * Shows a form that sends a message to one distributor and offers side-menu navigation. The submit
 * listener reads and trims the name, address, city, email, phone and suggestion fields into the
 * String fields, checks them with validateInput, checks connectivity, then runs SendEmailTask.
 * SendEmailTask posts the values together with distId, the id from the launching intent, to the
 * URL stored under "send_mail". It parses the XML reply into status, message and noData, and
 * onPostExecute chooses what to show from those values. onCreate must run before any listener
 * fires, because it assigns context, prefs, distId and the views that the listeners and the task
 * use.
 */
package com.dranerio;

import net.simonvt.menudrawer.MenuDrawer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings.Secure;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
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
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Activity whose state lives in instance fields that onCreate fills in; the click listeners and
 * the inner task share those fields instead of taking arguments.
 */
public class EmailDistributor extends Activity {

	/**
	 * Bodies of the collapsible menu sections; each toggle listener switches one of them between
	 * GONE and VISIBLE.
	 */
	RelativeLayout bookInnerLayout,changeDistributorInnerLayout,dbcInnerLayout,surrenderInnerLayout;
	RelativeLayout preferInnerLayout,mechanicInnerLayout,profileInnerLayout,logoutLayout;
	ImageView bookArrow,changeArrow,dbcArrow,surrenderArrow,preferArrow,mechanicArrow,profileArrow;
	RelativeLayout homeLayout;
	/**
	 * Kept as a field so that onPreExecute can create the dialog and onPostExecute can dismiss the
	 * same one.
	 */
	ProgressDialog progressDialog;
	/**
	 * Set to this in onCreate; each listener builds its Intent from it, so it is null until
	 * onCreate has run.
	 */
	Context context;
	/**
	 * The "MyPref" store; the task reads the request URL and the user id from it.
	 */
	SharedPreferences prefs;
	
	EditText nameField;
	EditText addressField;
	EditText cityField;
	EditText emailField;
	EditText phoneField;
	EditText suggestionField;
	
	/**
	 * Filled by the submit listener just before the task starts, and read by doInBackground on a
	 * worker thread.
	 */
	String name,address,city,email,phone,suggestion;
	/**
	 * Taken from the "dist_id" intent extra; if the extra is absent it stays null and is sent as a
	 * null value.
	 */
	String distId;
	
	/**
	 * hideKeyboardListener calls toggleMenu on this drawer after it hides the keyboard.
	 */
	private MenuDrawer sideMenu;
	
	/**
	 * Calls context.startActivity, which here is the same as calling startActivity because context
	 * is this activity.
	 */
	View.OnClickListener bankSeedingListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			Intent intent = new Intent(context,BankSeeding.class);
			context.startActivity(intent);
		}
	};
	
	/**
	 * Click handler that performs no action.
	 */
	View.OnClickListener emptyListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
		}
	};
	
	/**
	 * Opens PTD with the int extra "mode" set to 1; ptdListener opens the same screen without any
	 * extra.
	 */
	View.OnClickListener ptdModeListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context,PTD.class);
			intent.putExtra("mode", 1);
			startActivity(intent);
		}
	};
	
	View.OnClickListener cancelDbcListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context,CancelDBCRequest.class);
			startActivity(intent);
		}
	};
	
	View.OnClickListener dbcBookingListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context,DBCBooking.class);
			startActivity(intent);
		}
	};
	View.OnClickListener surrenderListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context,Surrender.class);
			startActivity(intent);
		}
	};
	View.OnClickListener changeDistributorListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context,ChangeDistributor.class);
			startActivity(intent);
		}
	};
	
	View.OnClickListener ptdListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context,PTD.class);
			startActivity(intent);
			
		}
	};
	
	View.OnClickListener ptdCancelListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context,PTDcancel.class);
			startActivity(intent);
			
		}
	};
	View.OnClickListener cancelChangeDistributorListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context,CancelChangeDistributor.class);
			startActivity(intent);
			
		}
	};
	
	View.OnClickListener changePasswordListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context,ChangePassword.class);
			startActivity(intent);
		}
	};
	
	View.OnClickListener changeUsernameListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context,ChangeUsername.class);
			startActivity(intent);
		}
	};
	
	View.OnClickListener cancelSurrenderListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context,CancelSurrenderConnection.class);
			startActivity(intent);
			
		}
	};
	View.OnClickListener cancelHotplateListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context,CancelHotplateRequest.class);
			startActivity(intent);
			
		}
	};
	View.OnClickListener profileListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context,profile.class);
			startActivity(intent);
			
		}
	};
	/**
	 * Both this listener and lpgRefillListener open LpgRefill, and the static home.serviceType is
	 * the only thing that tells them apart, so it has to be set before startActivity.
	 */
	View.OnClickListener hotplateLpgListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			home.serviceType = "hotplate";
			Intent intent = new Intent(context,LpgRefill.class);
			startActivity(intent);
		}
	};
	
	View.OnClickListener cancelBookingListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context,CancelBooking.class);
			startActivity(intent);
		}
	};
	
	View.OnClickListener hotplateHistoryListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context,HotplateHistory.class);
			startActivity(intent);
		}
	};
	
	View.OnClickListener homeListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			Intent intent = new Intent(context,home.class);
			startActivity(intent);
		}
	};
	
	View.OnClickListener lpgRefillListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Sets the static service type to "lpg" before opening the same LpgRefill screen that
			// the hotplate listener opens.
			home.serviceType = "lpg";
			Intent intent = new Intent(context,LpgRefill.class);
			startActivity(intent);
		}
	};
	
	View.OnClickListener refillHistoryListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context,RefillHistory.class);
			startActivity(intent);
		}
	};
	
	/**
	 * Every toggle listener in this class works the same way: a GONE section becomes VISIBLE with
	 * an up arrow, and any other state, including INVISIBLE, becomes GONE with a down arrow.
	 */
	View.OnClickListener bookToggleListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (bookInnerLayout.getVisibility() == View.GONE) {
				bookInnerLayout.setVisibility(View.VISIBLE);
				bookArrow.setBackgroundResource(R.drawable.arrowup);
			} else {
				bookInnerLayout.setVisibility(View.GONE);
				bookArrow.setBackgroundResource(R.drawable.arrowdown);
			}
			
		}
	};
	
	View.OnClickListener profileToggleListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (profileInnerLayout.getVisibility() == View.GONE) {
				profileInnerLayout.setVisibility(View.VISIBLE);
				profileArrow.setBackgroundResource(R.drawable.arrowup);
			} else {
				profileInnerLayout.setVisibility(View.GONE);
				profileArrow.setBackgroundResource(R.drawable.arrowdown);
			}
			
		}
	};
	
	View.OnClickListener changeToggleListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (changeDistributorInnerLayout.getVisibility() == View.GONE) {
				changeDistributorInnerLayout.setVisibility(View.VISIBLE);
				changeArrow.setBackgroundResource(R.drawable.arrowup);
			} else {
				changeDistributorInnerLayout.setVisibility(View.GONE);
				changeArrow.setBackgroundResource(R.drawable.arrowdown);
			}
			
		}
	};
	
	View.OnClickListener dbcToggleListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (dbcInnerLayout.getVisibility() == View.GONE) {
				dbcInnerLayout.setVisibility(View.VISIBLE);
				dbcArrow.setBackgroundResource(R.drawable.arrowup);
			} else {
				dbcInnerLayout.setVisibility(View.GONE);
				dbcArrow.setBackgroundResource(R.drawable.arrowdown);
			}
		}
	};
	
	View.OnClickListener surrenderToggleListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (surrenderInnerLayout.getVisibility() == View.GONE) {
				surrenderInnerLayout.setVisibility(View.VISIBLE);
				surrenderArrow.setBackgroundResource(R.drawable.arrowup);
			} else {
				surrenderInnerLayout.setVisibility(View.GONE);
				surrenderArrow.setBackgroundResource(R.drawable.arrowdown);
			}
			
		}
	};
	
	View.OnClickListener preferToggleListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (preferInnerLayout.getVisibility() == View.GONE) {
				preferInnerLayout.setVisibility(View.VISIBLE);
				preferArrow.setBackgroundResource(R.drawable.arrowup);
			} else {
				preferInnerLayout.setVisibility(View.GONE);
				preferArrow.setBackgroundResource(R.drawable.arrowdown);
			}
		}
	};
	
	View.OnClickListener mechanicToggleListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (mechanicInnerLayout.getVisibility() == View.GONE) {
				mechanicInnerLayout.setVisibility(View.VISIBLE);
				mechanicArrow.setBackgroundResource(R.drawable.arrowup);
			} else {
				mechanicInnerLayout.setVisibility(View.GONE);
				mechanicArrow.setBackgroundResource(R.drawable.arrowdown);
			}
		}
	};
	
	
	
	View.OnClickListener contactListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context,Contact.class);
			startActivity(intent);
			
		}
	};
	
	/**
	 * Signs the user out. It blanks the static session fields on LoginActivity, removes the stored
	 * consumer, distributor and session keys, then returns to LoginActivity and finishes this
	 * screen.
	 */
	View.OnClickListener logoutListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// This local shadows the prefs field but opens the same "MyPref" file.
			SharedPreferences prefs = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
			Editor edt = prefs.edit();
			
			LoginActivity.consumerAddress = "";
			LoginActivity.consumerContactType = "";
			LoginActivity.consumerEmail = "";
			LoginActivity.consumerName = "";
			LoginActivity.consumerNumber = "";
			LoginActivity.consumerPhone1 = "";
			LoginActivity.consumerPhone2 = "";
			LoginActivity.distributorAddress = "";
			LoginActivity.distributorCity = "";
			
			LoginActivity.distributorContact = "";
			LoginActivity.distributorEmail = "";
			LoginActivity.distributorName = "";
			
			edt.putBoolean("logout", true);
			// Putting a null String through SharedPreferences.Editor removes the key, so later
			// reads get their default value.
			edt.putString("consumer_name", null);
			edt.putString("consumer_no", null);
			edt.putString("consumer_add", null);
			edt.putString("consumer_email", null);
			edt.putString("consumer_contact", null);
			edt.putString("consumer_phone1", null);
			edt.putString("consumer_phone2", null);
			edt.putString("dist_name", null);
			edt.putString("dist_add", null);
			edt.putString("dist_email", null);
			edt.putString("dist_contact", null);
			edt.putString("dist_city", null);
			
			edt.putBoolean("logout", true);

			// The user id, device id and hash key are cleared as well; the task sends the user id
			// as its token header.
			edt.putString("userid", null);
			edt.putString("androidid", null);
			edt.putString("hashkey",null);
			
			// commit writes synchronously, so the cleared values are already stored before
			// LoginActivity starts.
			edt.commit();
			
			Intent intent = new Intent(context, LoginActivity.class);
			// With CLEAR_TOP, if a LoginActivity is already in the task, the activities above it
			// are closed rather than a second copy being stacked.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	};
	
	
	OnClickListener submitListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// Trimming means input made only of spaces counts as empty in validateInput.
			name=nameField.getText().toString().trim();
			address=addressField.getText().toString().trim();
			city=cityField.getText().toString().trim();
			email=emailField.getText().toString().trim();
			phone=phoneField.getText().toString().trim();
			suggestion=suggestionField.getText().toString().trim();
			
			// The task starts only when validation passes and a connection is present; if
			// validation fails it has already shown its own toast.
			if(validateInput()){
				NetworkChecker networkChecker = new NetworkChecker(context);
				boolean isNetworkAvailable = networkChecker.isConnected();
				if(isNetworkAvailable){
					// A new instance is needed for each submit because an AsyncTask can be
					// executed only once.
					new SendEmailTask().execute();
				}
				else{
					Toast.makeText(context, R.string.connection_error_message, Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	
	/**
	 * Posts the form and parses the reply. The response, status, message and noData fields are
	 * written in doInBackground and read in onPostExecute, and AsyncTask makes those writes
	 * visible on the UI thread.
	 */
	class SendEmailTask extends AsyncTask<Void, Void, Void>{
		
		String response;
		String status,message;
		/**
		 * Becomes true only when the reply parses but has no MailInfo element; if parsing throws
		 * it stays false and status and message stay null.
		 */
		boolean noData=false;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Created on the UI thread in onPreExecute and stored in the activity field so that
			// onPostExecute can close it.
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("Loading Data...");
			progressDialog.show();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			
			// Null when no "send_mail" entry has been stored.
			String url = prefs.getString("send_mail",null);
			ApiClient client = new ApiClient(context);
			// Parameters are passed as alternating name/value entries
			ArrayList<String> queryParam = new ArrayList<String>();
			// The finished list holds 16 entries, 8 name/value pairs: dealerid, name, address,
			// city, email, phone, suggestion, and mode fixed to "Send".
			queryParam.add("dealerid");
			queryParam.add(distId);
			
			queryParam.add("name");
			queryParam.add(name);
			
			queryParam.add("address");
			queryParam.add(address);
			
			queryParam.add("city");
			queryParam.add(city);
			
			queryParam.add("email");
			queryParam.add(email);
			
			queryParam.add("phone");
			queryParam.add(phone);
			
			queryParam.add("suggestion");
			queryParam.add(suggestion);
			
			queryParam.add("mode");
			queryParam.add("Send");
			
			// Headers follow the same alternating layout: "token" carries the stored userid, or ""
			// if none, and "deviceID" carries the device's ANDROID_ID.
			ArrayList<String> headerParams = new ArrayList<String>();
			headerParams.add("token");
			headerParams.add(prefs.getString("userid", ""));
			
			headerParams.add("deviceID");
			String deviceID = Secure.getString(getContentResolver(), Secure.ANDROID_ID);
			headerParams.add(deviceID);
			
			// A null or empty result is not parsed; onPostExecute treats it as an invalid session.
			response = client.postRequest(url, queryParam, headerParams, EmailDistributor.this);
			if (response != null && !response.isEmpty()) {
				// The reply string is parsed as an XML DOM; normalize merges adjacent text nodes,
				// so the first child of an element holds its whole text.
				DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
				try {
					DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
					InputSource inputSource = new InputSource();
					StringReader reader = new StringReader(response);
					inputSource.setCharacterStream(reader);
					Document doc = dBuilder.parse(inputSource);
					doc.getDocumentElement().normalize();
					
					// Only the first MailInfo is read. For example,
					// <MailInfo><Status>true</Status><Message>Sent</Message></MailInfo> gives
					// status "true" and message "Sent".
					NodeList mailInfoNodeList = doc.getElementsByTagName("MailInfo");
					if(mailInfoNodeList !=null && mailInfoNodeList.getLength() >0){
						Element mailInfoElement = (Element) mailInfoNodeList.item(0);
						Element node = (Element) mailInfoElement.getElementsByTagName("Status").item(0);
						status = ApiClient.nodeText(node.getChildNodes().item(0));
						node = (Element) mailInfoElement.getElementsByTagName("Message").item(0);
						message = ApiClient.nodeText(node.getChildNodes().item(0));
					}
					else{
						noData = true;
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
		
		
		/**
		 * Runs on the UI thread. The dialog is dismissed first so that it closes on every branch
		 * below.
		 */
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// The static ApiClient.hasError flag is checked before the response, so when it is set
			// the generic error toast wins even over a non-empty reply.
			if(ApiClient.hasError){
				Toast.makeText(context, R.string.unexpected_string, Toast.LENGTH_SHORT).show();
			}
			else if(response == null || response.isEmpty()){
				// An empty response means the session is no longer valid
				Handler mainHandler = new Handler(Looper.getMainLooper());
				// onPostExecute already runs on the main thread; posting through the main looper
				// shows the dialog on a later pass of the message loop.
				mainHandler.post(new Runnable() {
					
					@Override
					public void run() {
						AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(EmailDistributor.this, R.style.AppTheme_Dialog).setIcon(R.drawable.app_logo).setTitle("Invalid Access")
								.setMessage("Invalid access! Please login again").
								setPositiveButton("Yes", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// The "Yes" button hands control to LoginLauncher along
										// with the message to display.
										LoginLauncher.openLoginScreen(EmailDistributor.this, "Invalid access! Please login again");
										
									}
								});
								dialogBuilder.show();
							}
					});
			}
			else{
				// A parsed reply always shows the server's message. Status is compared with "true"
				// ignoring case, so "TRUE" also clears the form and opens the home screen.
				if (!noData) {
					Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
					if("true".equalsIgnoreCase(status)){
						addressField.setText("");
						cityField.setText("");
						emailField.setText("");
						nameField.setText("");
						phoneField.setText("");
						suggestionField.setText("");
						Intent intent = new Intent(EmailDistributor.this,home.class);
						startActivity(intent);
					}
				} 
				else{
					// A reply that parsed but had no MailInfo shows the maintenance string
					// resource instead.
					Toast.makeText(context, R.string.maintaince_message, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	/**
	 * Checks name, then empty email, then email format, then suggestion, and stops at the first
	 * failure, so only one toast appears. Address, city and phone are not checked.
	 */
	public boolean validateInput() {
		if (name != null && name.isEmpty()) {
			Toast.makeText(context, "Name is mandatory", Toast.LENGTH_SHORT).show();
			return false;
		}
		else if (email != null && email.isEmpty()) {
			Toast.makeText(context, "Email is mandatory", Toast.LENGTH_SHORT).show();
			return false;
		}
		else if(!isValidEmail(email)){
			Toast.makeText(context, "Invalid Email", Toast.LENGTH_SHORT).show();
			return false;
		}
		else if (suggestion != null && suggestion.isEmpty()) {
			Toast.makeText(context, "Suggestion is mandatory", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
	
	public boolean isValidEmail(String target) {
	    if (target.length() == 0) {
	        return false;
	    } else {

	        return Pattern
	                .compile("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")
	                .matcher(target)
	                .matches();
	    }
	}
	
	/**
	 * Hides the soft keyboard using nameField's window token and then toggles the side menu, so
	 * nameField must already be assigned.
	 */
	View.OnClickListener hideKeyboardListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(nameField.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			sideMenu.toggleMenu();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature has to come before setContentView, and setFeatureInt after it, for
		// Android to apply the custom title layout.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.email_distributor);
		
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_bar_with_backbutton);
		// Keeps the soft keyboard closed when the screen opens, even though the form starts with
		// text fields.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		ImageView backBtn = (ImageView) findViewById(R.id.drawer_button);
		backBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The title-bar back image behaves the same as the hardware back key.
				onBackPressed();
			}
		});
		
		// These two fields are assigned before any listener can fire, because every listener and
		// the task depend on them.
		context = this;
		prefs = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
		
		Intent intent = getIntent();
		String distName = intent.getStringExtra("dist_name");
		// distId is read once here; later submits reuse it from the field.
		distId = intent.getStringExtra("dist_id");
		
		TextView distNameTv = (TextView) findViewById(R.id.email_dist_first_tv);
		// The label is replaced only when a non-empty name arrived; otherwise the layout's own
		// text stays.
		if (distName != null && !distName.isEmpty()) {
			distNameTv.setText("This email will be sent to "+distName);
		}
		
		Button submitButton = (Button) findViewById(R.id.btnsubmit_email);
		// Attaching the listener before the field views are looked up is fine, since clicks are
		// only delivered after onCreate returns.
		submitButton.setOnClickListener(submitListener);
		
		addressField = (EditText) findViewById(R.id.email_address);
		cityField = (EditText) findViewById(R.id.email_city);
		emailField = (EditText) findViewById(R.id.email_id);
		nameField = (EditText) findViewById(R.id.email_name);
		phoneField = (EditText) findViewById(R.id.email_phone);
		suggestionField = (EditText) findViewById(R.id.email_suggestion);
		
		TextView title = (TextView) findViewById(R.id.title_tv);
		title.setText("Search Distributor > Mail");
		
		// The toggle listeners read these section layouts and arrows as fields, so they have to be
		// found here before any toggle click arrives.
		bookInnerLayout = (RelativeLayout) findViewById(R.id.book_inner_layout);
		RelativeLayout bookCyclinderRl = (RelativeLayout) findViewById(R.id.book_cyclinder_rl);
		RelativeLayout bookInnerFirstRl = (RelativeLayout) findViewById(R.id.book_inner_first_rl);
		
		RelativeLayout changeDistributorRl = (RelativeLayout) findViewById(R.id.change_distributor_rl);
		changeDistributorInnerLayout = (RelativeLayout) findViewById(R.id.change_distributor_inner_layout);
		RelativeLayout dbcRl = (RelativeLayout) findViewById(R.id.dbc_rl);
		dbcInnerLayout = (RelativeLayout) findViewById(R.id.dbc_inner_layout);
		RelativeLayout surrenderRl = (RelativeLayout) findViewById(R.id.surrender_rl);
		surrenderInnerLayout = (RelativeLayout) findViewById(R.id.surrender_inner_layout);
		RelativeLayout preferRl = (RelativeLayout) findViewById(R.id.prefer_rl);
		preferInnerLayout = (RelativeLayout) findViewById(R.id.prefer_inner_layout);
		RelativeLayout mechanicRl = (RelativeLayout) findViewById(R.id.mechanic_rl);
		mechanicInnerLayout = (RelativeLayout) findViewById(R.id.mechanic_inner_layout);
		RelativeLayout profileRl = (RelativeLayout) findViewById(R.id.profile_rl);
		profileInnerLayout = (RelativeLayout) findViewById(R.id.profile_inner_layout);
		logoutLayout = (RelativeLayout) findViewById(R.id.logout_rl);
		
		bookArrow = (ImageView) findViewById(R.id.down_arrow_book);
		changeArrow = (ImageView) findViewById(R.id.down_arrow_change);
		dbcArrow = (ImageView) findViewById(R.id.down_arrow_dbc);
		mechanicArrow = (ImageView) findViewById(R.id.down_arrow_mech);
		preferArrow = (ImageView) findViewById(R.id.down_arrow_prefer);
		profileArrow = (ImageView) findViewById(R.id.down_arrow_profile);
		surrenderArrow = (ImageView) findViewById(R.id.down_arrow_surender);
		
		// The home row is kept in a field, unlike the other section headers, which are held only
		// in local variables.
		homeLayout = (RelativeLayout) findViewById(R.id.home_rl);
		
		RelativeLayout bookInnerSecondRl = (RelativeLayout) findViewById(R.id.book_inner_second_rl);
		RelativeLayout bookInnerThirdRl = (RelativeLayout) findViewById(R.id.book_inner_third_rl);
		RelativeLayout dbcInnerFirstRl = (RelativeLayout) findViewById(R.id.dbc_inner_first_rl);
		RelativeLayout surrenderInnerFirstRl = (RelativeLayout) findViewById(R.id.surrender_inner_first_rl);
		RelativeLayout mechanicInnerFirstRl = (RelativeLayout) findViewById(R.id.mechanic_inner_first_rl);
		
	}


}
