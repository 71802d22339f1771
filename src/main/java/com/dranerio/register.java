/*
 * Collects a consumer's registration details and fills three linked dropdowns (state, then
 * district, then distributor) from XML replies sent by the server. It checks whether the username
 * and email are free when those fields lose focus, and on submit it asks the server whether the
 * consumer may register before opening the OTP screen or the next screen. DataLoadTask handles
 * every list load and the submit check, choosing its branch from the static requestType, which is
 * set just before each execute. Results pass through shared fields such as status, otpstatus,
 * maintenanceFlag, errorFlag, responseBody and the list pairs. These are written on the background
 * thread and read in onPostExecute and in the Runnables posted to handler. Each display list is
 * kept index-aligned with its id list, with a placeholder at index 0 whose id is "0".
 */
package com.dranerio;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dranerio.network.AlertHelper;
import com.dranerio.network.ApiClient;
import com.dranerio.network.NetworkChecker;
import com.dranerio.network.XmlFieldReader;
import com.dranerio.helper.AppState;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Activity that owns the form, the three dropdowns and the two AsyncTask types that talk to the
 * server; every member below is shared between the UI thread and those tasks.
 */
public class register extends AppCompatActivity {
	EditText edtcon, edtusr, edteml, edtstd, edtlnd, edtmobavil, edtconid;
	boolean debugMode = false;
	Button btnsubmit;
	CheckBox chkterms;
	/**
	 * Filled from the submit reply in DataLoadTask and later sent on as intent extras; the
	 * single-space defaults never equal "1" or "0", so showNextScreen takes no status branch until
	 * a reply has set them.
	 */
	String status = " ", firstname = " ", title = " ", lastname = " ",
			std = " ", land = " ", mobno = " ", responseBody = "";
	/**
	 * These lists are static, so they are shared by every instance of this activity; onCreate
	 * replaces them with new empty lists before adding placeholders, and entry i of a name list
	 * always pairs with entry i of its id list.
	 */
	static ArrayList<String> stateItems;
	static ArrayList<String> stateId;
	static ArrayList<String> districtItems;
	static ArrayList<String> districtId;
	static ArrayList<String> dealerId;
	static ArrayList<String> dealerItems;
	/**
	 * Set only by the distributer branch of DataLoadTask when the reply has no Dealer element but
	 * contains a DealerList tag; refreshDistributorSpinner then shows a "no distributor" alert
	 * instead of the usual toasts.
	 */
	boolean noDistributorFlag = false;
	NetworkChecker networkChecker;
	String selectedStateName;
	String selectedStateId;
	String selectedDistrictId;
	String selectedDistributorId;
	String selectedDistributorName;
	String selectedDistrictName;
	Spinner state, city, distributer;
	/**
	 * Bound to the main looper and created again just before each DataLoadTask starts;
	 * showNextScreen, the refresh methods and the taken-name methods all post through it, and it
	 * stays null until a DataLoadTask has been started.
	 */
	private Handler handler;
	/* Context */
	Context appContext;
	/**
	 * validateForm copies the form text into uname, mailid, consumerNo and consumerId, and the
	 * submit reply supplies otpstatus and OTP; showNextScreen then sends all of them on as intent
	 * extras.
	 */
	String uname, mailid, consumerNo, consumerId, androidId, otpstatus, OTP;
	String usernameReply = null;
	String emailReply = null;
	/**
	 * Static copy of the last username sent for checking, written on the FieldCheckTask background
	 * thread.
	 */
	static String chkuname;
	/**
	 * Work with AppState.mBAddCityFlag and AppState.mResDistFlag: while a flag is "yes", the first
	 * selection event only moves pval or dval to "2", and the next one records the choice and
	 * resets the flag to "no". onCreate sets both flags to "no", so the full reset-and-load path
	 * runs.
	 */
	String pval = "1";
	String dval = "1";
	TextView cbtext;

	/**
	 * Keeps only the digits of the input and puts a space before the 5th, 9th, 13th digit and so
	 * on. For example, "12a3 45" gives the digits 1,2,3,4,5; when count is 4 a space is added,
	 * giving "1234 5".
	 */
	String formatConsumerId(CharSequence number) {
		StringBuilder dst = new StringBuilder();
		int count = 0;
		for (int i = 0; i < number.length(); i++) {
			if (Character.isDigit(number.charAt(i))) {
				// Adds the space only when count is a positive multiple of four, so the output
				// never starts with a space and never ends with one.
				if (((count % 4) == 0) && (count > 0))
					dst.append(' ');
				dst.append(number.charAt(i));
				count++;
			}
		}
		return dst.toString();
	}

	/**
	 * Reformats the field after every edit; validateForm removes the spaces again before measuring
	 * the ID's length.
	 */
	TextWatcher consumerIdFormatter = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
			// setText fires afterTextChanged again, so the watcher detaches itself first;
			// otherwise every reformat would trigger another one without end.
			edtconid.removeTextChangedListener(consumerIdFormatter);
			edtconid.setText(formatConsumerId(edtconid.getText().toString()
					.trim()));
			// setText moves the cursor to the start, so it is put back at the end to let typing
			// continue where it left off.
			edtconid.setSelection(edtconid.getText().toString().length());
			edtconid.addTextChangedListener(consumerIdFormatter);
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}
	};

	public boolean isValidEmail(String target) {

		if (target.length() == 0) {
			return false;

		} else if (Pattern
				.compile(
						"^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")
				.matcher(target).matches()) {

			return true;

		} else {

			return false;
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView, and the custom title layout
		// can only be set with setFeatureInt after the content view exists, so these three calls
		// must stay in this order.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.register);

		getWindow()

				.setFeatureInt(
						Window.FEATURE_CUSTOM_TITLE,
						R.layout.custom_title_bar_with_backbutton);
		// Keeps the soft keyboard closed when the screen opens, even if an EditText takes focus.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		((ImageView) findViewById(R.id.drawer_button))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});

		/* Context as Global variable */
		appContext = this;

		/* Initialize UI elements */
		edtcon = (EditText) findViewById(R.id.edtconsumer);
		edtusr = (EditText) findViewById(R.id.edtusername);
		edtconid = (EditText) findViewById(R.id.editconsumer_id);
		// Attached after edtconid is found; from here on, anything typed or pasted into it is
		// reformatted into groups of four digits.
		edtconid.addTextChangedListener(consumerIdFormatter);
		edteml = (EditText) findViewById(R.id.edtemail);
		edtstd = (EditText) findViewById(R.id.edtstd);
		edtlnd = (EditText) findViewById(R.id.edtlandline);
		edtmobavil = (EditText) findViewById(R.id.edtmobile);

		state = (Spinner) findViewById(R.id.edtstate);
		city = (Spinner) findViewById(R.id.edtcity);
		distributer = (Spinner) findViewById(R.id.edtdistributer);

		btnsubmit = (Button) findViewById(R.id.btnsubmit);
		chkterms = (CheckBox) findViewById(R.id.chkterms);
		cbtext = (TextView) findViewById(R.id.checkbox_tv);
		networkChecker = new NetworkChecker(this);
		stateItems = new ArrayList<String>();
		stateId = new ArrayList<String>();
		// District Items
		districtItems = new ArrayList<String>();
		districtId = new ArrayList<String>();
		// Dealer Items
		dealerItems = new ArrayList<String>();
		dealerId = new ArrayList<String>();

		androidId = Settings.Secure.getString(getBaseContext()
				.getContentResolver(), Settings.Secure.ANDROID_ID);

		/* Event on edtusr lost focus */
		edtusr.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The check runs only when focus leaves the field. checkType is static and is read
				// by FieldCheckTask on its background thread to choose the username or email
				// branch, so it is set before execute.
				if (!hasFocus) {
					checkType = "username";
					if (debugMode)
						Log.e("calling", "user check");
					new FieldCheckTask().execute(edtusr.getText().toString());
				}

			}
		});
		/* Event on edteml lost focus */
		edteml.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					checkType = "email";
					new FieldCheckTask().execute(edteml.getText().toString());
				}
			}
		});

		/* TextWatcher functions */
		edtusr.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any edit returns the status to 2 (not checked), so a 0 from the previous check
				// no longer causes a "taken" message for new text.
				usernameStatus = 2;
			}

		});

		edteml.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				emailStatus = 2;
			}
		});

		// With both flags "no", the state and city selection listeners take the branch that clears
		// the lower levels and loads new data.
		AppState.mBAddCityFlag = "no";
		AppState.mResDistFlag = "no";

		// Index 0 of each list is the placeholder with id "0". validateForm rejects a placeholder
		// name, and the selection listeners skip loading when position 0 is chosen.
		stateItems.add("Select State");
		stateId.add("0");
		districtItems.add("Select District");
		districtId.add("0");
		dealerItems.add("Select Distributor");
		dealerId.add("0");

		// Each adapter wraps the same list object that DataLoadTask later fills. The refresh
		// methods build new adapters over those lists so the spinners show the added items.
		try {
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					getBaseContext(), R.layout.row, stateItems);
			state.setAdapter(adapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					getBaseContext(), R.layout.row, districtItems);
			city.setAdapter(adapter);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					getBaseContext(), R.layout.row, dealerItems);
			distributer.setAdapter(adapter);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Starts the first state request; district and distributor lists load only after a
		// selection is made at the level above.
		loadStates();

		cbtext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(register.this, TermsAndCondition.class);
				startActivity(i);
			}
		});

		// Returning false lets the spinner handle the touch as usual, so the dropdown still opens
		// after the keyboard is hidden.
		state.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (stateItems.size() <= 0) {
					AlertHelper.showAlert(register.this,
							"No State fetched! Kindly Refresh the page");
					return false;
				} else {
					InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(
							edtcon.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					return false;
				}

			}
		});

		city.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (districtId.size() <= 0) {
					AlertHelper.showAlert(register.this,
							"No City fetched! Kindly Refresh the page");
				}
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(
						getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				return false;
			}
		});

		distributer.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (districtItems.size() <= 0) {
					AlertHelper.showAlert(register.this,
							"No Distributor fetched! Kindly Refresh the page");
				}
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(
						getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				return false;
			}
		});

		/* OnItemSelectedListener for Spinners */
		state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// This runs for every selection, including the one the framework reports when an
				// adapter is set. Only the "no" branch clears the lower levels and loads data.
				if (AppState.mBAddCityFlag.equalsIgnoreCase("yes")) {
					if (pval.equalsIgnoreCase("2")) {

						selectedStateName = parent.getItemAtPosition(position)
								.toString();
						selectedStateId = stateId.get(position);
						AppState.mBAddCityFlag = "no";
					} else {
						pval = "2";
					}
				} else {
					try {

						// Clears the district and distributor lists, both the local ones and the
						// AppState ones, and adds the placeholders back. This stops a choice that
						// belongs to the old state from staying selectable or selected.
						districtItems.clear();
						districtId.clear();
						districtItems.add("Select District");
						districtId.add("0");

						dealerItems.clear();
						dealerId.clear();
						dealerItems.add("Select Distributor");
						dealerId.add("0");

						AppState.cities.clear();
						AppState.cityId.clear();
						AppState.cities.add("Select City");
						AppState.cityId.add("0");

						AppState.dealers.clear();
						AppState.dealerId.clear();
						AppState.dealers.add("Select Distributor");
						AppState.dealerId.add("0");

						selectedStateName = parent.getItemAtPosition(position)
								.toString();
						// position can index stateId directly because stateItems and stateId grow
						// together, each starting with its placeholder.
						selectedStateId = stateId.get(position);

						// The ids of the levels below are emptied so that a district or
						// distributor id from the previous state is not sent with the new one.
						selectedDistrictId = "";
						selectedDistributorId = "";

						try {
							// New adapters over the cleared lists make the city and distributor
							// spinners show only their placeholders until new data arrives.
							ArrayAdapter<String> adapter = new ArrayAdapter<String>(
									register.this, R.layout.row, districtItems);
							city.setAdapter(adapter);

							city.setSelected(false);

						} catch (Exception e) {
							e.printStackTrace();
						}

						try {
							ArrayAdapter<String> adapter = new ArrayAdapter<String>(
									register.this, R.layout.row, dealerItems);
							distributer.setAdapter(adapter);

							distributer.setSelected(false);

						} catch (Exception e) {
							e.printStackTrace();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

					// Position 0 is the placeholder, so choosing it only resets the lower levels
					// and sends no request.
					if (position != 0) {

						if (networkChecker.isConnected()) {
							// requestType must be set before execute because doInBackground reads
							// it to choose the district branch, which sends selectedStateId. The
							// handler is renewed so refreshDistrictSpinners can post to the UI
							// thread.
							requestType = "district";
							handler = new Handler(Looper.getMainLooper());
							dataLoadTask = new DataLoadTask(register.this);
							dataLoadTask.execute();
						} else {
							Toast.makeText(
									register.this,
									R.string.connection_error_message,
									Toast.LENGTH_SHORT).show();
						}

					}

				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Same pattern as the state listener, one level lower: a new district clears only the
		// distributor lists before loading that district's distributors.
		city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(
						getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);

				if (AppState.mResDistFlag.equalsIgnoreCase("yes")) {
					if (dval.equalsIgnoreCase("2")) {

						selectedDistrictName = parent.getItemAtPosition(
								position).toString();
						selectedDistrictId = districtId.get(position)
								.toString();

						AppState.mResDistFlag = "no";
					} else {
						dval = "2";
					}
				} else {
					try {

						// Clears the distributor lists and adds the placeholder back, so a
						// distributor from the previous district can no longer be picked.
						dealerItems.clear();
						dealerId.clear();
						dealerItems.add("Select Distributor");
						dealerId.add("0");

						AppState.dealers.clear();
						AppState.dealerId.clear();
						AppState.dealers.add("Select Distributor");
						AppState.dealerId.add("0");

						selectedDistrictName = parent.getItemAtPosition(
								position).toString();
						selectedDistrictId = districtId.get(position)
								.toString();

						// Empties the distributor id so the submit cannot send a distributor from
						// the previous district.
						selectedDistributorId = "";

						try {
							ArrayAdapter<String> adapter = new ArrayAdapter<String>(
									register.this, R.layout.row, dealerItems);
							distributer.setAdapter(adapter);

							distributer.setSelected(false);

						} catch (Exception e) {
							e.printStackTrace();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Position 0 is the district placeholder, so no distributor request is sent
					// for it.
					if (position != 0) {

						if (networkChecker.isConnected()) {
							// Chooses the distributer branch of doInBackground, which sends
							// selectedDistrictId; refreshDistributorSpinner later posts through
							// the renewed handler.
							requestType = "distributer";
							handler = new Handler(Looper.getMainLooper());
							dataLoadTask = new DataLoadTask(register.this);
							dataLoadTask.execute();
						} else {
							Toast.makeText(
									register.this,
									R.string.connection_error_message,
									Toast.LENGTH_SHORT).show();
						}

					}

				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		distributer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(
						getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);

				try {
					selectedDistributorName = parent.getItemAtPosition(
							position).toString();
					// dealerId stays aligned with dealerItems, so the same position gives the
					// chosen distributor's id; any exception here is only logged, and the earlier
					// selection stays in place.
					selectedDistributorId = dealerId.get(position).toString();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		btnsubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast toast;
				// Submission goes through a fixed order of checks: connectivity first, then
				// validateForm, then the terms checkbox. Only when all three pass does a
				// DataLoadTask run with requestType "btn".
				if (networkChecker.isConnected()) {

					requestType = "btn";
					if (!validateForm())
						return;

					if (chkterms.isChecked()) {
						handler = new Handler(Looper.getMainLooper());
						dataLoadTask = new DataLoadTask(register.this);
						dataLoadTask.execute();

					} else {
						toast = Toast.makeText(register.this,
								"Please accept T&C first.", Toast.LENGTH_SHORT);
						toast.show();
					}
				} else {
					toast = Toast.makeText(register.this,
							R.string.connection_error_message,
							Toast.LENGTH_SHORT);
					toast.show();
				}

			}
		});

	}

	/**
	 * Copies the form text into the fields that later become intent extras, then checks the fields
	 * in a fixed order. It shows an alert for the first failure and returns false, or returns true
	 * when every check passes.
	 */
	boolean validateForm() {
		consumerNo = edtcon.getText().toString();
		uname = edtusr.getText().toString();
		mailid = edteml.getText().toString();

		// A blank STD code or landline is stored as "00", so std and land are never empty strings
		// after this line.
		std = (edtstd.getText().toString().length() > 0) ? edtstd.getText()
				.toString() : "00";
		land = (edtlnd.getText().toString().length() > 0) ? edtlnd.getText()
				.toString() : "00";
		mobno = edtmobavil.getText().toString();

		// Removes the spaces that consumerIdFormatter adds, so length checks and the request count
		// digits only.
		consumerId = edtconid.getText().toString().replace(" ", "");
		// Rejects a missing state, an empty name, or the "Select State" placeholder; the name
		// checks ignore case.
		if (selectedStateName == null
				|| !(selectedStateName.length() >= 0)
				|| selectedStateName.equalsIgnoreCase("")
				|| selectedStateName.equalsIgnoreCase("Select State")) {

			AlertHelper.showAlert(this, "State required");

			return false;
		}

		if (selectedDistrictName == null
				|| selectedDistrictName.equalsIgnoreCase("Select District")) {

			AlertHelper.showAlert(this, "District required");

			return false;
		}

		if (selectedDistributorName == null
				|| selectedDistributorName.equalsIgnoreCase("Select Distributor")) {

			AlertHelper.showAlert(this, "Distributer required");

			return false;
		}

		// Counts how many of consumer number and consumer ID were entered; at least one must be
		// present.
		int consumerServiceFlag = 0;
		if (consumerNo == null || !(consumerNo.length() >= 0)
				|| consumerNo.equalsIgnoreCase("")) {
		} else {
			++consumerServiceFlag;
		}

		if (consumerId == null || !(consumerId.length() >= 0)
				|| consumerId.equalsIgnoreCase("")) {
		} else {
			// Counts characters after spaces are removed. For example, "1234 5678 9012 345"
			// becomes 15 digits and is rejected, while a full four groups of four gives 16 and
			// passes.
			if (consumerId.length() < 16) {
				AlertHelper.showAlert(this, "Consumer ID must be of 16 digit");
				return false;
			}
			++consumerServiceFlag;
		}
		/* At least one in consumer no and consumer id is required */
		if (consumerServiceFlag <= 0) {
			AlertHelper.showAlert(this, "Consumer No. or Consumer ID required");
			return false;
		}

		if (uname == null || !(uname.length() >= 0)
				|| uname.equalsIgnoreCase("")) {

			AlertHelper.showAlert(this, "Username required");

			return false;
		}

		if (mailid == null || !(mailid.length() >= 0)
				|| mailid.equalsIgnoreCase("")) {
			AlertHelper.showAlert(this, "Email required");

			return false;
		}
		// Runs only after the empty check above, so isValidEmail is never called with an empty
		// string from here.
		if (!isValidEmail(mailid)) {

			AlertHelper.showAlert(this, "Invalid Email");

			return false;
		}

		/* At least one of phone no or landline is required */
		int contactFlag = 0;
		if( (std == null || !(std.length() >= 0)
				|| std.equalsIgnoreCase("")) ||
				(land == null || !(land.length() >= 0)
						|| land.equalsIgnoreCase(""))) {}
		else
			contactFlag++;
			
		if (mobno == null || !(mobno.length() >= 0)
				|| mobno.equalsIgnoreCase("")) {
		} else {
			++contactFlag;
			// A mobile number that is entered must have at least 10 characters; for example,
			// "98765" fails with the 10-digit alert.
			if(mobno.length() < 10) {
				AlertHelper.showAlert(this, "Mobile no. must be of 10 digits");
				return false;
			}
		}
		
		/* If no phone no. or Landline no. than throw error */
		if(contactFlag <= 0) {
			if( !(std == null || !(std.length() >= 0)
				|| std.equalsIgnoreCase("")) || 
				!(land == null || !(land.length() >= 0)
						|| land.equalsIgnoreCase("")) )
				AlertHelper.showAlert(this, "STD Code and Landline both required");
			else
				AlertHelper.showAlert(this, "Landline or Mobile no. required");
				
			return false;
		} else 
			return true;
		
	}

	/**
	 * Written by FieldCheckTask from the server's numeric reply and returned to 2 by the text
	 * watchers; notifyResult and the taken-name methods read them.
	 */
	int usernameStatus = 2,
	/* 0-already taken 2-not checked */
	emailStatus = 2/* 0-already taken 2-not checked */;
	/**
	 * Holds the most recently started task; every new request replaces the reference.
	 */
	private DataLoadTask dataLoadTask;
	
	/**
	 * onPreExecute runs on the UI thread: it clears the flags, shows a progress dialog that cannot
	 * be cancelled, and disables submit. doInBackground sends the request that requestType selects
	 * and fills the shared fields. onPostExecute runs on the UI thread again and either shows the
	 * maintenance message or hands off to showNextScreen or a refresh method.
	 */
	public class DataLoadTask extends AsyncTask<Object, Void, Void> {
		private ProgressDialog progressDialog;
		private AppCompatActivity activity;

		public DataLoadTask(AppCompatActivity activity) {
			this.activity = activity;
		}

		@Override
		protected Void doInBackground(Object... params) {
			// Runs on the background thread, so nothing here may touch views; every result goes
			// through the shared fields.
			ApiClient apiClient = new ApiClient(register.this);
			if (debugMode)
				Log.i("flag", "val" + requestType);

			/* TO CHECK USER IS ALLOWED TO REGISTER OR NOT */
			if (requestType.equalsIgnoreCase("btn")) {
				/*
				 * <DealerCode> <consumerNo> <consumerId> <consMobile>
				 */
				ArrayList<String> consumerParams = new ArrayList<String>();
				// Parameters and headers are flat lists of alternating entries: a name followed by
				// its value.
				consumerParams.add("DealerCode");
				consumerParams.add(selectedDistributorId);

				consumerParams.add("consumerNo");
				consumerParams.add(consumerNo);
				consumerParams.add("consumerId");
				consumerParams.add(consumerId.replace(" ", ""));

				consumerParams.add("consMobile");
				consumerParams.add(mobno);

				SharedPreferences prefs = getSharedPreferences("MyPref", MODE_PRIVATE);
				ArrayList<String> headers = new ArrayList<String>();
				headers.add("token");
				// The "token" header carries the stored "userid" preference, or an empty string
				// when none has been saved.
				headers.add(prefs.getString("userid", ""));
				headers.add("deviceID");
				headers.add(Settings.Secure.getString(
						getContentResolver(),
						Settings.Secure.ANDROID_ID));

				String result = apiClient.postConsumerMobileVerify(
						consumerParams, headers, register.this);
				// Stored so showNextScreen can tell an empty reply apart from one that was parsed.
				responseBody = result;
				// For a null or empty reply nothing is parsed and no flag changes, so
				// onPostExecute calls showNextScreen, which sees the empty responseBody and shows
				// the connection error.
				if (result != null && result.length() > 0) {
					DocumentBuilderFactory dbFactory = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder db;
					try {
						db = dbFactory.newDocumentBuilder();
						InputSource is = new InputSource();
						is.setCharacterStream(new StringReader(result));
						Document doc = db.parse(is);
						doc.getDocumentElement().normalize();
						// Only the first ConsumerMobileInfo element is read; when none exists,
						// maintenanceFlag stops the flow.
						NodeList nodeList = doc
								.getElementsByTagName("ConsumerMobileInfo");
						
						/* Check if consumer can be registered */
						if (nodeList != null && nodeList.getLength() > 0) {
							XmlFieldReader fieldReader = new XmlFieldReader();
							Element element1 = (Element) nodeList.item(0);

							status = fieldReader.getValue(element1, "Status");
							dialogMessage = fieldReader.getValue(element1, "Message");

							// Status "1" lets registration go on, and the name fields are read.
							// OtpStatus "1" stores the OTP and marks the mobile number valid; "2"
							// marks it valid without an OTP; any other value leaves mobileValid as
							// it was.
							if (fieldReader.getValue(element1, "Status").equals("1")) {
								title = fieldReader.getValue(element1, "ConsumerTitle");
								lastname = fieldReader.getValue(element1, "ConsumerLastName");
								firstname = fieldReader.getValue(element1,
										"ConsumerFirstName");
								otpstatus = fieldReader.getValue(element1, "OtpStatus");
								/* MOBILE VALIDATION AND OTP SYSTEM STARTS */
								if (fieldReader.getValue(element1, "OtpStatus").equals("1")) {
									maintenanceFlag = false;
									mobileValid = true;
									OTP = fieldReader.getValue(element1, "Otp");
								} else if (fieldReader.getValue(element1, "OtpStatus").equals(
										"2")) {
									/* mobile number counts as valid */
									mobileValid = true;
								}
								/* MOBILE VALIDATION AND OTP END */
								else {
									maintenanceFlag = false;
								}
							} else {
								// Any Status other than "1" sets maintenanceFlag, so onPostExecute
								// shows the reply's Message and never calls showNextScreen.
								mobileValid = false;
								maintenanceFlag = true;
								dialogMessage = fieldReader.getValue(element1, "Message");
							}
						} else {
							/* can not be registered */
							maintenanceFlag = true;
						}
					} catch (ParserConfigurationException e) {
						// A parse failure sets errorFlag; showNextScreen then shows the
						// unexpected-error toast instead of moving on.
						errorFlag = true;
						e.printStackTrace();
					} catch (SAXException e) {
						errorFlag = true;
						e.printStackTrace();
					} catch (IOException e) {
						errorFlag = true;
						e.printStackTrace();
					}
				}
			}
			
			SharedPreferences prefs = getSharedPreferences(
					"MyPref", MODE_PRIVATE);

			/* State items */
			ArrayList<String> userIdHeader = new ArrayList<String>();
			// The list requests send the same stored user id under the header name "userId", while
			// the submit request sends it as "token".
			userIdHeader.add("userId");
			userIdHeader.add(prefs.getString("userid", ""));
			if (requestType.equalsIgnoreCase("state")) {
				// The state request passes null as its parameter. Each State element adds its
				// StateId and Name to both the local and the AppState lists in the same pass. For
				// example, a reply with states A and B gives stateItems = [Select State, A, B] and
				// stateId = [0, idA, idB].
				String result = apiClient.postByType(requestType,
						null, userIdHeader, register.this);
				responseBody = result;
				DocumentBuilderFactory dbFactory = DocumentBuilderFactory
						.newInstance();
				DocumentBuilder db;
				try {
					db = dbFactory.newDocumentBuilder();
					InputSource is = new InputSource();
					if (result != null && result.length() > 0) {
						is.setCharacterStream(new StringReader(result));

						Document doc = db.parse(is);
						doc.getDocumentElement().normalize();
						NodeList nodeList = doc
								.getElementsByTagName("State");

						if (nodeList != null && nodeList.getLength() > 0) {
							maintenanceFlag = false;

							for (int i = 0; i < nodeList.getLength(); i++) {
								Element element1 = (Element) nodeList.item(i);
								NodeList field = element1
										.getElementsByTagName("StateId");
								Element line = (Element) field.item(0);
								Node node = line.getChildNodes()
										.item(0);
								stateId.add(ApiClient
										.nodeText(node));

								AppState.stateId.add(ApiClient
										.nodeText(node));

								field = element1
										.getElementsByTagName("Name");
								line = (Element) field.item(0);
								node = line.getChildNodes().item(0);
								stateItems
										.add(ApiClient
												.nodeText(node));
								AppState.states
										.add(ApiClient
												.nodeText(node));
							}

						} else {
							// No State element in a non-empty reply counts as maintenance;
							// onPostExecute then shows dialogMessage.
							maintenanceFlag = true;
						}
						
						// Set whenever a non-empty reply is parsed, but shown only when
						// maintenanceFlag is true, that is when no State element came back.
						dialogMessage = "State loading was failed! Please Retry";
					}
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			/* District items */
			if (requestType.equalsIgnoreCase("district")) {
				// The district request sends the chosen state's id. Id and Name of each District
				// element are added to districtId/districtItems and to AppState.cityId/cities in
				// step, keeping indices aligned after the placeholder.
				String result = apiClient.postByType(requestType,
						selectedStateId, userIdHeader, register.this);
				responseBody = result;
				DocumentBuilderFactory dbFactory = DocumentBuilderFactory
						.newInstance();
				DocumentBuilder db;
				try {
					db = dbFactory.newDocumentBuilder();
					InputSource is = new InputSource();
					if (result != null && result.length() > 0) {
						is.setCharacterStream(new StringReader(result));

						Document doc = db.parse(is);
						doc.getDocumentElement().normalize();
						NodeList nodeList = doc
								.getElementsByTagName("District");
						if (nodeList != null && nodeList.getLength() > 0) {
							maintenanceFlag = false;
							for (int i = 0; i < nodeList.getLength(); i++) {
								Element element1 = (Element) nodeList.item(i);
								NodeList field = element1
										.getElementsByTagName("Id");
								Element line = (Element) field.item(0);
								Node node = line.getChildNodes()
										.item(0);
								districtId
										.add(ApiClient.nodeText(node));

								AppState.cityId
										.add(ApiClient
												.nodeText(node));

								field = element1
										.getElementsByTagName("Name");
								line = (Element) field.item(0);
								node = line.getChildNodes().item(0);
								districtItems
										.add(ApiClient
												.nodeText(node));

								AppState.cities
										.add(ApiClient
												.nodeText(node));

							}
						}
						else {
							maintenanceFlag = true;
						}
					}
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			/* Dealer items */
			if (requestType.equalsIgnoreCase("distributer")) {
				// The distributor request sends the chosen district's id. Id and Name of each
				// Dealer element go to the local and AppState dealer lists in step.
				String result = apiClient.postByType(requestType,
						selectedDistrictId, userIdHeader, register.this);
				responseBody = result;
				DocumentBuilderFactory dbFactory = DocumentBuilderFactory
						.newInstance();
				DocumentBuilder db;
				try {
					db = dbFactory.newDocumentBuilder();
					InputSource is = new InputSource();
					if (result != null && result.length() > 0) {
						is.setCharacterStream(new StringReader(result));

						Document doc = db.parse(is);
						doc.getDocumentElement().normalize();
						NodeList nodeList = doc
								.getElementsByTagName("Dealer");
						
						if (nodeList != null && nodeList.getLength() > 0) {
							for (int i = 0; i < nodeList.getLength(); i++) {
								// These flags are reset on each pass; the effect is the same as
								// clearing them once when at least one Dealer exists.
								maintenanceFlag = false;
								noDistributorFlag = false;
								Element element1 = (Element) nodeList.item(i);
								NodeList field = element1
										.getElementsByTagName("Id");
								Element line = (Element) field.item(0);
								Node node = line.getChildNodes()
										.item(0);
								dealerId.add(ApiClient
										.nodeText(node));

								AppState.dealerId.add(ApiClient
										.nodeText(node));

								field = element1
										.getElementsByTagName("Name");
								line = (Element) field.item(0);
								node = line.getChildNodes().item(0);
								dealerItems
										.add(ApiClient
												.nodeText(node));

								AppState.dealers.add(ApiClient
										.nodeText(node));
							}
						} else {
							if (debugMode)
								Log.i("in",
										"delar listttttt"
												+ result.indexOf("<DealerList>"));
							/* An empty dealer list means no distributor for the selection */
							if (result.indexOf("<DealerList>") > 0)
								noDistributorFlag = true;
							else  {
								maintenanceFlag = true;
							}
						}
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
		 * Runs on the UI thread after doInBackground. It re-enables submit and then acts on flags
		 * in order: maintenanceFlag first, then the static ApiClient.hasError, then the
		 * requestType dispatch. The chosen method posts its UI work through handler, so that work
		 * runs after this method returns.
		 */
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			/* Enable submit button */
			btnsubmit.setEnabled(true);
			
			if (maintenanceFlag) {
				/* Show maintenance message */
				AlertHelper.showAlert(appContext, dialogMessage);
			} else {
				/* If no request error occurred */
				if (!ApiClient.hasError) {
					if (requestType.equalsIgnoreCase("btn")) {
						showNextScreen();
					}

					if (requestType.equalsIgnoreCase("state")) {
						refreshSpinners();
					}

					if (requestType.equalsIgnoreCase("district")) {
						refreshDistrictSpinners();
					}

					if (requestType.equalsIgnoreCase("distributer")) {
						refreshDistributorSpinner();
					}
				} else {
					/* Unexpected error occur */
					AlertHelper.showAlert(appContext, getResources()
							.getString(R.string.unexpected_string));
				}
			}
			// Dismissed last, after any alert has been shown or any follow-up posted.
			progressDialog.dismiss();
		}

		protected void onPreExecute() {
			// Clears the flags left by an earlier task, so old maintenance or error states do not
			// affect this request.
			errorFlag = false;
			maintenanceFlag = false;
			progressDialog = new ProgressDialog(activity);
			progressDialog.setMessage("Loading Data...");
			dataFlag = false;
			progressDialog.setCancelable(false);
			btnsubmit.setEnabled(false);
			progressDialog.show();
		}
	}

	/**
	 * Shared by DataLoadTask and FieldCheckTask; each task clears errorFlag and maintenanceFlag in
	 * its onPreExecute.
	 */
	Boolean dataFlag = false;
	Boolean errorFlag = false;

	boolean mobileValid = false;
	boolean maintenanceFlag = false;
	String dialogMessage;
	
	
	/**
	 * Checks a single field chosen by the static checkType. It fetches a URL from
	 * LoginActivity.urlMap with the value URL-encoded, reads each reply line as an integer status,
	 * and then calls notifyResult from the background thread. UI work from here is sent through
	 * runOnUiThread or handler.
	 */
	public class FieldCheckTask extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			errorFlag = false;
			maintenanceFlag = false;
		}

		@Override
		protected Void doInBackground(String... params) {

			if (checkType.equalsIgnoreCase("username")) {
				try {
					chkuname = params[0];
					if (networkChecker.isConnected()) {
						if (chkuname != null && !chkuname.isEmpty()) {

							// URLEncoder turns a space into "+", so the username "a b" is sent as
							// "?username=a+b".
							URL weburl = new URL(
									LoginActivity.urlMap.get("checkusername")
											+ "?username="
											+ URLEncoder.encode(chkuname, "UTF-8"));

							// Read the status code returned by the server
							BufferedReader in = new BufferedReader(
									new InputStreamReader(weburl.openStream()));
							// Each line of the reply is parsed; when the loop ends, usernameStatus
							// holds the last numeric line, and a non-numeric line sets
							// maintenanceFlag.
							while ((usernameReply = in.readLine()) != null) {

								try {
									usernameStatus = Integer.parseInt(usernameReply);

									// A status of 0 shows a toast at once; notifyResult later also
									// calls showUsernameTaken, which shows an alert and marks the
									// field.
									if (usernameStatus == 0) {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												Toast.makeText(register.this,
														"Already Exist",
														Toast.LENGTH_SHORT)
														.show();
											}
										});
									}

								} catch (NumberFormatException nfe) {
									maintenanceFlag = true;
									nfe.printStackTrace();
								}
							}
							if (debugMode)
								Log.i("input", "username" + usernameStatus);
							in.close();
						}
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(register.this,
										R.string.connection_error_message,
										Toast.LENGTH_SHORT).show();
							}
						});
					}

					// Called even when offline or when the name is empty; in those cases it acts
					// on whatever statuses and flags are current.
					notifyResult();
				} catch (Exception e) {
					e.printStackTrace();
					errorFlag = true;
				}
			}

			if (checkType.equalsIgnoreCase("email")) {
				try {
					checkedEmail = params[0];

					// The format is checked locally first; an invalid address gets an alert and no
					// request is sent.
					if (isValidEmail(checkedEmail)) {
						if (networkChecker.isConnected()) {
							if (checkedEmail != null
									&& !checkedEmail.isEmpty()) {
								URL weburl = new URL(
										LoginActivity.urlMap
												.get("checknewemail")
												+ "?email="
												+ URLEncoder.encode(checkedEmail, "UTF-8"));

								// Read the status code returned by the server
								BufferedReader in = null;
								in = new BufferedReader(new InputStreamReader(
										weburl.openStream()));
								while ((emailReply = in.readLine()) != null) {

									try {
										// As with the username, the last numeric line decides
										// emailStatus; a non-numeric line sets maintenanceFlag.
										emailStatus = Integer.parseInt(emailReply);
									} catch (NumberFormatException nfe) {
										maintenanceFlag = true;
										nfe.printStackTrace();
									}

								}
								if (debugMode)
									Log.i("input", "email is" + emailStatus);
								in.close();
							}
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(register.this,
											R.string.connection_error_message,
											Toast.LENGTH_SHORT).show();
								}
							});
						}

					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								AlertHelper.showAlert(register.this,
										"Invalid Email address");
							}
						});
					}

					notifyResult();
				} catch (Exception e) {
					e.printStackTrace();
					errorFlag = true;
				}
			}

			return null;
		}

		/**
		 * Called on the background thread, so every message goes through runOnUiThread or handler.
		 * Precedence is maintenanceFlag, then errorFlag, then the taken statuses, with each taken
		 * message shown only when checkType names that field.
		 */
		protected void notifyResult() {
			if (debugMode)
				Log.e("in", "post" + usernameStatus);
			// Runs in doInBackground, so its toasts are shown on the UI thread
			if (maintenanceFlag) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(appContext, R.string.maintaince_message,
								Toast.LENGTH_SHORT).show();
					}
				});
			} else if (errorFlag) { /* If some error occur */
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(appContext, R.string.unexpected_string,
								Toast.LENGTH_SHORT).show();
					}
				});
			} else {
				/* If username exist */
				if (usernameStatus == 0) {
					if (checkType.equalsIgnoreCase("username"))
						showUsernameTaken();
				}
				/* If email exist */
				else if (emailStatus == 0) {
					if (checkType.equalsIgnoreCase("email")) {
						if (debugMode)
							Log.i("in", "pposrt" + emailStatus);
						showEmailTaken();
					}
				}
			}

		}
	}

	/**
	 * Static and shared by every instance: checkType and requestType are written just before a
	 * task starts and read on its background thread.
	 */
	static String checkType, checkedEmail, requestType;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes this screen and opens LoginActivity; returning true consumes the key. Other
		// keys return false, which reports them as not handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			this.finish();
			startActivity(new Intent(this, LoginActivity.class));
			return true;
		}

		return false;
	}

	/**
	 * Resets the AppState lists to their placeholders only, then starts the state request. The
	 * local lists were filled fresh by onCreate just before the first call.
	 */
	public void loadStates() {
		try {

			AppState.states.clear();
			AppState.stateId.clear();

			AppState.cities.clear();
			AppState.cityId.clear();

			AppState.dealers.clear();
			AppState.dealerId.clear();

			AppState.states.add("Select State");
			AppState.stateId.add("0");
			AppState.cities.add("Select City");
			AppState.cityId.add("0");
			AppState.dealers.add("Select Distributor");
			AppState.dealerId.add("0");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Set even when offline, but a task starts only when a connection is present; otherwise
		// only a toast is shown.
		requestType = "state";
		if (networkChecker.isConnected()) {
			handler = new Handler(Looper.getMainLooper());
			dataLoadTask = new DataLoadTask(register.this);
			dataLoadTask.execute();
		} else {
			Toast.makeText(register.this,
					"Failed to connect to internet. Check internet connection!",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Posted through handler, so it runs after onPostExecute finishes. Each branch checks, in
	 * order, hasError, an empty reply, errorFlag, status and otpstatus. OtpStatus "0" shows the
	 * reply message with an OK button that opens UploadPOIActivity; "1" goes straight to
	 * AskOTPActivity with the OTP; any other value shows the message alone.
	 */
	public void showNextScreen() {
		handler.post(new Runnable() {
			public void run() {

				android.support.v7.app.AlertDialog dlg;
				try {
					if (!ApiClient.hasError) {
						if (responseBody != null && !responseBody.isEmpty()) {
							if (errorFlag) {/* error occur */
								Toast.makeText(getApplicationContext(),
										R.string.unexpected_string,
										Toast.LENGTH_SHORT).show();
							} else {
								if (status.equalsIgnoreCase("1")) {
									if (otpstatus.equals("0")) {
										// The next screen opens only when the user taps OK, so
										// they read the server's message before moving on.
										dlg = new android.support.v7.app.AlertDialog.Builder(register.this).create();
										dlg.setTitle("");
										dlg.setMessage(dialogMessage);
										dlg.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {
														// The extras carry the selections and the form
														// values captured by validateForm; the key
														// "consumer_name" holds consumerNo.
														Intent i = new Intent(
																appContext,
																UploadPOIActivity.class);

														i.putExtra(
																"selected_state",
																selectedStateId);
														i.putExtra(
																"selected_city",
																selectedDistrictId);
														i.putExtra(
																"distributor_id",
																selectedDistributorId);

														i.putExtra(
																"consumer_name",
																consumerNo);
														i.putExtra("username",
																uname);

														i.putExtra(
																"consumer_email",
																mailid);

														i.putExtra(
																"consumer_std_code",
																std);
														i.putExtra(
																"consumer_landline_no",
																land);
														i.putExtra(
																"consumer_mobile_no",
																mobno);
														i.putExtra("username",
																uname);
														i.putExtra("lpgID",
																consumerId);
														// The flag is sent as the string "1" or "0", not as
														// a boolean.
														i.putExtra(
																"mobile_no_valid",
																mobileValid ? "1"
																		: "0");
														i.putExtra(
																"consumer_title",
																title);
														i.putExtra(
																"consumer_first_name",
																firstname);
														i.putExtra(
																"consumer_last_name",
																lastname);

														startActivity(i);

													}
												});
										dlg.show();
									} else if (otpstatus.equals("1")) {
										// Same extras as the other path, plus "otp" holding the
										// code returned in the reply.
										Intent j = new Intent(appContext,
												AskOTPActivity.class);

										j.putExtra("selected_state",
												selectedStateId);
										j.putExtra("selected_city",
												selectedDistrictId);
										j.putExtra("distributor_id",
												selectedDistributorId);

										j.putExtra("consumer_name", consumerNo);
										j.putExtra("username", uname);

										j.putExtra("consumer_email", mailid);

										j.putExtra("consumer_std_code", std);
										j.putExtra("consumer_landline_no", land);
										j.putExtra("consumer_mobile_no", mobno);
										j.putExtra("username", uname);
										j.putExtra("lpgID", consumerId);
										j.putExtra("mobile_no_valid",
												mobileValid ? "1" : "0");
										j.putExtra("consumer_title", title);
										j.putExtra("consumer_first_name",
												firstname);
										j.putExtra("consumer_last_name",
												lastname);
										j.putExtra("otp", OTP);

										startActivity(j);
									} else {
										AlertHelper.showAlert(register.this,
												dialogMessage);
									}

								} else {

									// Shows the message with Yes and No buttons; both only dismiss
									// the dialog.
									if (status.equalsIgnoreCase("0")) {
										dlg = new android.support.v7.app.AlertDialog.Builder(register.this).create();

										dlg.setTitle("");
										dlg.setMessage(dialogMessage);
										dlg.setButton(DialogInterface.BUTTON_POSITIVE, "Yes",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {

														dialog.dismiss();

													}
												});
										dlg.setButton(DialogInterface.BUTTON_NEGATIVE, "No",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {

														dialog.dismiss();
													}
												});
										dlg.show();
									}

								}
							}
						} else {
							AlertHelper.showAlert(appContext, getResources()
									.getString(
											R.string.connection_error_message));
						}
					} else {
						AlertHelper.showAlert(appContext, getResources().getString(
								R.string.connection_error_message));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Shows a toast for any error it finds, but rebuilds all three adapters either way, so the
	 * spinners show whatever the lists now hold.
	 */
	public void refreshSpinners() {// Refresh dropdown items
		handler.post(new Runnable() {
			public void run() {

				try {
					btnsubmit.setEnabled(true);
					Toast toast;
					if (!ApiClient.hasError) {
						if (responseBody != null && !responseBody.isEmpty()) {
							if (errorFlag) {/* error occur */
								toast = Toast.makeText(
										getApplicationContext(),
										R.string.connection_error_message,
										Toast.LENGTH_SHORT);
								toast.show();
							}
						} else {
							toast = Toast.makeText(appContext,
									R.string.connection_error_message,
									Toast.LENGTH_SHORT);
							toast.show();
						}
					} else {
						toast = Toast.makeText(appContext,
								R.string.connection_error_message,
								Toast.LENGTH_SHORT);
						toast.show();
					}

					// A new adapter over stateItems is how the items added in the background
					// become visible.
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(
							register.this, R.layout.row, stateItems);
					state.setAdapter(adapter);

					state.setSelected(false);
					// End States

				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(
							register.this, R.layout.row, districtItems);
					city.setAdapter(adapter);

					city.setSelected(false);
					// End Districts

				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(
							register.this, R.layout.row, dealerItems);
					distributer.setAdapter(adapter);

					distributer.setSelected(false);

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Same checks as refreshSpinners; it rebuilds only the city and distributor adapters, leaving
	 * the state spinner and its selection as they are.
	 */
	public void refreshDistrictSpinners() {// Refresh district items
		handler.post(new Runnable() {
			public void run() {
				try {
					btnsubmit.setEnabled(true);
					Toast toast;
					if (!ApiClient.hasError) {
						if (responseBody != null && !responseBody.isEmpty()) {
							if (errorFlag) {/* error occure */
								toast = Toast.makeText(
										getApplicationContext(),
										R.string.unexpected_string,
										Toast.LENGTH_SHORT);
								toast.show();
							}
						} else {
							toast = Toast.makeText(appContext,
									R.string.connection_error_message,
									Toast.LENGTH_SHORT);
							toast.show();
						}
					} else {
						toast = Toast.makeText(appContext,
								R.string.connection_error_message,
								Toast.LENGTH_SHORT);
						toast.show();
					}

					ArrayAdapter<String> adapter = new ArrayAdapter<String>(getBaseContext(),
							R.layout.row, districtItems);
					city.setAdapter(adapter);

					city.setSelected(false);
					// End Districts
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(
							getBaseContext(), R.layout.row, dealerItems);
					distributer.setAdapter(adapter);

					distributer.setSelected(false);

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * When the reply had an empty DealerList, a specific alert takes the place of the error
	 * toasts. The distributor adapter is rebuilt in every case.
	 */
	public void refreshDistributorSpinner() {// Refresh dealer items
		handler.post(new Runnable() {
			public void run() {
				try {
					btnsubmit.setEnabled(true);
					/* If distributor not found */
					if (noDistributorFlag) {
						AlertHelper
								.showAlert(appContext,
										"No distributor for current selection, Please change City/State.");
					} else {
						Toast toast;
						if (!ApiClient.hasError) {
							if (responseBody != null
									&& !responseBody.isEmpty()) {
								if (errorFlag) {/* error occur */
									toast = Toast.makeText(
											getApplicationContext(),
											R.string.unexpected_string,
											Toast.LENGTH_SHORT);
									toast.show();
								}
							} else {
								toast = Toast.makeText(appContext,
										R.string.connection_error_message,
										Toast.LENGTH_SHORT);
								toast.show();
							}
						} else {
							toast = Toast.makeText(appContext,
									R.string.connection_error_message,
									Toast.LENGTH_SHORT);
							toast.show();
						}
					}

					ArrayAdapter<String> adapter = new ArrayAdapter<String>(
							getBaseContext(), R.layout.row, dealerItems);
					distributer.setAdapter(adapter);
					distributer.setSelected(false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/* IF Username exist */
	public void showUsernameTaken() {
		// The handler runs on the main looper, so this two-second sleep delays the message by that
		// long before errorFlag and usernameStatus are read again.
		handler.post(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (errorFlag) {/* If error occur */
					Toast.makeText(getApplicationContext(),
							R.string.unexpected_string, Toast.LENGTH_SHORT)
							.show();
				} else {
					// The status is read again here, so an edit made in the meantime (which resets
					// it to 2) prevents the message.
					if (usernameStatus == 0) {
						edtusr.setError("Username already Exist");
						AlertHelper.showAlert(register.this,
								"Username already exists");
					}
				}
			}
		});
	}

	/* IF Email exist */
	public void showEmailTaken() {
		// Reads emailStatus when the Runnable runs. A status of 0 alerts and marks the email
		// field; any other value sets an error text on the email field and clears the username
		// field's error.
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (errorFlag) {/* If error occur */
					Toast.makeText(getApplicationContext(),
							R.string.unexpected_string, Toast.LENGTH_SHORT)
							.show();
				} else {
					if (emailStatus == 0) {
						AlertHelper.showAlert(register.this,
								"Email already exists");
						edteml.setError("Email already exists!");
						System.out.println("Email already registered!!");
					} else {
						edteml.setError("valid Email!!");
						edtusr.setError(null);
					}
				}
			}
		});
	}
}
