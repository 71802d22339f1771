/*
 * Runs the screen where a logged-in consumer asks to move to another distributor. On start it
 * restores saved login values, wires the form and a side navigation menu, and runs DistributorTask
 * in load mode. That task posts to a URL kept in shared preferences and parses an XML reply into
 * consumer details and a list of distributors. Picking a distributor fills parallel id lists and
 * decides whether three preferred dates or a mobile number are required. Submit runs validateForm,
 * asks for confirmation in confirmChange, then runs DistributorTask in save mode with the values
 * validateForm stored in fields. Dialogs come from onCreateDialog through showDialog, so each is
 * built once and reused.
 */
package com.dranerio;

import net.simonvt.menudrawer.MenuDrawer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranerio.helper.LoginLauncher;
import com.dranerio.network.ApiClient;
import com.dranerio.network.NetworkChecker;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ChangeDistributor extends Activity {

	/**
	 * Set together from the distributor dialog, taken from the same index in distributorIds and
	 * companyIds, and sent by the save request; both stay null until a distributor is picked.
	 */
	String selectedDistributorId;
	String selectedCompanyId;
	String selectedReason;
	/**
	 * Form values copied from the views by validateForm, so DistributorTask in save mode sends
	 * what was last validated rather than reading the views again.
	 */
	String firstDate;
	String secondDate;
	String thirdDate;
	String mobileNumber;
	TextView currentDistributorView;
	EditText remarkEditText;
	EditText mobileEditText;
	TextView errorMessageView;
	LinearLayout outerLayout;
	NetworkChecker networkChecker;

	RelativeLayout bookInnerLayout;
	RelativeLayout changeDistributorInnerLayout;
	RelativeLayout dbcInnerLayout;
	RelativeLayout surrenderInnerLayout;
	RelativeLayout preferInnerLayout;
	RelativeLayout mechanicInnerLayout;
	RelativeLayout profileInnerLayout;
	RelativeLayout logoutLayout;

	ImageView changeArrow;
	ImageView surrenderArrow;
	ImageView preferArrow;
	ImageView mechanicArrow;
	private MenuDrawer sideMenu;

	ImageView bookArrow;
	ImageView dbcArrow;
	RelativeLayout homeLayout;
	ImageView profileArrow;
	
	Button submitButton;

	SharedPreferences preferences;
	ProgressDialog progressDialog;
	Context context;
	/**
	 * Filled by parseResponse; its positions match distributorIds and companyIds one for one,
	 * which the distributor dialog relies on when it maps a chosen row back to ids.
	 */
	ArrayAdapter<String> distributorAdapter;
	ArrayAdapter<String> reasonAdapter;
	ArrayList<String> distributorIds;
	ArrayList<String> companyIds;
	Calendar calendar;
	/**
	 * Wrapper for the three date fields; its visibility, set by the distributor dialog, also picks
	 * which branch validateForm checks.
	 */
	RelativeLayout dateLayout;

	TextView distributorView;
	TextView firstDateView;
	TextView secondDateView;
	TextView thirdDateView;
	/**
	 * Today's date, captured when the date dialog is first built; onDateSet rejects picks before
	 * it. The month is zero-based, as Calendar gives it.
	 */
	int pickedYear;
	int pickedMonth;
	int pickedDay;
	TextView reasonView;
	TextView nameView;
	TextView consumerView;
	/**
	 * Ids passed to showDialog and matched in onCreateDialog.
	 */
	final int distributorDialogId = 999, dateDialogId = 1000, unusedDialogId = 1002, fourthDialogId = 1003, reasonDialogId = 1001;
	/**
	 * Guards the Log calls; nothing here sets it to true.
	 */
	boolean debugMode = false;
	/**
	 * Which date field the shared date dialog writes to: 0 first, 1 second, 2 third.
	 */
	int dateTarget = 0;
	String remarkText = "";
	/**
	 * Shows a custom two-button confirmation dialog, and only its positive button starts the save.
	 * Connectivity is checked again at that point because time may pass before the user answers;
	 * without a connection no request is started and a toast is shown.
	 */
	public void confirmChange() {
		final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.custom_dialog);

		TextView dialogTitleView = (TextView) dialog.findViewById(R.id.dialog_title);

		RelativeLayout custom_dialog_first_rl=(RelativeLayout)dialog.findViewById(R.id.custom_dialog_first_rl);
		TextView messageView=(TextView)dialog.findViewById(R.id.dialog_text_view);


		messageView.setText(R.string.change_disti_dialog_msg);
		// Drawable alpha runs from 0 to 255, so 225 leaves the dialog backdrop slightly
		// see-through.
		custom_dialog_first_rl.getBackground().setAlpha(225);
		Button positiveButton = (Button) dialog.findViewById(R.id.dialoge_positive_button);
		Button negativeButton = (Button) dialog.findViewById(R.id.dialoge_negative_button);

		// Only the positive label is set here; the negative button keeps the text from the layout.
		positiveButton.setText("OK");
		
		positiveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (networkChecker.isConnected()) {
					// Mode 1 makes the task add the form fields and mode=Save to the request
					// instead of only loading data.
					new DistributorTask(1).execute();
				} else {
					Toast.makeText(context, R.string.connection_error_message, Toast.LENGTH_SHORT).show();
				}
			}
		});

		negativeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// Showing dialog
		dialog.show();
	}
	/**
	 * Reads every form view into the matching fields, then checks in order: distributor, reason,
	 * and then either the three dates or the mobile number, depending on whether the date wrapper
	 * is visible. Only the first failing check shows a toast. The method returns true only when
	 * the chosen branch passes, and the fields are updated even when validation fails.
	 */
	public boolean validateForm() {
		boolean isValid = false;
		Toast toast ;
		selectedReason = reasonView.getText().toString().trim();
		firstDate = firstDateView.getText().toString().trim();
		secondDate = secondDateView.getText().toString().trim();
		thirdDate = thirdDateView.getText().toString().trim();
		mobileNumber = mobileEditText.getText().toString().trim();
		remarkText = remarkEditText.getText().toString().trim();
		
		// An empty distributor text means no row was picked, since only the distributor dialog
		// writes this view.
		if (distributorView.getText().toString().trim().isEmpty()
				|| distributorView.getText().toString().trim().equalsIgnoreCase("")) {
			toast = Toast.makeText(context, "Distributor field is mandatory", Toast.LENGTH_SHORT);
			toast.show();
		}  else if (selectedReason.isEmpty()
				|| selectedReason.equalsIgnoreCase("")) {
			toast = Toast.makeText(context, "Reason field is mandatory", Toast.LENGTH_SHORT);
			toast.show();
		} else if (dateLayout.getVisibility() == View.VISIBLE) {
			if (firstDate.isEmpty()
					|| firstDate.equalsIgnoreCase("")
					|| secondDate.isEmpty()
					|| secondDate.equalsIgnoreCase("")
					|| thirdDate.isEmpty()
					|| thirdDate.equalsIgnoreCase("")) {
				toast = Toast.makeText(context, "All date fileds are mandatory", Toast.LENGTH_SHORT);
				toast.show();
			} else {
				// Parsed values are used only to compare the three fields with each other, and any
				// equal pair rejects the form. For example, the same day picked for the first and
				// third fields fails here even if the second differs.
				SimpleDateFormat sdf = new SimpleDateFormat("mm-DD-yyyy");
				Date date1 = null;
				Date date2 = null;
				Date date3 = null;
				try {
					date1 = sdf.parse(firstDate);
					date2 = sdf.parse(secondDate);
					date3 = sdf.parse(thirdDate);
					if (date1.equals(date2)
							|| date1.equals(date3)
							|| date2.equals(date3)) {
						toast = Toast.makeText(context, "Dates can not be same.", Toast.LENGTH_SHORT);
						toast.show();
					} else {
						isValid  = true;
					}
				} catch (ParseException e1) {
					e1.printStackTrace();
					// Unparseable dates do not block the submission
					isValid = true;
				}
			}
		} else {
			// Only a minimum length is enforced: nine characters fail with the 10-digit toast, and
			// ten or more pass.
			if (mobileNumber == null ||
					mobileNumber.isEmpty()) {
				toast = Toast.makeText(context, "Mobile Number field is mandatory", Toast.LENGTH_SHORT);
				toast.show();
			} else {
				isValid = true;
				if (mobileNumber != null &&
						!mobileNumber.isEmpty() &&
						mobileNumber.length() < 10) {
					isValid = false;
					toast = Toast.makeText(context, "Mobile no. must be of 10 digits", Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		}
		return isValid;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * The lookups below run only after the drawer has been given both the content and menu
	 * layouts. The method then wires every listener and ends by starting the load task.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.change_disti);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_bar);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);		
		int width = dm.widthPixels;	

		sideMenu = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ?
				MenuDrawer.attach(this) :MenuDrawer.attach(this);

		sideMenu = MenuDrawer.attach(this);
		sideMenu.setContentView(R.layout.change_disti);
		sideMenu.setMenuView(R.layout.side_navigation);
		
		context = this;
		networkChecker = new NetworkChecker(context);
		// Restores the saved session from the MyPref file into static fields on LoginActivity,
		// with each defaulting to an empty string when its key is missing. Keys are missing, for
		// example, after logout has stored nulls for them.
		preferences = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
		LoginActivity.consumerAddress = preferences.getString("consumer_add", "");
		LoginActivity.consumerContactType = preferences.getString("consumer_contact", "");
		LoginActivity.consumerEmail = preferences.getString("consumer_email", "");
		LoginActivity.consumerName = preferences.getString("consumer_name", "");
		LoginActivity.consumerNumber = preferences.getString("consumer_no", "");
		LoginActivity.consumerPhone1 = preferences.getString("consumer_phone1", "");
		LoginActivity.consumerPhone2 = preferences.getString("consumer_phone2", "");
		LoginActivity.distributorAddress = preferences.getString("dist_add", "");
		LoginActivity.distributorName = preferences.getString("dist_name", "");
		LoginActivity.distributorContact = preferences.getString("dist_contact", "");
		LoginActivity.distributorEmail = preferences.getString("dist_email", "");
		LoginActivity.distributorName = preferences.getString("dist_name", "");
		LoginActivity.userId = preferences.getString("userid", "");				
		LoginActivity.androidId = preferences.getString("androidid", "");
		LoginActivity.hashKey = preferences.getString("hashkey", "");

		TextView headerTitle = (TextView) findViewById(R.id.title_tv);
		headerTitle.setText("Change Distributor");

		distributorAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item);

		reasonAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item);
		// Fixed reason list; the chosen text itself, not an index, is what is sent as lstReason.
		reasonAdapter.add("Delayed Refill Supply");
		reasonAdapter.add("Bad Behavior of Delivery Staff");
		reasonAdapter.add("Bad Behavior of Showroom Staff");
		reasonAdapter.add("Unresponsive Management");
		reasonAdapter.add("Locational Convenience");
		reasonAdapter.add("Other");

		reasonView = (TextView) findViewById(R.id.reason_drop_dowmn);
		reasonView.setOnClickListener(reasonPickListener);

		nameView = (TextView) findViewById(R.id.name_val);
		consumerView = (TextView) findViewById(R.id.cons_val);

		currentDistributorView = (TextView) findViewById(R.id.current_dist_val);
		// Empty until the load task parses the reply; the distributor dialog reads both lists by
		// index.
		distributorIds = new ArrayList<String>();
		companyIds = new ArrayList<String>();
		distributorView = (TextView) findViewById(R.id.disti_drop_dowmn);
		distributorView.setOnClickListener(distributorPickListener);
		distributorView.requestFocus();

		dateLayout = (RelativeLayout) findViewById(R.id.date_drop_down_wrapper);
		firstDateView = (TextView) findViewById(R.id.date_drop_dowmn);
		firstDateView.setOnClickListener(firstDatePickListener);
		secondDateView = (TextView) findViewById(R.id.date_drop_dowmn_second);
		secondDateView.setOnClickListener(secondDatePickListener);

		remarkEditText = (EditText) findViewById(R.id.remark_edit_box);
		mobileEditText = (EditText) findViewById(R.id.mobile_edit_box);

		thirdDateView = (TextView) findViewById(R.id.date_drop_dowmn_third);
		thirdDateView.setOnClickListener(thirdDatePickListener);

		submitButton = (Button) findViewById(R.id.submit_button_change);
		submitButton.setOnClickListener(submitListener);

		errorMessageView = (TextView) findViewById(R.id.error_msg_tv);
		outerLayout = (LinearLayout) findViewById(R.id.outer_linear_layout);

		// Toggle icon in the custom title bar that opens or closes the side menu.
		ImageView toggleButton = (ImageView) findViewById(R.id.drawer_button);
		toggleButton.setOnClickListener(drawerListener);

		//Side navigation bar

		bookInnerLayout = (RelativeLayout) findViewById(R.id.book_inner_layout);
		RelativeLayout bookCylcinderRl = (RelativeLayout) findViewById(R.id.book_cyclinder_rl);
		bookCylcinderRl.setOnClickListener(bookToggleListener);
		RelativeLayout bookInnerFirstRl = (RelativeLayout) findViewById(R.id.book_inner_first_rl);

		RelativeLayout changeDistributorRl = (RelativeLayout) findViewById(R.id.change_distributor_rl);
		changeDistributorRl.setOnClickListener(changeToggleListener);
		changeDistributorInnerLayout = (RelativeLayout) findViewById(R.id.change_distributor_inner_layout);

		RelativeLayout dbcRl = (RelativeLayout) findViewById(R.id.dbc_rl);
		dbcRl.setOnClickListener(dbcToggleListener);
		dbcInnerLayout = (RelativeLayout) findViewById(R.id.dbc_inner_layout);

		RelativeLayout surrenderRl = (RelativeLayout) findViewById(R.id.surrender_rl);
		surrenderRl.setOnClickListener(surrenderToggleListener);
		surrenderInnerLayout = (RelativeLayout) findViewById(R.id.surrender_inner_layout);

		RelativeLayout preferRl = (RelativeLayout) findViewById(R.id.prefer_rl);

		preferRl.setOnClickListener(preferToggleListener);
		preferInnerLayout = (RelativeLayout) findViewById(R.id.prefer_inner_layout);

		RelativeLayout mechanicRl = (RelativeLayout) findViewById(R.id.mechanic_rl);

		mechanicRl.setOnClickListener(mechanicToggleListener);
		mechanicInnerLayout = (RelativeLayout) findViewById(R.id.mechanic_inner_layout);



		RelativeLayout profileRl = (RelativeLayout) findViewById(R.id.profile_rl);
		profileRl.setOnClickListener(profileToggleListener);
		profileInnerLayout = (RelativeLayout) findViewById(R.id.profile_inner_layout);
		logoutLayout = (RelativeLayout) findViewById(R.id.logout_rl);
		logoutLayout.setOnClickListener(logoutListener);
		bookArrow = (ImageView) findViewById(R.id.down_arrow_book);
		changeArrow = (ImageView) findViewById(R.id.down_arrow_change);
		dbcArrow = (ImageView) findViewById(R.id.down_arrow_dbc);
		mechanicArrow = (ImageView) findViewById(R.id.down_arrow_mech);
		preferArrow = (ImageView) findViewById(R.id.down_arrow_prefer);
		profileArrow = (ImageView) findViewById(R.id.down_arrow_profile);
		surrenderArrow = (ImageView) findViewById(R.id.down_arrow_surender);
		homeLayout = (RelativeLayout) findViewById(R.id.home_rl);
		homeLayout.setOnClickListener(homeListener);

		// Highlights this screen's own entry in the side menu.
		changeDistributorRl.setBackgroundResource(R.color.blue_hover);
		ImageView icon = (ImageView) findViewById(R.id.change_distributor_icon);
		icon.setBackgroundResource(R.drawable.change_distributor_hov);
		TextView title = (TextView) findViewById(R.id.change_distributor_tv);
		title.setTextColor(Color.WHITE);
		bookInnerFirstRl.setOnClickListener(bookFirstListener);
		RelativeLayout bookInnerSecondRl = (RelativeLayout) findViewById(R.id.book_inner_second_rl);
		bookInnerSecondRl.setOnClickListener(bookSecondListener);
		RelativeLayout bookInnerThirdRl = (RelativeLayout) findViewById(R.id.book_inner_third_rl);
		bookInnerThirdRl.setOnClickListener(bookThirdListener);


		// dbc 

		RelativeLayout dbcInnerFirstRl = (RelativeLayout) findViewById(R.id.dbc_inner_first_rl);
		dbcInnerFirstRl.setOnClickListener(dbcFirstListener);

		//surrender
		RelativeLayout surrenderInnerFirstRl = (RelativeLayout) findViewById(R.id.surrender_inner_first_rl);
		surrenderInnerFirstRl.setOnClickListener(surrenderFirstListener);

		//mechanic

		RelativeLayout mechanicInnerFirstRl = (RelativeLayout) findViewById(R.id.mechanic_inner_first_rl);
		mechanicInnerFirstRl.setOnClickListener(mechanicFirstListener);
		RelativeLayout mechanicInnnerSecondRl = (RelativeLayout) findViewById(R.id.mechanic_inner_second_rl);
		mechanicInnnerSecondRl.setOnClickListener(mechanicSecondListener);


		//profile
		RelativeLayout profileFirstRl = (RelativeLayout) findViewById(R.id.profile_inner_first_rl);
		profileFirstRl.setOnClickListener(profileFirstListener);
		RelativeLayout surrenderInnerSecondRl = (RelativeLayout) findViewById(R.id.surrender_inner_second_rl);
		surrenderInnerSecondRl.setOnClickListener(surrenderSecondListener);
		RelativeLayout mechanicInnerThirdRl = (RelativeLayout) findViewById(R.id.mechanic_inner_third_rl);
		mechanicInnerThirdRl.setOnClickListener(mechanicThirdListener);
		// Profile
		RelativeLayout profileInnerSecondRl = (RelativeLayout) findViewById(R.id.profile_inner_second_rl);
		profileInnerSecondRl.setOnClickListener(profileSecondListener);
		RelativeLayout profileInnerThirdRl = (RelativeLayout) findViewById(R.id.profile_inner_third_rl);
		profileInnerThirdRl.setOnClickListener(profileThirdListener);


		//change distributor

		RelativeLayout changeDistributorInnerFirstRl = (RelativeLayout) findViewById(R.id.change_distributor_inner_first_rl);
		changeDistributorInnerFirstRl.setOnClickListener(changeFirstListener);
		RelativeLayout changeDistributorInnerSecondRl = (RelativeLayout) findViewById(R.id.change_distributor_inner_second_rl);
		changeDistributorInnerSecondRl.setOnClickListener(changeSecondListener);




		RelativeLayout preferInnerFirstRl = (RelativeLayout) findViewById(R.id.prefer_inner_first_rl);
		preferInnerFirstRl.setOnClickListener(preferFirstListener);
		RelativeLayout preferInnerSecondRl = (RelativeLayout) findViewById(R.id.prefer_inner_second_rl);
		preferInnerSecondRl.setOnClickListener(preferSecondListener);

		RelativeLayout contactRl= (RelativeLayout)findViewById(R.id.contact_rl);
		contactRl.setOnClickListener(contactListener);
		
		RelativeLayout dbcInnerSecondRl = (RelativeLayout) findViewById(R.id.dbc_inner_second_rl);
		dbcInnerSecondRl.setOnClickListener(dbcSecondListener);

		RelativeLayout preferInnerThirdRl = (RelativeLayout) findViewById(R.id.prefer_inner_third_rl);
		preferInnerThirdRl.setOnClickListener(preferThirdListener);

		RelativeLayout bankSeedRl = (RelativeLayout) findViewById(R.id.bank_seed_rl);
		bankSeedRl.setOnClickListener(bankSeedListener);
		
		RelativeLayout aadharSeedRl = (RelativeLayout) findViewById(R.id.aadhar_seed_rl);
		aadharSeedRl.setOnClickListener(aadharSeedListener);

		// Loads consumer details and the distributor list once per activity creation. Each run
		// appends to the lists and adapter, which are not cleared here.
		new DistributorTask(0).execute();
	}

	
	/**
	 * showDialog calls this only the first time an id is shown; the returned dialog is then cached
	 * and shown again. So the distributor dialog keeps reading the shared adapter as it fills, and
	 * the date dialog's today values are captured once per activity.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {

		switch (id) {
		case distributorDialogId:
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ChangeDistributor.this)
			.setTitle("Select Distributor").setSingleChoiceItems(
					distributorAdapter, -1,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							if (debugMode) {
								Log.i("select", "dist name"+distributorAdapter.getItem(which));
							}
							// An empty company id, or id 1, hides the date wrapper, so
							// validateForm requires a mobile number. Any other id shows the dates
							// and requires all three instead; for example, a row whose CompanyId
							// is 2 shows the date fields.
							if (companyIds.get(which).isEmpty() || Integer.parseInt(companyIds.get(which)) == 1) {
								dateLayout.setVisibility(View.GONE);
								
							} else {
								dateLayout.setVisibility(View.VISIBLE);
							}
							distributorView.setText(distributorAdapter
									.getItem(which));
							// Index which is valid in both lists because parseResponse adds to the
							// adapter and both lists together for every dealer.
							selectedDistributorId = distributorIds.get(which);
							selectedCompanyId = companyIds.get(which);
							dialog.dismiss();
						}
					});

			AlertDialog alertDialog = alertDialogBuilder.create();
			return alertDialog;
		case dateDialogId:
			calendar = Calendar.getInstance();
			pickedYear = calendar.get(Calendar.YEAR);
			pickedMonth = calendar.get(Calendar.MONTH);
			pickedDay = calendar.get(Calendar.DAY_OF_MONTH);
			// The picker opens on today. Earlier picks are not blocked in the picker;
			// dateSetListener rejects them.
			DatePickerDialog dialog = new DatePickerDialog(ChangeDistributor.this, dateSetListener, pickedYear, pickedMonth,
					pickedDay);
			return dialog;
		case reasonDialogId:
			AlertDialog.Builder reasonDialogBuilder =new AlertDialog.Builder(ChangeDistributor.this)
			.setTitle("Select Reason").setSingleChoiceItems(
					reasonAdapter, -1,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							reasonView.setText(reasonAdapter
									.getItem(which));
							dialog.dismiss();
						}
					});
			AlertDialog reasonDialog = reasonDialogBuilder.create();
			return reasonDialog;

		}
		return null;
	}	

	View.OnClickListener bankSeedListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(context, BankSeeding.class);
			context.startActivity(intent);
		}
	};

	View.OnClickListener aadharSeedListener = new View.OnClickListener() {
		public void onClick(View v) {
			  
		}
	};
	
	/**
	 * Opens PTD with the extra mode=1, unlike preferFirstListener, which opens it with no extra.
	 */
	View.OnClickListener preferThirdListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(context, PTD.class);
			intent.putExtra("mode", 1);
			startActivity(intent);
		}
	};
	
	View.OnClickListener dbcSecondListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(context, CancelDBCRequest.class);
			startActivity(intent);
		}
	};
	
	View.OnClickListener contactListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent contactIntent = new Intent(context, Contact.class);
			startActivity(contactIntent);
		}
	};
	
	View.OnClickListener dbcFirstListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(context, DBCBooking.class);
			startActivity(intent);
		}
	};
	
	View.OnClickListener surrenderFirstListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(context, Surrender.class);
			startActivity(intent);
		}
	};
	/**
	 * Starts a fresh copy of this same screen on top of the current one.
	 */
	View.OnClickListener changeFirstListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(context, ChangeDistributor.class);
			startActivity(intent);
		}
	};
	View.OnClickListener preferFirstListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(context, PTD.class);
			startActivity(intent);
		}
	};
	
	View.OnClickListener preferSecondListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(context, PTDcancel.class);
			startActivity(intent);
		}
	};
	
	View.OnClickListener changeSecondListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(context, CancelChangeDistributor.class);
			startActivity(intent);
		}
	};
	
	View.OnClickListener profileThirdListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(context, ChangePassword.class);
			startActivity(intent);
		}
	};
	
	View.OnClickListener profileSecondListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(context, ChangeUsername.class);
			startActivity(intent);
		}
	};
	
	View.OnClickListener surrenderSecondListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(context, CancelSurrenderConnection.class);
			startActivity(intent);
		}
	};
	
	View.OnClickListener mechanicThirdListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(context, CancelHotplateRequest.class);
			startActivity(intent);
		}
	};
	
	View.OnClickListener profileFirstListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(context, profile.class);
			startActivity(intent);
		}
	};

	/**
	 * Sets the static home.serviceType before opening LpgRefill; bookFirstListener opens the same
	 * screen with "lpg" instead.
	 */
	View.OnClickListener mechanicFirstListener = new View.OnClickListener() {
		public void onClick(View v) {
			home.serviceType  = "hotplate";
			Intent intent = new Intent(context, LpgRefill.class);
			startActivity(intent);
		}
	};
	

	View.OnClickListener bookThirdListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(context, CancelBooking.class);
			startActivity(intent);
		}
	};
	

	View.OnClickListener mechanicSecondListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(context, HotplateHistory.class);
			startActivity(intent);
		}
	};


	View.OnClickListener homeListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent homeIntent = new Intent(context, home.class);
			startActivity(homeIntent);
		}
	};

	View.OnClickListener bookFirstListener = new View.OnClickListener() {
		public void onClick(View v) {
			home.serviceType  = "lpg";
			if (debugMode) {
				Log.i("in", "new book listner");
			}
			Intent intent = new Intent(context, LpgRefill.class);
			startActivity(intent);
		}
	};

	View.OnClickListener bookSecondListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(context, RefillHistory.class);
			startActivity(intent);
		}
	};

	/**
	 * Each section toggle below follows this pattern: a GONE inner layout is shown with an up
	 * arrow, and anything else is hidden with a down arrow. The arrow keeps matching the section
	 * only because both are changed in the same branch.
	 */
	View.OnClickListener bookToggleListener = new View.OnClickListener() {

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


	View.OnClickListener profileToggleListener = new View.OnClickListener() {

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

	View.OnClickListener changeToggleListener = new View.OnClickListener() {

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

	View.OnClickListener dbcToggleListener = new View.OnClickListener() {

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

	View.OnClickListener surrenderToggleListener = new View.OnClickListener() {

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

	View.OnClickListener preferToggleListener = new View.OnClickListener() {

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


	View.OnClickListener mechanicToggleListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mechanicInnerLayout.getVisibility() == View.GONE) {
				mechanicInnerLayout.setVisibility(View.VISIBLE);
				mechanicArrow.setBackgroundResource(R.drawable.arrowup);;
			} else {
				mechanicInnerLayout.setVisibility(View.GONE);
				mechanicArrow.setBackgroundResource(R.drawable.arrowdown);
			}
		}
	};

	/**
	 * Clears consumer and distributor values in memory and in MyPref, then opens the login screen
	 * and finishes this one. Storing null through the editor removes a key, so onCreate's
	 * getString calls fall back to empty strings afterwards. commit writes synchronously, so the
	 * values are gone before the login screen starts.
	 */
	View.OnClickListener logoutListener = new View.OnClickListener() {
		public void onClick(View v) {
			SharedPreferences.Editor editor = context.getSharedPreferences(
					"MyPref", Context.MODE_PRIVATE).edit();
			LoginActivity.consumerAddress = "";
			LoginActivity.consumerContactType = "";
			LoginActivity.consumerEmail = "";
			LoginActivity.consumerName = "";
			LoginActivity.consumerNumber = "";
			LoginActivity.consumerPhone1 = "";
			LoginActivity.consumerPhone2 = "";
			LoginActivity.distributorAddress = "";
			LoginActivity.distributorName = "";
			LoginActivity.distributorContact = "";
			LoginActivity.distributorEmail = "";
			LoginActivity.distributorName = "";
			editor.putBoolean("logout", true);
			editor.putString("consumer_name", null);
			editor.putString("consumer_no", null);         
			editor.putString("consumer_add", null);
			editor.putString("consumer_email", null);
			editor.putString("consumer_contact", null);
			editor.putString("consumer_phone1", null);
			editor.putString("consumer_phone2", null);
			editor.putString("dist_name", null);
			editor.putString("dist_add", null);
			editor.putString("dist_email", null);
			editor.putString("dist_contact", null);
			editor.putString("dist_city", null);
			editor.putBoolean("logout", true);
			editor.putString("userid", null);
			editor.putString("androidid", null);
			editor.putString("hashkey", null);
			editor.commit();
			Intent loginIntent = new Intent(context, LoginActivity.class);
			// CLEAR_TOP brings an existing login activity in the task to the top and removes the
			// activities above it.
			loginIntent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(loginIntent);
			finish();
		}
	};

	/**
	 * Validation runs first and shows its own toast. Connectivity is checked only for valid input,
	 * and confirmChange then asks before anything is sent.
	 */
	View.OnClickListener submitListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (validateForm()) {
				if (networkChecker.isConnected()) {
					confirmChange();
				} else {
					Toast.makeText(context, R.string.connection_error_message, Toast.LENGTH_LONG).show();
				}
			}
		}
	};

	View.OnClickListener reasonPickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showDialog(reasonDialogId);
		}
	};
	/**
	 * The three date fields share one dialog; dateTarget is set first so onDateSet knows which
	 * field to fill.
	 */
	View.OnClickListener firstDatePickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dateTarget = 0;
			showDialog(dateDialogId);
		}
	};
	View.OnClickListener secondDatePickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dateTarget = 1;
			showDialog(dateDialogId);
		}
	};
	View.OnClickListener thirdDatePickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dateTarget = 2;
			showDialog(dateDialogId);
		}
	};
	/**
	 * Accepts a date only if it is not before the today values stored when the dialog was built,
	 * comparing year, then month, then day. Example with pickedYear Y, pickedMonth 5, pickedDay
	 * 10: year Y, month 5, day 9 fails the day test. Year Y, month 6, day 1 passes because the
	 * month differs, and year Y+1 passes with any month and day.
	 */
	DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int month,
				int day) {
			if (debugMode) {
				Log.i("current", "year"+pickedYear+" month"+pickedMonth +"day is"+pickedDay);
			}
			if (debugMode) {
				Log.i("getted","year"+ year+"moth"+month+"day is"+day);
			}
			if (year >= pickedYear && (month >= pickedMonth || year != pickedYear) &&
					(day >= pickedDay || year != pickedYear || month != pickedMonth)) {
				switch(dateTarget) {
				case 0:
					// Written as day-month-year without zero padding. The month arrives
					// zero-based, so month index 5 and day 9 give text starting 9-6-.
					firstDateView.setText(day+"-"+(month+1)+"-"+year);
					break;
				case 1:
					secondDateView.setText(day+"-"+(month+1)+"-"+year);
					break;
				case 2:
					thirdDateView.setText(day+"-"+(month+1)+"-"+year);
					break;
				}
			} else {
				Toast.makeText(context, "Can not select previous date", Toast.LENGTH_SHORT).show();
				dateTarget = 0;
			}
		}

	};

	View.OnClickListener distributorPickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showDialog(distributorDialogId);
		}
	};

	View.OnClickListener drawerListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Hides the keyboard before toggling the menu, using the remark box's window token,
			// which belongs to this activity's window.
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(remarkEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			sideMenu.toggleMenu();
		}
	};


	/**
	 * Runs one POST to the change-distributor URL off the main thread. Mode 0 loads consumer
	 * details and the available distributors; any other mode sends the form for saving, though
	 * parseResponse reads a reply only for modes 0 and 1. Results are held in this task's fields
	 * and applied in onPostExecute, which closes the activity's progress dialog and enables submit
	 * again.
	 */
	class DistributorTask extends AsyncTask<Void, Integer, Void> {
		String consumerName;
		String consumerNumber;
		String currentDistributor;
		String response;
		String status;
		String message;
		int mode = 0;
		/**
		 * Set when the reply parses but has no PortabilityInfo element.
		 */
		boolean noData = false;
		public DistributorTask(int mode) {
			this.mode = mode;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is stored in the activity field so onPostExecute can close it. Submit
			// stays disabled meanwhile, so the button cannot start a second request.
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("Loading Data...");
			progressDialog.show();
			submitButton.setEnabled(false);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			String distributorUrl = preferences.getString("change_distributor", null);
			// Both this list and the header list hold alternating name and value entries, for
			// example access_token followed by its encoded value.
			ArrayList<String> paramList = new ArrayList<String>();
			paramList.add("access_token");
			paramList.add(ApiClient.encodeBase64(ApiClient.apiKey));
			ApiClient client = new ApiClient(context);
			ArrayList<String> headerList = new ArrayList<String>();
			headerList.add("token");
			headerList.add(preferences.getString("userid", ""));
			headerList.add("deviceID");
			// The device header is this device's Android id, read fresh here rather than taken
			// from the androidid value restored in onCreate.
			headerList.add(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
			// The save request adds the form values as parameter pairs. The values are those
			// last stored by validateForm.
			if (mode != 0) {
				paramList.add("lstDist");
				paramList.add(selectedDistributorId);
				paramList.add("lstReason");
				paramList.add(selectedReason);
				paramList.add("Suggestion");
				paramList.add(remarkText);
				paramList.add("hcompany_id");
				paramList.add(selectedCompanyId);
				paramList.add("date");
				paramList.add(firstDate);
				paramList.add("sec_date");
				paramList.add(secondDate);
				paramList.add("thrd_date");
				paramList.add(thirdDate);
				paramList.add("txtMobile");
				paramList.add(mobileNumber);
				paramList.add("mode");
				paramList.add("Save");
			}
			// A null or empty response skips parsing and leaves status and message null;
			// onPostExecute treats that case as invalid access.
			response = client.postRequest(distributorUrl, paramList, headerList, ChangeDistributor.this);
			if (response != null && response.length() > 0) {
				parseResponse(response);
			}
			return null;
		}
		/**
		 * Parses the XML reply into this task's fields, using the first PortabilityInfo element as
		 * the root; without one, noData is set. Parser and IO errors are only printed, leaving the
		 * fields unset. In load mode, status then stays null and onPostExecute hides the form just
		 * as it does for a failed status.
		 */
		void parseResponse(String response) {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Refuse document type declarations so no external entities are resolved
			try {
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				dbf.setExpandEntityReferences(false);
			}
			Element element = null;
			Document doc = null;
			try {
				DocumentBuilder db = dbf.newDocumentBuilder();
				InputSource is = new InputSource();
				is.setCharacterStream(new StringReader(response));
				doc = db.parse(is);
				doc.getDocumentElement().normalize();
				NodeList nodeList = doc.getElementsByTagName("PortabilityInfo");
				if (nodeList != null && nodeList.getLength() > 0) {
					Element nodeElement = null;
					element = (Element) nodeList.item(0);
					
					// Load mode stops early on any status other than true (case ignored) and keeps
					// only Message for the error view.
					if (mode == 0) {
						NodeList dataNodList = element.getElementsByTagName("Status");
						Element statusElement = (Element)dataNodList.item(0);
						status = ApiClient.nodeText(statusElement.getChildNodes().item(0));
						if (status == null || status.isEmpty() || !status.equalsIgnoreCase("true")) {
							nodeList = element.getElementsByTagName("Message");
							nodeElement = (Element) nodeList.item(0);
							nodeList = nodeElement.getChildNodes();
							message = ApiClient.nodeText(nodeList.item(0));
							return;
						}
						nodeList = element.getElementsByTagName("ConsumerName");
						nodeElement = (Element) nodeList.item(0);
						nodeList = nodeElement.getChildNodes();
						consumerName = ApiClient.nodeText(nodeList.item(0));
						nodeList = element.getElementsByTagName("ConsumerNumber");
						nodeElement = (Element) nodeList.item(0);
						nodeList = nodeElement.getChildNodes();
						consumerNumber = ApiClient.nodeText(nodeList.item(0));
						nodeList = element.getElementsByTagName("CurrentDistributor");
						nodeElement = (Element) nodeList.item(0);
						nodeList = nodeElement.getChildNodes();
						currentDistributor = ApiClient.nodeText(nodeList.item(0));
						nodeList = element.getElementsByTagName("AvailableDistributors");
						NodeList dealerNodeList = ((Element)nodeList.item(0)).getChildNodes();
						if (debugMode) {
							Log.i("lenght", "is"+nodeList.getLength());
						}
						// Every element child of AvailableDistributors must contain DealerId,
						// CompanyId and DealerName. Text between them is skipped.
						for (int i = 0; i < dealerNodeList.getLength(); i++) {
							if (dealerNodeList.item(i).getNodeType() != Node.ELEMENT_NODE)
								continue;
							Element dealerElement = (Element)dealerNodeList.item(i);
							nodeElement= (Element)dealerElement.getElementsByTagName("DealerId").item(0);
							nodeList = nodeElement.getChildNodes();
							distributorIds.add(ApiClient.nodeText(nodeList.item(0)));
							Element companyIdElement= (Element)dealerElement.getElementsByTagName("CompanyId").item(0);
							NodeList companyNodeList = companyIdElement.getChildNodes();
							String companyId = ApiClient.nodeText(companyNodeList.item(0));
							companyIds.add(companyId);
							nodeElement= (Element)dealerElement.getElementsByTagName("DealerName").item(0);
							nodeList = nodeElement.getChildNodes();
							String companyName = "";
							// Maps company id 1, 2 or 3 to a fixed label appended after the dealer
							// name. Any other id leaves the label empty, so the row ends in a bare
							// " - ".
							if (companyId.equals("1")) {
								companyName = "IOCL";
							} else if(companyId.equals("2")) {
								companyName = "BPCL";
							}else if(companyId.equals("3")) {
								companyName = "HPCL";
							}

							// The adapter row is added in the same iteration as the two id
							// entries, keeping all three indexes aligned.
							distributorAdapter.add(ApiClient.nodeText(nodeList.item(0))+" - "+companyName);
							if (debugMode) {
								Log.i("adding", "name"+ApiClient.nodeText(nodeList.item(0))+" - "+companyName);
							}
						}
					} else if(mode == 1) {


						// Save mode reads Status and Message, but onPostExecute decides from
						// Message alone.
						NodeList dataNodList = element.getElementsByTagName("Status");
						Element statusElement = (Element)dataNodList.item(0);
						status = ApiClient.nodeText(statusElement.getChildNodes().item(0));
						nodeList = element.getElementsByTagName("Message");
						nodeElement = (Element) nodeList.item(0);
						nodeList = nodeElement.getChildNodes();
						message = ApiClient.nodeText(nodeList.item(0));
					
					}
					
				} else {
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
		/**
		 * Checks run in a fixed order: the static ApiClient.hasError flag, then noData, then an
		 * empty reply, and only then the parsed status or message. In load mode an error also
		 * hides the submit button.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			submitButton.setEnabled(true);
			remarkEditText.clearFocus();
			if (ApiClient.hasError) {
				if (mode == 0) {
					submitButton.setVisibility(Button.GONE);
				}
				Toast.makeText(context, R.string.unexpected_string, Toast.LENGTH_SHORT).show();
			} else if (noData) {
				Toast.makeText(context, R.string.maintaince_message, Toast.LENGTH_SHORT).show();
			} else {
				if (response == null || response.length() <= 0) {
					// Posting to the main looper defers the dialog to the next pass of the message
					// loop. Choosing Yes sends the user to the login screen with the same message.
					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable()
					{
						public void run()
						{

							new android.support.v7.app.AlertDialog.Builder(ChangeDistributor.this, R.style.AppTheme_Dialog)
							.setIcon(R.drawable.app_logo)
							.setTitle("Invalid Access")
							.setMessage("Invalid access! Please login again")
							.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									LoginLauncher.openLoginScreen(ChangeDistributor.this, "Invalid access! Please login again");
								}
							}).show();
						}
					});
				
				} else {
					if (mode == 0) {
						// A failed load hides the whole form and shows the server message in its
						// place, so there is nothing left to submit.
						if (status == null || status.isEmpty() || !status.equalsIgnoreCase("true")) {
							Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
							outerLayout.setVisibility(android.widget.LinearLayout.GONE);
							errorMessageView.setVisibility(android.widget.TextView.VISIBLE);
							errorMessageView.setText(message);
							return;
						}

						nameView.setText(consumerName);
						consumerView.setText(consumerNumber);
						currentDistributorView.setText(currentDistributor);
					} else {
						// For a save, a non-empty Message is shown and the home screen is opened.
						// An empty one leaves the user on the form with submit enabled again.
						if (message != null && message.length() > 0) {
							Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
							Intent homeIntent = new Intent(context, home.class);
							startActivity(homeIntent);
						}
					}
				}
			}
		}
	}
	/**
	 * Back finishes this screen and opens home rather than returning to the previous activity. The
	 * method returns false for every key without calling the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
			Intent i = new Intent(context,home.class);
			startActivity(i);
		}

		return false;
	}
}
