/*
 * Shows the user's current preferred-time delivery request and lets them cancel it, inside a
 * screen that also carries the app's side navigation menu. onCreate restores the login details
 * from shared preferences into LoginActivity's static fields, wires every menu row and then starts
 * a PtdCancelTask in view mode. The view response fills the detail fields and, when the request
 * can be cancelled, stores a deactivation key and reveals the reason box and submit button.
 * Submitting asks for confirmation and then runs a second PtdCancelTask in cancel mode that sends
 * that key and the typed reason, so a cancel can only follow a successful view.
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
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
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

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Most fields hold views looked up in onCreate; the listeners below assume onCreate has already
 * run, because they read those fields directly.
 */
public class PTDcancel extends Activity {

	/**
	 * Drawer attached in onCreate; the drawer button toggles it open and closed.
	 */
	private MenuDrawer sideMenu;
	Button submitButton;
    /**
     * Trimmed text of the reason box, set by submitListner and read on the background thread when
     * a cancel-mode task builds its request.
     */
    String reason;
	Context context;
	SharedPreferences pref;
	ProgressDialog pd;
	RelativeLayout bookInnerLayout, profileLayout, mechanicLayout,
			dbcInnerLayout, surrenderLayout,changeDistributorLayout, preferLayout, logoutLayout, homeLayout;
	ImageView arrowBook, arrowProfile, arrowMechanic,changeArrow ,arrowDbc, arrowSurrender, arrowPrefer;
	NetworkChecker connectionChecker;
	/**
	 * Stays null until a view-mode response says the request is cancellable; a cancel-mode task
	 * sends whatever value it holds at that point.
	 */
	String deactivationKey = null;
	RelativeLayout ptdCancelWrapper;
	TextView consumerId, refNo, preferdate, preferTime, tvApplyDate, tvStatus,
			elseMessage;
	EditText reasonInput;
	/**
	 * Gates the debug Log calls; it is always false here, so those calls never run.
	 */
	boolean isLog = false;
	/**
	 * Menu row handlers that simply open another screen follow, each building an explicit Intent
	 * from the stored activity context.
	 */
	View.OnClickListener BankOnClickListner = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent;
			intent = new Intent(PTDcancel.this.context, BankSeeding.class);
			PTDcancel.this.context.startActivity(intent);
		}
	};
	View.OnClickListener AadharOnClickListner = new View.OnClickListener() {
		public void onClick(View v) {
			// no action for this entry
		}
	};
	/**
	 * Opens the PTD screen with a "mode" extra of 1, unlike preferOpenListner, which opens PTD
	 * with no extra.
	 */
	View.OnClickListener preferTimeListner = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent;
			intent = new Intent(PTDcancel.this.context, PTD.class);
			intent.putExtra("mode", 1);
			startActivity(intent);
		}
	};
	View.OnClickListener cancelDbcListner = new View.OnClickListener() {
		public void onClick(View v) {

			Intent intent;
			intent = new Intent(PTDcancel.this.context,
					com.dranerio.CancelDBCRequest.class);
			startActivity(intent);

		}
	};
	View.OnClickListener dbcListner = new View.OnClickListener() {
		public void onClick(View v) {

			Intent intent;
			intent = new Intent(PTDcancel.this.context,
					com.dranerio.DBCBooking.class);
			startActivity(intent);

		}
	};
	View.OnClickListener surrendListner = new View.OnClickListener() {
		public void onClick(View v) {

			Intent intent;
			intent = new Intent(PTDcancel.this.context,
					com.dranerio.Surrender.class);
			startActivity(intent);

		}
	};
	View.OnClickListener changeDistributorListner = new View.OnClickListener() {
		public void onClick(View v) {

			Intent intent;
			intent = new Intent(PTDcancel.this.context,
					com.dranerio.ChangeDistributor.class);
			startActivity(intent);

		}
	};
	View.OnClickListener preferOpenListner = new View.OnClickListener() {
		public void onClick(View v) {

			Intent intent;
			intent = new Intent(PTDcancel.this.context,
					com.dranerio.PTD.class);
			startActivity(intent);

		}
	};
	/**
	 * Starts a new instance of this same screen on top of the current one, which loads the details
	 * again from the server.
	 */
	View.OnClickListener preferSelfListner = new View.OnClickListener() {
		public void onClick(View v) {

			Intent intent;
			intent = new Intent(PTDcancel.this.context,
					com.dranerio.PTDcancel.class);
			startActivity(intent);

		}
	};
	View.OnClickListener cancelChangeDistributorListner = new View.OnClickListener() {
		public void onClick(View v) {

			Intent intent;
			intent = new Intent(PTDcancel.this.context,
					com.dranerio.CancelChangeDistributor.class);
			startActivity(intent);

		}
	};
	View.OnClickListener changePasswordListner = new View.OnClickListener() {
		public void onClick(View v) {

			Intent intent;
			intent = new Intent(PTDcancel.this.context,
					com.dranerio.ChangePassword.class);
			startActivity(intent);

		}
	};
	View.OnClickListener changeUsernameListner = new View.OnClickListener() {
		public void onClick(View v) {

			Intent intent;
			intent = new Intent(PTDcancel.this.context,
					com.dranerio.ChangeUsername.class);
			startActivity(intent);

		}
	};
	View.OnClickListener cancelSurrenderConnectionListner = new View.OnClickListener() {
		public void onClick(View v) {

			Intent intent;
			intent = new Intent(PTDcancel.this.context,
					com.dranerio.CancelSurrenderConnection.class);
			startActivity(intent);

		}
	}; 
	View.OnClickListener cancelHotplateListner = new View.OnClickListener() {
		public void onClick(View v) {

			Intent intent;
			intent = new Intent(PTDcancel.this.context,
					com.dranerio.CancelHotplateRequest.class);
			startActivity(intent);

		}
	};
	View.OnClickListener profileListner = new View.OnClickListener() {
		public void onClick(View v) {

			Intent intent;
			intent = new Intent(PTDcancel.this.context,
					com.dranerio.profile.class);
			startActivity(intent);

		}
	};
	/**
	 * Sets the shared static home.serviceType before opening LpgRefill, so the same refill screen
	 * serves the hotplate flow; newBookListner sets "lpg" for the cylinder flow.
	 */
	View.OnClickListener hotplateListner = new View.OnClickListener() {
		public void onClick(View v) {

			home.serviceType = "hotplate";
			Intent intent;
			intent = new Intent(PTDcancel.this.context, LpgRefill.class);
			startActivity(intent);

		}
	};
	View.OnClickListener cancelbook = new View.OnClickListener() {
		public void onClick(View v) {

			Intent intent;
			intent = new Intent(PTDcancel.this.context,
					com.dranerio.CancelBooking.class);
			startActivity(intent);

		}
	};
	View.OnClickListener hotplateHistoryListner = new View.OnClickListener() {
		public void onClick(View v) {

			Intent intent;
			intent = new Intent(PTDcancel.this.context,
					com.dranerio.HotplateHistory.class);
			startActivity(intent);

		}
	};
	View.OnClickListener homeListner = new View.OnClickListener() {
		public void onClick(View v) {

			Intent intent;
			intent = new Intent(PTDcancel.this.context,
					com.dranerio.home.class);
			startActivity(intent);

		}
	};
	View.OnClickListener newBookListner = new View.OnClickListener() {
		public void onClick(View v) {

			home.serviceType = "lpg";
			if (isLog) {

				Log.i("in", "new book listner");
			}
			Intent intent;
			intent = new Intent(PTDcancel.this.context, LpgRefill.class);
			startActivity(intent);
		}
	};
	View.OnClickListener refillHistoryListner = new View.OnClickListener() {
		public void onClick(View v) {

			Intent intent;
			intent = new Intent(PTDcancel.this.context, RefillHistory.class);
			startActivity(intent);

		}
	};
	/**
	 * Each toggle listener below expands or collapses one menu group: GONE becomes VISIBLE with
	 * the up arrow, and any other state becomes GONE with the down arrow.
	 */
	View.OnClickListener bookToggleListner = new View.OnClickListener() {
		public void onClick(View v) {
			if (bookInnerLayout.getVisibility() == View.GONE) {
				bookInnerLayout.setVisibility(View.VISIBLE);
				arrowBook.setBackgroundResource(R.drawable.arrowup);

			} else {
				bookInnerLayout.setVisibility(View.GONE);
				arrowBook.setBackgroundResource(R.drawable.arrowdown);
			}

		}
	};
	View.OnClickListener profileToggleListner = new View.OnClickListener() {
		public void onClick(View v) {
			if (profileLayout.getVisibility() == View.GONE) {
				profileLayout.setVisibility(View.VISIBLE);
				arrowProfile.setBackgroundResource(R.drawable.arrowup);
			} else {
				profileLayout.setVisibility(View.GONE);
				arrowProfile.setBackgroundResource(R.drawable.arrowdown);
			}

		}
	};

	View.OnClickListener changeDistributorToggleListner = new View.OnClickListener() {
		public void onClick(View v) {
			if (changeDistributorLayout.getVisibility() == View.GONE) {
				changeDistributorLayout.setVisibility(View.VISIBLE);
				changeArrow.setBackgroundResource(R.drawable.arrowup);
			} else {
				changeDistributorLayout.setVisibility(View.GONE);
				changeArrow.setBackgroundResource(R.drawable.arrowdown);
			}

		}
	};
	View.OnClickListener dbcToggleListner = new View.OnClickListener() {
		public void onClick(View v) {
			if (dbcInnerLayout.getVisibility() == View.GONE) {
				dbcInnerLayout.setVisibility(View.VISIBLE);
				arrowDbc.setBackgroundResource(R.drawable.arrowup);
			} else {
				dbcInnerLayout.setVisibility(View.GONE);
				arrowDbc.setBackgroundResource(R.drawable.arrowdown);
			}

		}
	};
	View.OnClickListener surrenderToggleListner = new View.OnClickListener() {
		public void onClick(View v) {
			if (surrenderLayout.getVisibility() == View.GONE) {
				surrenderLayout.setVisibility(View.VISIBLE);
				arrowSurrender.setBackgroundResource(R.drawable.arrowup);
			} else {
				surrenderLayout.setVisibility(View.GONE);
				arrowSurrender.setBackgroundResource(R.drawable.arrowdown);
			}

		}
	};
	View.OnClickListener preferToggleListner = new View.OnClickListener() {
		public void onClick(View v) {
			if (preferLayout.getVisibility() == View.GONE) {
				preferLayout.setVisibility(View.VISIBLE);
				arrowPrefer.setBackgroundResource(R.drawable.arrowup);
			} else {
				preferLayout.setVisibility(View.GONE);
				arrowPrefer.setBackgroundResource(R.drawable.arrowdown);
			}

		}
	};
	View.OnClickListener mechanicToggleListner = new View.OnClickListener() {
		public void onClick(View v) {
			if (mechanicLayout.getVisibility() == View.GONE) {
				mechanicLayout.setVisibility(View.VISIBLE);
				arrowMechanic.setBackgroundResource(R.drawable.arrowup);
			} else {
				mechanicLayout.setVisibility(View.GONE);
				arrowMechanic.setBackgroundResource(R.drawable.arrowdown);
			}

		}
	};
	View.OnClickListener contactListner = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent;
			intent = new Intent(PTDcancel.this.context,
					com.dranerio.Contact.class);
			startActivity(intent);
		}

	};
	/**
	 * Clears the cached consumer and distributor details, both in LoginActivity's static fields
	 * and in the "MyPref" preferences, and sets the "logout" flag before returning to
	 * LoginActivity.
	 */
	View.OnClickListener logoutListner = new View.OnClickListener() {
		public void onClick(View v) {
			SharedPreferences.Editor prefsEditor = context
					.getSharedPreferences("MyPref", MODE_PRIVATE).edit();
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

			prefsEditor.putBoolean("logout", true);
			prefsEditor.putString("consumer_name", null);
			prefsEditor.putString("consumer_no", null);
			prefsEditor.putString("consumer_add", null);
			prefsEditor.putString("consumer_email", null);
			prefsEditor.putString("consumer_contact", null);
			prefsEditor.putString("consumer_phone1", null);
			prefsEditor.putString("consumer_phone2", null);
			prefsEditor.putString("dist_name", null);
			prefsEditor.putString("dist_add", null);
			prefsEditor.putString("dist_email", null);
			prefsEditor.putString("dist_contact", null);
			prefsEditor.putString("dist_city", null);
			prefsEditor.putBoolean("logout", true);
			prefsEditor.putString("userid", null);
			prefsEditor.putString("androidid", null);
			prefsEditor.putString("hashkey", null);
			// commit writes synchronously, so the cleared values are on disk before the login
			// screen starts and reads them.
			prefsEditor.commit();
			Intent intent;
			intent = new Intent(PTDcancel.this.context, LoginActivity.class);
			// CLEAR_TOP removes any activities above an existing LoginActivity in the task, and
			// finish closes this screen as well.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();

		}

	};

	/**
	 * Validates the reason and checks connectivity before any confirmation is shown; the cancel
	 * request itself is only sent from the dialog's OK button.
	 */
	View.OnClickListener submitListner = new View.OnClickListener() {
		public void onClick(View v) {

			reason = reasonInput.getText().toString().trim();
			// The reason box is visible only after a view response with ptdcanCancel equal to 1,
			// so this test also blocks submission when no deactivation key was received; a reason
			// made only of spaces is trimmed to empty and rejected.
			if (reasonInput.getVisibility() == View.VISIBLE
					&& (!reason.isEmpty() || !reason.equalsIgnoreCase(""))) {

				if (connectionChecker.isConnected()) {
					showConfirmDialog();
				} else {
					Toast.makeText(context, R.string.connection_error_message,
							Toast.LENGTH_SHORT).show();
					}

			} else {

				Toast.makeText(context, "Reason Field is mandatory",
						Toast.LENGTH_SHORT).show();
			}
		}
	};
	/**
	 * Hides the soft keyboard opened by the reason box before toggling the drawer, so it does not
	 * remain over the menu.
	 */
	View.OnClickListener drawerListner = new View.OnClickListener() {
		public void onClick(View v) {
			InputMethodManager imm = (InputMethodManager)getSystemService(
				    INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(reasonInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			sideMenu.toggleMenu();

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature has to be requested before any content view is set, and
		// setFeatureInt then loads the title bar layout after the content is set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.ptd_cancel);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title_bar);
		context = this;
		// MenuDrawer.attach wraps the activity, and the layout is handed to the drawer as its
		// content, so every later findViewById resolves against the views inside the drawer.
		sideMenu = MenuDrawer.attach(this);
		sideMenu.setContentView(R.layout.ptd_cancel);
		sideMenu.setMenuView(R.layout.side_navigation);
		context = this;
		// Copies the saved session values back into LoginActivity's static fields, so screens
		// opened from here see them even if those statics were lost; absent keys become empty
		// strings.
		pref = getSharedPreferences("MyPref", MODE_PRIVATE);
		LoginActivity.consumerAddress = pref.getString("consumer_add", "");
		LoginActivity.consumerContactType = pref.getString("consumer_contact", "");
		LoginActivity.consumerEmail = pref.getString("consumer_email", "");
		LoginActivity.consumerName = pref.getString("consumer_name", "");
		LoginActivity.consumerNumber = pref.getString("consumer_no", "");
		LoginActivity.consumerPhone1 = pref.getString("consumer_phone1", "");
		LoginActivity.consumerPhone2 = pref.getString("consumer_phone2", "");
		LoginActivity.distributorAddress = pref.getString("dist_add", "");
		LoginActivity.distributorName = pref.getString("dist_name", "");
		LoginActivity.distributorContact = pref.getString("dist_contact", "");
		LoginActivity.distributorEmail = pref.getString("dist_email", "");
		LoginActivity.distributorName = pref.getString("dist_name", "");
		LoginActivity.userId = pref.getString("userid", "");
		LoginActivity.androidId = pref.getString("androidid", "");
		LoginActivity.hashKey = pref.getString("hashkey", "");
		// Title bar text for this screen, taken from the custom title layout loaded above.
		TextView middleText = (TextView) findViewById(R.id.title_tv);
		middleText.setText("Prefer Time Delivery > View/Cancel");
		consumerId = (TextView) findViewById(R.id.cons_val);
		refNo = (TextView) findViewById(R.id.ref_no_val);
		preferdate = (TextView) findViewById(R.id.preffer_day_val);
		preferTime = (TextView) findViewById(R.id.preffer_time_val);
		tvApplyDate = (TextView) findViewById(R.id.apply_date_val);
		tvStatus = (TextView) findViewById(R.id.status_val);
		submitButton = (Button) findViewById(R.id.submit_button_ptd_cancel);
		submitButton.setOnClickListener(submitListner);
		ptdCancelWrapper = (RelativeLayout) findViewById(R.id.ptd_cancel_wrapper);
		elseMessage = (TextView) findViewById(R.id.else_message);
		reasonInput = (EditText) findViewById(R.id.ptd_reason);
		ImageView drawer = (ImageView) findViewById(R.id.drawer_button);
		drawer.setOnClickListener(drawerListner);
		bookInnerLayout = (RelativeLayout) findViewById(R.id.book_inner_layout);
		RelativeLayout bookOuterLayout = (RelativeLayout) findViewById(R.id.book_cyclinder_rl);
		bookOuterLayout.setOnClickListener(bookToggleListner);
		RelativeLayout newBook = (RelativeLayout) findViewById(R.id.book_inner_first_rl);
		RelativeLayout changeDistributorOuterLayout = (RelativeLayout) findViewById(R.id.change_distributor_rl);
		changeDistributorOuterLayout
				.setOnClickListener(changeDistributorToggleListner);
		changeDistributorLayout = (RelativeLayout) findViewById(R.id.change_distributor_inner_layout);
		RelativeLayout dbcOuterLayout = (RelativeLayout) findViewById(R.id.dbc_rl);
		dbcOuterLayout.setOnClickListener(dbcToggleListner);
		dbcInnerLayout = (RelativeLayout) findViewById(R.id.dbc_inner_layout);
		RelativeLayout surrenderOuterLayout = (RelativeLayout) findViewById(R.id.surrender_rl);
		surrenderOuterLayout.setOnClickListener(surrenderToggleListner);
		surrenderLayout = (RelativeLayout) findViewById(R.id.surrender_inner_layout);
		RelativeLayout preferOuterLayout = (RelativeLayout) findViewById(R.id.prefer_rl);
		preferOuterLayout.setOnClickListener(preferToggleListner);
		preferLayout = (RelativeLayout) findViewById(R.id.prefer_inner_layout);
		RelativeLayout mechanicOuterLayout = (RelativeLayout) findViewById(R.id.mechanic_rl);
		mechanicOuterLayout.setOnClickListener(mechanicToggleListner);
		mechanicLayout = (RelativeLayout) findViewById(R.id.mechanic_inner_layout);
		RelativeLayout profileOuterLayout = (RelativeLayout) findViewById(R.id.profile_rl);
		profileOuterLayout.setOnClickListener(profileToggleListner);
		profileLayout = (RelativeLayout) findViewById(R.id.profile_inner_layout);
		logoutLayout = (RelativeLayout) findViewById(R.id.logout_rl);
		logoutLayout.setOnClickListener(logoutListner);
		arrowBook = (ImageView) findViewById(R.id.down_arrow_book);
		changeArrow = (ImageView) findViewById(R.id.down_arrow_change);
		arrowDbc = (ImageView) findViewById(R.id.down_arrow_dbc);
		arrowMechanic = (ImageView) findViewById(R.id.down_arrow_mech);
		arrowPrefer = (ImageView) findViewById(R.id.down_arrow_prefer);
		arrowProfile = (ImageView) findViewById(R.id.down_arrow_profile);
		arrowSurrender = (ImageView) findViewById(R.id.down_arrow_surender);
		homeLayout = (RelativeLayout) findViewById(R.id.home_rl);
		homeLayout.setOnClickListener(homeListner);
		// Highlights the preferred-time menu group with a blue background, a hover icon and white
		// text, marking it as the current section.
		preferOuterLayout.setBackgroundResource(R.color.blue_hover);
		ImageView prefer_icon = (ImageView) findViewById(R.id.prefer_icon);
		prefer_icon.setBackgroundResource(R.drawable.perfer_time_hov);
		TextView prefer_tv = (TextView) findViewById(R.id.prefer_tv);
		prefer_tv.setTextColor(Color.WHITE);
		newBook.setOnClickListener(newBookListner);
		RelativeLayout refillHistory = (RelativeLayout) findViewById(R.id.book_inner_second_rl);
		refillHistory.setOnClickListener(refillHistoryListner);
		RelativeLayout cancelBook = (RelativeLayout) findViewById(R.id.book_inner_third_rl);
		cancelBook.setOnClickListener(cancelbook);
		RelativeLayout dbc = (RelativeLayout) findViewById(R.id.dbc_inner_first_rl);
		dbc.setOnClickListener(dbcListner);
		RelativeLayout surrender = (RelativeLayout) findViewById(R.id.surrender_inner_first_rl);
		surrender.setOnClickListener(surrendListner);
		RelativeLayout hotplateRequest = (RelativeLayout) findViewById(R.id.mechanic_inner_first_rl);
		hotplateRequest.setOnClickListener(hotplateListner);
		RelativeLayout mechanicHistory = (RelativeLayout) findViewById(R.id.mechanic_inner_second_rl);
		mechanicHistory.setOnClickListener(hotplateHistoryListner);
		RelativeLayout profile = (RelativeLayout) findViewById(R.id.profile_inner_first_rl);
		profile.setOnClickListener(profileListner);
		RelativeLayout cancelSurrenderConnection = (RelativeLayout) findViewById(R.id.surrender_inner_second_rl);
		cancelSurrenderConnection.setOnClickListener(cancelSurrenderConnectionListner);
		RelativeLayout cancelHotplateRequest = (RelativeLayout) findViewById(R.id.mechanic_inner_third_rl);
		cancelHotplateRequest.setOnClickListener(cancelHotplateListner);
		RelativeLayout changeUsername = (RelativeLayout) findViewById(R.id.profile_inner_second_rl);
		changeUsername.setOnClickListener(changeUsernameListner);
		RelativeLayout changePassword = (RelativeLayout) findViewById(R.id.profile_inner_third_rl);
		changePassword.setOnClickListener(changePasswordListner);
		RelativeLayout changeDistributor = (RelativeLayout) findViewById(R.id.change_distributor_inner_first_rl);
		changeDistributor.setOnClickListener(changeDistributorListner);
		RelativeLayout cancelChangeDistributor = (RelativeLayout) findViewById(R.id.change_distributor_inner_second_rl);
		cancelChangeDistributor.setOnClickListener(cancelChangeDistributorListner);
		RelativeLayout preferOpen = (RelativeLayout) findViewById(R.id.prefer_inner_first_rl);
		preferOpen.setOnClickListener(preferOpenListner);
		RelativeLayout preferSelf = (RelativeLayout) findViewById(R.id.prefer_inner_second_rl);
		preferSelf.setOnClickListener(preferSelfListner);

		RelativeLayout contact = (RelativeLayout) findViewById(R.id.contact_rl);
		contact.setOnClickListener(contactListner);
		RelativeLayout cancelDBC = (RelativeLayout) findViewById(R.id.dbc_inner_second_rl);
		cancelDBC.setOnClickListener(cancelDbcListner);
		// This local variable shadows the preferTime field; the field still holds the time-slot
		// TextView used by onPostExecute.
		RelativeLayout preferTime = (RelativeLayout) findViewById(R.id.prefer_inner_third_rl);
		preferTime.setOnClickListener(preferTimeListner);
		RelativeLayout bankSeed = (RelativeLayout) findViewById(R.id.bank_seed_rl);
		bankSeed.setOnClickListener(BankOnClickListner);
		RelativeLayout aadharSeed = (RelativeLayout) findViewById(R.id.aadhar_seed_rl);
		// No network call is made from this row; AadharOnClickListner does nothing.
		aadharSeed.setOnClickListener(AadharOnClickListner);
		// Creating NetworkChecker class instance
		connectionChecker = new NetworkChecker(context);

		// check for Internet availability
		if (connectionChecker.isConnected()) {
			// Creating AsyncTask to fetch Previous ptd details
			new PtdCancelTask(0).execute();
		} else {
			Toast.makeText(context, R.string.connection_error_message,
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Builds a full-screen translucent confirmation dialog from the custom_dialog layout; only its
	 * OK button starts the cancel request.
	 */
	public void showConfirmDialog(){
		final Dialog dialog = new Dialog(context,android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.custom_dialog);
		TextView title = (TextView)dialog.findViewById(R.id.dialog_title);
		RelativeLayout header = (RelativeLayout)dialog.findViewById(R.id.custom_dialog_first_rl);
		TextView dialogText = (TextView)dialog.findViewById(R.id.dialog_text_view);
		dialogText.setText(R.string.ptd_diaolg_cancel_msg);
		// Sets the header background alpha to 225 out of 255, leaving it slightly see-through.
		header.getBackground().setAlpha(225);
		Button okButton = (Button)dialog.findViewById(R.id.dialoge_positive_button);
		Button cancelButton = (Button)dialog.findViewById(R.id.dialoge_negative_button);
		okButton.setText("OK");
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses the dialog first, then checks connectivity again at the moment of the
				// tap, because the network may have dropped while the dialog was open.
				dialog.dismiss();
				if (connectionChecker.isConnected()) {
					// Mode 1 makes the task send "Cancel" together with the stored deactivationKey
					// and reason.
					new PtdCancelTask(1).execute();
				} else {
					Toast.makeText(context, R.string.connection_error_message,
							Toast.LENGTH_SHORT).show();
				}			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
	}

	/**
	 * The back key closes this screen and opens home instead of returning to whichever screen
	 * launched it. Every key, including back, returns false, so the event is not marked as handled
	 * here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		
		case KeyEvent.KEYCODE_BACK:
			Intent intent;
			finish();
			intent = new Intent(context, home.class);
			startActivity(intent);
			

		}
		return false;

	}

	/**
	 * Runs one server round trip in view mode (0) or cancel mode (1). doInBackground fills this
	 * task's own fields from the XML reply, and also the activity's deactivationKey, then
	 * onPostExecute updates the UI on the main thread.
	 */
	class PtdCancelTask extends AsyncTask<Void, Void, Void> { 
		/**
		 * Values copied from the response XML; any element that was never reached stays null.
		 */
		String response,consumerNo;
		String refNo, preferDay, timeslot, ptdstatus, requestStatus, message;
		/**
		 * Defaults to 0, so a reply without a usable ptdcanCancel value is treated as not
		 * cancellable.
		 */
		int canCancel;
		int mode = 0;
		String apply_date;
		/**
		 * Set only when the reply parses but contains no PTDInfo element.
		 */
		boolean invalid = false;
		PtdCancelTask(int mode) {
			this.mode = mode;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog is kept in the activity field pd so that onPostExecute can
			// dismiss it; the submit button stays disabled until then, which stops a second
			// request from being sent while one is running.
			pd = new ProgressDialog(context);
			pd.setMessage("Loading data...");
			pd.show();
			submitButton.setEnabled(false);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The endpoint URL is read from preferences under "PTD_cancel" and is null if that key
			// was never saved.
			String cancelPrefUrl = pref.getString("PTD_cancel",
					null);
			ArrayList<String> list1 = new ArrayList<String>();
			ApiClient service = new ApiClient(PTDcancel.this.context);
			// Both lists are built as name, value, name, value pairs: this one carries the user id
			// under "token" and the device's ANDROID_ID under "deviceID".
			ArrayList<String> list = new ArrayList<String>();
			list.add("token");
			list.add(pref.getString("userid", ""));
			list.add("deviceID");
			list.add(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));

			// View mode sends only mode=View. Cancel mode also sends the key saved by an earlier
			// view reply and the trimmed reason, for example mode=Cancel, deactivationkey=<key>,
			// deact_reason=<text>.
			if (mode == 0) {
				list1.add("mode");
				list1.add("View");
			} else {
				list1.add("mode");
				list1.add("Cancel");
				list1.add("deactivationkey");
				list1.add(deactivationKey);
				list1.add("deact_reason");
				list1.add(reason);
			}

			response = service.postRequest(cancelPrefUrl, list1, list,
					PTDcancel.this);
	
			// A null or empty reply skips parsing completely; onPostExecute then shows the
			// login-again dialog unless ApiClient.hasError is set.
			if (response != null && response.length() > 0) {
				try {
					Document doc = null;

					DocumentBuilderFactory dbf = DocumentBuilderFactory
							.newInstance();
					// do not expand entity references declared in the response
					dbf.setExpandEntityReferences(false);

					DocumentBuilder db = dbf.newDocumentBuilder();

					InputSource is = new InputSource();
					is.setCharacterStream(new StringReader(response));
					doc = db.parse(is);

					// normalize merges adjacent text nodes, so item(0) of each element's children
					// holds the whole value.
					doc.getDocumentElement().normalize();
					NodeList nodeList = doc.getElementsByTagName("PTDInfo");

					// Only the first PTDInfo element is read; any others are ignored.
					if (nodeList != null && nodeList.getLength() > 0) {

						Element parentElement = (Element) nodeList.item(0);

						Element statusElement = (Element) parentElement
								.getElementsByTagName("ptdStatus").item(0);

						// ptdStatus decides the branch: "false" reads ptdMessage, "true" reads the
						// details in view mode or ptdMessage in cancel mode, and any other value
						// reads nothing at all.
						ptdstatus = ApiClient.nodeText(statusElement.getChildNodes()
								.item(0));

						// A missing child element makes item(0) return null, and the following
						// call throws; the catch below swallows it, leaving later fields unset.
						if (ptdstatus.equalsIgnoreCase("false")) {

							Element messageElement = (Element) parentElement
									.getElementsByTagName("ptdMessage").item(0);
							message = ApiClient.nodeText(messageElement.getChildNodes()
									.item(0));

						}

						else if (ptdstatus.equalsIgnoreCase("true")) {
							if (mode == 0) {
								Element consLableElement = (Element) parentElement
										.getElementsByTagName("ptdConsumerno")
										.item(0);
								consumerNo = ApiClient.nodeText(consLableElement
										.getChildNodes().item(0));
								Element refNoElement = (Element) parentElement
										.getElementsByTagName("ptdRefno").item(0);
								refNo = ApiClient.nodeText(refNoElement.getChildNodes()
										.item(0));
								Element preferDayElement = (Element) parentElement
										.getElementsByTagName("ptdPreferday")
										.item(0);
								preferDay = ApiClient
										.nodeText(preferDayElement.getChildNodes()
												.item(0));

								Element slotElement = (Element) parentElement
										.getElementsByTagName("ptdTimeslot").item(0);
								timeslot = ApiClient.nodeText(slotElement
										.getChildNodes().item(0));

								Element statEelement = (Element) parentElement
										.getElementsByTagName("RequestStatus").item(0);
								requestStatus = ApiClient.nodeText(statEelement
										.getChildNodes().item(0));

								Element preferTimeElement = (Element) parentElement
										.getElementsByTagName("ptdTimeslot").item(0);
								timeslot = ApiClient
										.nodeText(preferTimeElement.getChildNodes()
												.item(0));

								Element dateElement = (Element) parentElement
										.getElementsByTagName("ptdApplydate").item(0);
								apply_date = ApiClient
										.nodeText(dateElement.getChildNodes()
												.item(0));

								Element canCancelElement = (Element) parentElement
										.getElementsByTagName("ptdcanCancel").item(0);
								// The value is parsed as a decimal integer. For example, "1" gives
								// canCancel 1 and the key is read below, "0" leaves the key
								// unchanged, and a non-numeric value throws and is caught below.
								String can_cancel = ApiClient
										.nodeText(canCancelElement.getChildNodes()
												.item(0)); // 0 for not cancellable

								if (can_cancel != null && !can_cancel.isEmpty()) {
									canCancel = Integer.parseInt(can_cancel);
								}

								if (canCancel == 1) {

									// The deactivation key is written to the activity's field
									// rather than to this task, so the later cancel-mode task can
									// send it.
									NodeList deactkeyElement = parentElement
											.getElementsByTagName(
													"ptdDeactivationKey").item(0)
											.getChildNodes();
									deactivationKey = ApiClient
											.nodeText(deactkeyElement.item(0));
								}

								// View mode ends here after a successful parse; cancel mode goes
								// on to read ptdMessage, which onPostExecute shows as a toast.
								return null;
							} else {
								Element messageElement = (Element) parentElement
										.getElementsByTagName("ptdMessage").item(0);
								message = ApiClient.nodeText(messageElement.getChildNodes()
										.item(0));

							}

						}
					} else {

						invalid = true;
					}

				} catch (Exception e) {

				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Dismisses the progress dialog and re-enables submit before anything else, so every
			// result path leaves the button clickable again.
			super.onPostExecute(result);
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
			submitButton.setEnabled(true);
			// A static flag on ApiClient takes priority over all response handling. This path only
			// shows a toast and then falls through to hide the submit button.
			if (ApiClient.hasError) {
				Toast.makeText(context, R.string.unexpected_string,
						Toast.LENGTH_SHORT).show();
			} else {
				// An empty reply is taken as an invalid session; the dialog is posted to the main
				// looper, so it appears after onPostExecute returns, and its single button opens
				// the login screen.
				if (response == null
						|| (response != null && response.isEmpty())) {
					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable() {

						@Override
						public void run() {
							 new android.support.v7.app.AlertDialog.Builder(PTDcancel.this,R.style.AppTheme_Dialog)
							 .setIcon(R.drawable.app_logo)
		     				 .setTitle("Invalid Access") 
		     				 .setMessage("Invalid access! Please login again")
		     				 .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
									 @Override
									 public void onClick(DialogInterface dialog, int which) {
										 LoginLauncher.openLoginScreen(PTDcancel.this, "Invalid access! Please login again");
									 }
								 }
		     				 ).show();
						}
					});

					return;
				}
				// The reply parsed but had no PTDInfo element, so a maintenance message is shown
				// and the screen is left as it is.
				if (invalid) {
					Toast.makeText(context, R.string.maintaince_message,
							Toast.LENGTH_SHORT).show();
					return;

				} else {
					// After a cancel attempt the server's message is shown whatever the status;
					// only a "true" status moves on to home, and this screen is left open
					// underneath.
					if (mode != 0) {

						Toast.makeText(context, message,
								Toast.LENGTH_SHORT).show();

						if (ptdstatus != null && ptdstatus.equalsIgnoreCase("true")) {
							Intent intent = new Intent(context, home.class);
							startActivity(intent);
						}
						return;

					} else {
						// A successful view fills the detail fields from this task's fields; the
						// refNo field of the outer activity has to be named explicitly because
						// this task has its own refNo string.
						if (ptdstatus != null
								&& ptdstatus.equalsIgnoreCase("true")) {

							consumerId.setText(consumerNo);

							PTDcancel.this.refNo.setText(refNo);
							preferdate.setText(preferDay);
							preferTime.setText(timeslot);
							if (isLog) {

								Log.i("applied", "date" + apply_date
										+ "can cancel" + canCancel);
							}
							tvApplyDate.setText(apply_date);

							tvStatus.setText(requestStatus);

							// When the request is cancellable, the reason box and submit button
							// are shown and the method returns before the final line hides submit;
							// otherwise the reason box is hidden and control falls through to that
							// line.
							if (canCancel == 1) {
								submitButton.setVisibility(View.VISIBLE);
								reasonInput.setVisibility(View.VISIBLE);
								return;
							} else {

								reasonInput.setVisibility(View.GONE);
								
							}

						} else {
							// A "false" view status replaces the details panel with the server's
							// message; an unrecognised status changes nothing.
							if (ptdstatus != null
									&& ptdstatus.equalsIgnoreCase("false")) {
								Toast.makeText(context, message, Toast.LENGTH_SHORT)
										.show();
								ptdCancelWrapper.setVisibility(View.GONE);
								elseMessage.setText(message);
								elseMessage.setVisibility(View.VISIBLE);
							}
							return;

						}

					}
				}
			}
			// Reached only after the hasError toast or after a successful view of a request that
			// cannot be cancelled; every other path has already returned.
			submitButton.setVisibility(View.GONE);
		}
	}

}
