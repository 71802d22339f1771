/*
 * Shows a consumer's DBC request and lets the consumer cancel it, inside a slide-out navigation
 * drawer whose sections expand and collapse. On creation the activity restores the logged-in
 * session from the "MyPref" preferences into static fields of LoginActivity, links every drawer
 * row to an activity launch, and runs DbcRequestTask in view mode. When the server marks the
 * request cancellable, the view-mode parse stores its key in dbcKey. The cancel button then asks
 * for confirmation and runs the task again in cancel mode, which sends that key. Responses are
 * XML, read with the standard DOM parser.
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
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings.Secure;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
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
 * The activity is both the content screen and the host of the side menu, so every listener below
 * uses the shared context field to start other screens.
 */
public class CancelDBCRequest extends Activity{

	/**
	 * These views receive the consumer number, reference number, apply date, request status and
	 * cancelled date that a view-mode response yields; nothing else writes them.
	 */
	TextView consumerNoView,referenceNoView,applyDateView,requestStatusView,cancelDateView;
	NetworkChecker networkHelper;
	/**
	 * A new dialog is created in every task's onPreExecute and dismissed in its onPostExecute, so
	 * the field always refers to the most recent run.
	 */
	ProgressDialog progressDialog;
	/**
	 * The key stays null until a view-mode parse finds dbcCancancel equal to 1, and only the
	 * cancel-mode request reads it. The cancel button is made visible only in that same case,
	 * which ties a cancel to a key that has already been loaded.
	 */
	String dbcKey;
	/**
	 * Assigned in onCreate before the task starts; the background thread reads the endpoint URL
	 * and user id from it.
	 */
	SharedPreferences preferences;
	Button cancelButton;
	MenuDrawer slidingMenu;
	Context context;

	
	/**
	 * Child lists of the drawer sections. Each one is switched only between GONE and VISIBLE by
	 * the toggle listener for its section.
	 */
	RelativeLayout dbcInnerLayout;
	RelativeLayout surrenderInnerLayout;
	RelativeLayout preferInnerLayout;
	RelativeLayout mechanicInnerLayout;
	RelativeLayout profileInnerLayout;
	RelativeLayout logoutLayout;
	RelativeLayout bookInnerLayout;
	RelativeLayout changeDistributorInnerLayout;
	RelativeLayout homeLayout;
	/**
	 * Row for the cancelled date. It is made visible only for a non-cancellable request whose
	 * response carried a non-empty CancelledDate.
	 */
	RelativeLayout cancelDateLayout;
	
	/**
	 * Arrow icons that each section's toggle swaps between arrowup and arrowdown, so the icon
	 * matches whether the section is open.
	 */
	ImageView downArrowBook;
	ImageView downArrowChange;
	ImageView downArrowDbc;
	ImageView downArrowMechanic;
	ImageView downArrowPrefer;
	ImageView downArrowProfile;
	ImageView downArrowSurrender;

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A custom title must be requested before any content is set; if it is requested later,
		// the window raises an error.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.cancel_dbc_request);


		// The title bar layout can only be applied after the content view exists, which is why
		// this comes after setContentView.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_bar);
		context = this;

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int width = displaymetrics.widthPixels;
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			slidingMenu = MenuDrawer.attach(this);
		}else{
			slidingMenu = MenuDrawer.attach(this);
		}
		// The drawer is given both the screen layout and the side_navigation menu before any
		// lookup, so the findViewById calls below can reach ids from either layout.
		slidingMenu = MenuDrawer.attach(this);
		slidingMenu.setContentView(R.layout.cancel_dbc_request);
		slidingMenu.setMenuView(R.layout.side_navigation);


		// Each missing key falls back to "". Logout writes null for these keys, and putting null
		// into a SharedPreferences editor removes the key, so after logout every field here
		// restores as "".
		preferences = getSharedPreferences("MyPref", MODE_PRIVATE);
		LoginActivity.consumerAddress=preferences.getString("consumer_add","");
		LoginActivity.consumerContactType=preferences.getString("consumer_contact","");
		LoginActivity.consumerEmail=preferences.getString("consumer_email","");
		LoginActivity.consumerName=preferences.getString("consumer_name","");
		LoginActivity.consumerNumber=preferences.getString("consumer_no","");
		LoginActivity.consumerPhone1=preferences.getString("consumer_phone1","");
		LoginActivity.consumerPhone2=preferences.getString("consumer_phone2","");
		LoginActivity.distributorAddress=preferences.getString("dist_add","");
		LoginActivity.distributorName=preferences.getString("dist_name","");
		LoginActivity.distributorContact=preferences.getString("dist_contact","");
		LoginActivity.distributorEmail=preferences.getString("dist_email","");
		LoginActivity.distributorCity=preferences.getString("dist_name","");

		// The session ids are restored too, but the background request reads "userid" straight
		// from preferences rather than from these statics.
		LoginActivity.userId=preferences.getString("userid","");
		LoginActivity.androidId=preferences.getString("androidid","");
		LoginActivity.hashKey=preferences.getString("hashkey","");

		// Connectivity is checked twice: when the cancel button is tapped and again when the
		// confirmation is accepted.
		networkHelper = new NetworkChecker(context);
		TextView title=(TextView)findViewById(R.id.title_tv);
		title.setText("View/Cancel DBC Request");
		
		ImageView drawerButton=(ImageView)findViewById(R.id.drawer_button);
		drawerButton.setOnClickListener(drawerListener);
		
		cancelDateLayout = (RelativeLayout)findViewById(R.id.fifth_rl_dbc);
		bookInnerLayout = (RelativeLayout)findViewById(R.id.book_inner_layout);
		RelativeLayout bookRl = (RelativeLayout)findViewById(R.id.book_cyclinder_rl);
		bookRl.setOnClickListener(bookToggleListener);	
		RelativeLayout bookInnerFirstRl = (RelativeLayout)findViewById(R.id.book_inner_first_rl);
		
		RelativeLayout changeDistributorRl = (RelativeLayout)findViewById(R.id.change_distributor_rl);
		changeDistributorRl.setOnClickListener(changeDistributorToggleListener);
		changeDistributorInnerLayout = (RelativeLayout)findViewById(R.id.change_distributor_inner_layout);
		
		RelativeLayout dbcRl = (RelativeLayout)findViewById(R.id.dbc_rl);
		dbcRl.setOnClickListener(dbcToggleListener);
		dbcInnerLayout = (RelativeLayout)findViewById(R.id.dbc_inner_layout);

		RelativeLayout surrenderRl = (RelativeLayout)findViewById(R.id.surrender_rl);
		surrenderRl.setOnClickListener(surrenderToggleListener);
		surrenderInnerLayout = (RelativeLayout)findViewById(R.id.surrender_inner_layout);

		RelativeLayout preferRl = (RelativeLayout)findViewById(R.id.prefer_rl);
		preferRl.setOnClickListener(preferToggleListener);
		preferInnerLayout = (RelativeLayout)findViewById(R.id.prefer_inner_layout);

		RelativeLayout mechanicRl = (RelativeLayout)findViewById(R.id.mechanic_rl);
		mechanicRl.setOnClickListener(mechanicToggleListener);
		mechanicInnerLayout = (RelativeLayout)findViewById(R.id.mechanic_inner_layout);

		RelativeLayout profileRl = (RelativeLayout)findViewById(R.id.profile_rl);
		profileRl.setOnClickListener(profileToggleListener);
		profileInnerLayout = (RelativeLayout)findViewById(R.id.profile_inner_layout);

		logoutLayout = (RelativeLayout)findViewById(R.id.logout_rl);
		logoutLayout.setOnClickListener(logoutListener);

		downArrowBook = (ImageView)findViewById(R.id.down_arrow_book);
		downArrowChange = (ImageView)findViewById(R.id.down_arrow_change);
		downArrowDbc = (ImageView)findViewById(R.id.down_arrow_dbc);
		downArrowMechanic = (ImageView)findViewById(R.id.down_arrow_mech);
		downArrowPrefer = (ImageView)findViewById(R.id.down_arrow_prefer);
		downArrowProfile = (ImageView)findViewById(R.id.down_arrow_profile);
		downArrowSurrender = (ImageView)findViewById(R.id.down_arrow_surender);	

		homeLayout=(RelativeLayout)findViewById(R.id.home_rl);
		homeLayout.setOnClickListener(homeListener);
		
		// Highlights the DBC section row as the current screen: hover background, hover icon and
		// white text.
		dbcRl.setBackgroundResource(R.color.blue_hover);
		ImageView dbcIcon = (ImageView)findViewById(R.id.dbc_icon);
		dbcIcon.setBackgroundResource(R.drawable.dbc_request_hov);
		TextView dbcTv = (TextView)findViewById(R.id.dbc_tv);
		dbcTv.setTextColor(Color.WHITE);
		
		bookInnerFirstRl.setOnClickListener(lpgRefillListener);
		RelativeLayout bookInnerSecondRl = (RelativeLayout)findViewById(R.id.book_inner_second_rl);
		bookInnerSecondRl.setOnClickListener(refillHistoryListener);	
		RelativeLayout bookInnerThirdRl = (RelativeLayout)findViewById(R.id.book_inner_third_rl);	
		bookInnerThirdRl.setOnClickListener(cancelBookingListener);
		RelativeLayout dbcInnerFirstRl = (RelativeLayout)findViewById(R.id.dbc_inner_first_rl);
		dbcInnerFirstRl.setOnClickListener(dbcBookingListener);
		RelativeLayout surrenderInnerFirstRl = (RelativeLayout)findViewById(R.id.surrender_inner_first_rl);
		surrenderInnerFirstRl.setOnClickListener(surrenderListener);
		RelativeLayout mechanicInnerFirstRl = (RelativeLayout)findViewById(R.id.mechanic_inner_first_rl);
		mechanicInnerFirstRl.setOnClickListener(hotplateLpgListener);
		RelativeLayout mechanicInnerSecondRl = (RelativeLayout)findViewById(R.id.mechanic_inner_second_rl);
		mechanicInnerSecondRl.setOnClickListener(hotplateHistoryListener);
		RelativeLayout profileInnerFirstRl = (RelativeLayout)findViewById(R.id.profile_inner_first_rl);
		profileInnerFirstRl.setOnClickListener(profileListener);
		RelativeLayout surrenderInnerSecondRl = (RelativeLayout)findViewById(R.id.surrender_inner_second_rl);
		surrenderInnerSecondRl.setOnClickListener(cancelSurrenderListener);
		RelativeLayout mechanicInnerThirdRl = (RelativeLayout)findViewById(R.id.mechanic_inner_third_rl);
		mechanicInnerThirdRl.setOnClickListener(cancelHotplateListener);
		RelativeLayout profileInnerSecondRl = (RelativeLayout)findViewById(R.id.profile_inner_second_rl);
		profileInnerSecondRl.setOnClickListener(changeUsernameListener);
		RelativeLayout profileInnerThirdRl = (RelativeLayout)findViewById(R.id.profile_inner_third_rl);
		profileInnerThirdRl.setOnClickListener(changePasswordListener);
		RelativeLayout changeDistributorInnerFirstRl = (RelativeLayout)findViewById(R.id.change_distributor_inner_first_rl);
		changeDistributorInnerFirstRl.setOnClickListener(changeDistributorListener);	
		RelativeLayout changeDistributorInnerSecondRl = (RelativeLayout)findViewById(R.id.change_distributor_inner_second_rl);
		changeDistributorInnerSecondRl.setOnClickListener(cancelChangeDistributorListener);
		RelativeLayout preferInnerFirstRl = (RelativeLayout)findViewById(R.id.prefer_inner_first_rl);
		preferInnerFirstRl.setOnClickListener(ptdOpenListener);
		RelativeLayout preferInnerSecondRl = (RelativeLayout)findViewById(R.id.prefer_inner_second_rl);
		preferInnerSecondRl.setOnClickListener(ptdCancelListener);
		RelativeLayout contact = (RelativeLayout)findViewById(R.id.contact_rl);
		contact.setOnClickListener(contactListener);
		
		RelativeLayout dbcInnerSecondRl = (RelativeLayout)findViewById(R.id.dbc_inner_second_rl);
		// The second DBC row starts this same activity again. The new instance's onCreate runs a
		// fresh view-mode task, which reloads the request.
		dbcInnerSecondRl.setOnClickListener(reloadListener);
		RelativeLayout preferInnerThirdRl = (RelativeLayout)findViewById(R.id.prefer_inner_third_rl);
		preferInnerThirdRl.setOnClickListener(ptdModeListener);

		consumerNoView = (TextView)findViewById(R.id.cons_no_val_dbc);
		referenceNoView = (TextView)findViewById(R.id.ref_no_val_dbc);
		applyDateView = (TextView)findViewById(R.id.apply_date_val_dbc);
		requestStatusView = (TextView)findViewById(R.id.request_status_val_dbc);
		cancelButton = (Button)findViewById(R.id.cancel_button_dbc);
		cancelButton.setOnClickListener(cancelButtonListener);

		cancelDateView = (TextView)findViewById(R.id.cancel_date_val_dbc);

		RelativeLayout bankSeedRl= (RelativeLayout)findViewById(R.id.bank_seed_rl);
		bankSeedRl.setOnClickListener(bankSeedListener);

		RelativeLayout aadharSeedRl= (RelativeLayout)findViewById(R.id.aadhar_seed_rl);
		aadharSeedRl.setOnClickListener(aadharSeedListener);
		
		// Mode 0 is view. The task's onPreExecute disables cancelButton, so the button has to be
		// looked up above before the task starts.
		DbcRequestTask task = new DbcRequestTask(0);
		task.execute();	
	}

	OnClickListener bankSeedListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent bankSeedIntent = new Intent(context, BankSeeding.class); 
			context.startActivity(bankSeedIntent);
		}
	};

	OnClickListener aadharSeedListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
		}
	};

	/**
	 * Opens PTD with the extra "mode" set to 1. The other PTD row opens the same screen without
	 * that extra.
	 */
	OnClickListener ptdModeListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent ptdModeIntent = new Intent(context, PTD.class); 
			ptdModeIntent.putExtra("mode", 1);
			startActivity(ptdModeIntent);

		}
	};

	OnClickListener reloadListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent reloadIntent = new Intent(context, CancelDBCRequest.class); 
			startActivity(reloadIntent);		
		}
	};

	/**
	 * The confirmation dialog opens only while a connection is reported; otherwise only the
	 * connection-error toast appears.
	 */
	OnClickListener cancelButtonListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if(networkHelper.isConnected()){
				showCancelDialog();
			}else{
				Toast.makeText(context, R.string.connection_error_message, Toast.LENGTH_SHORT).show();
			}
		}
	};

	OnClickListener contactListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent contactIntent = new Intent(context, Contact.class); 
			startActivity(contactIntent);		
		}
	};

	/**
	 * Clears the in-memory session first, then the stored one. commit() writes the preferences
	 * synchronously, so the login screen started next reads the cleared values. CLEAR_TOP together
	 * with finish() removes this screen from the back stack.
	 */
	OnClickListener logoutListener = new OnClickListener() {

		@Override
		public void onClick(View arg0) {

			SharedPreferences pref = context.getSharedPreferences("MyPref", MODE_PRIVATE);
			Editor editor = pref.edit();

			LoginActivity.consumerAddress="";
			LoginActivity.consumerContactType="";
			LoginActivity.consumerEmail="";
			LoginActivity.consumerName="";
			LoginActivity.consumerNumber="";
			LoginActivity.consumerPhone1="";
			LoginActivity.consumerPhone2="";
			LoginActivity.distributorAddress="";
			LoginActivity.distributorName="";
			LoginActivity.distributorContact="";
			LoginActivity.distributorEmail="";
			LoginActivity.distributorCity="";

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

			Intent intent=new Intent(context,LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();

		}	
	};

	OnClickListener dbcBookingListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent dbcBookingIntent = new Intent(context, DBCBooking.class); 
			startActivity(dbcBookingIntent);
		}
	};

	OnClickListener surrenderListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent surrenderIntent = new Intent(context, Surrender.class); 
			startActivity(surrenderIntent);
		}
	};

	OnClickListener changeDistributorListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent changeDistributorIntent = new Intent(context, ChangeDistributor.class); 
			startActivity(changeDistributorIntent);

		}
	};

	OnClickListener ptdOpenListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent ptdOpenIntent = new Intent(context, PTD.class); 
			startActivity(ptdOpenIntent);
		}
	};

	OnClickListener ptdCancelListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent ptdCancelIntent = new Intent(context, PTDcancel.class); 
			startActivity(ptdCancelIntent);

		}
	};

	OnClickListener cancelChangeDistributorListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent cancelChangeDistributorIntent = new Intent(context, CancelChangeDistributor.class); 
			startActivity(cancelChangeDistributorIntent);

		}
	};

	OnClickListener changePasswordListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent changePasswordIntent = new Intent(context, ChangePassword.class); 
			startActivity(changePasswordIntent);
		}
	};

	OnClickListener changeUsernameListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent changeUsernameIntent = new Intent(context, ChangeUsername.class); 
			startActivity(changeUsernameIntent);
		}
	};

	OnClickListener cancelSurrenderListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent cancelSurrenderIntent = new Intent(context, CancelSurrenderConnection.class); 
			startActivity(cancelSurrenderIntent);

		}
	};

	OnClickListener cancelHotplateListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent cancelHotplateIntent = new Intent(context, CancelHotplateRequest.class); 
			startActivity(cancelHotplateIntent);

		}
	};

	OnClickListener profileListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent profileIntent = new Intent(context, profile.class); 
			startActivity(profileIntent);

		}
	};

	/**
	 * Both this row and the LPG refill row open LpgRefill. The static home.serviceType set just
	 * before the launch is the only difference between the two, so it must be assigned before
	 * startActivity.
	 */
	OnClickListener hotplateLpgListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			home.serviceType = "hotplate";
			Intent hotplateBookingIntent = new Intent(context, LpgRefill.class); 
			startActivity(hotplateBookingIntent);

		}
	};

	OnClickListener cancelBookingListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent cancelBookingIntent = new Intent(context, CancelBooking.class); 
			startActivity(cancelBookingIntent);

		}
	};

	OnClickListener hotplateHistoryListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent hotplateHistoryIntent = new Intent(context, HotplateHistory.class); 
			startActivity(hotplateHistoryIntent);

		}
	};

	OnClickListener homeListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent homeIntent = new Intent(context, home.class); 
			startActivity(homeIntent);

		}
	};

	OnClickListener lpgRefillListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			home.serviceType = "lpg";
			Intent lpgRefillIntent = new Intent(context, LpgRefill.class); 
			startActivity(lpgRefillIntent);

		}
	};


	OnClickListener refillHistoryListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent refillHistoryIntent = new Intent(context, RefillHistory.class); 
			startActivity(refillHistoryIntent);
		}
	};

	/**
	 * Each toggle treats only GONE as closed. A section found INVISIBLE would take the else branch
	 * and become GONE with a down arrow.
	 */
	OnClickListener bookToggleListener = new OnClickListener() {


		@Override
		public void onClick(View v) {
			if(bookInnerLayout.getVisibility() == View.GONE){
				bookInnerLayout.setVisibility(View.VISIBLE);
				downArrowBook.setBackgroundResource(R.drawable.arrowup);
			}else{
				bookInnerLayout.setVisibility(View.GONE);
				downArrowBook.setBackgroundResource(R.drawable.arrowdown);
			}	
		}
	};

	OnClickListener profileToggleListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if(profileInnerLayout.getVisibility() == View.GONE){
				profileInnerLayout.setVisibility(View.VISIBLE);
				downArrowProfile.setBackgroundResource(R.drawable.arrowup);
			}else{
				profileInnerLayout.setVisibility(View.GONE);
				downArrowProfile.setBackgroundResource(R.drawable.arrowdown);
			}		
		}
	};

	OnClickListener changeDistributorToggleListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if(changeDistributorInnerLayout.getVisibility() == View.GONE){
				changeDistributorInnerLayout.setVisibility(View.VISIBLE);
				downArrowChange.setBackgroundResource(R.drawable.arrowup);
			}else{
				changeDistributorInnerLayout.setVisibility(View.GONE);
				downArrowChange.setBackgroundResource(R.drawable.arrowdown);
			}		
		}
	};

	OnClickListener dbcToggleListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if(dbcInnerLayout.getVisibility() == View.GONE){
				dbcInnerLayout.setVisibility(View.VISIBLE);
				downArrowDbc.setBackgroundResource(R.drawable.arrowup);
			}else{
				dbcInnerLayout.setVisibility(View.GONE);
				downArrowDbc.setBackgroundResource(R.drawable.arrowdown);
			}	
		}
	};

	OnClickListener surrenderToggleListener = new OnClickListener() {


		@Override
		public void onClick(View v) {
			if(surrenderInnerLayout.getVisibility() == View.GONE){
				surrenderInnerLayout.setVisibility(View.VISIBLE);
				downArrowSurrender.setBackgroundResource(R.drawable.arrowup);
			}else{
				surrenderInnerLayout.setVisibility(View.GONE);
				downArrowSurrender.setBackgroundResource(R.drawable.arrowdown);
			}		
		}
	};

	OnClickListener preferToggleListener = new OnClickListener() {


		@Override
		public void onClick(View v) {
			if(preferInnerLayout.getVisibility() == View.GONE){
				preferInnerLayout.setVisibility(View.VISIBLE);
				downArrowPrefer.setBackgroundResource(R.drawable.arrowup);
			}else{
				preferInnerLayout.setVisibility(View.GONE);
				downArrowPrefer.setBackgroundResource(R.drawable.arrowdown);
			}		
		}
	};

	OnClickListener mechanicToggleListener = new OnClickListener() {


		@Override
		public void onClick(View v) {
			if(mechanicInnerLayout.getVisibility() == View.GONE){
				mechanicInnerLayout.setVisibility(View.VISIBLE);
				downArrowMechanic.setBackgroundResource(R.drawable.arrowup);
			}else{
				mechanicInnerLayout.setVisibility(View.GONE);
				downArrowMechanic.setBackgroundResource(R.drawable.arrowdown);
			}		
		}
	};

	/**
	 * The title-bar drawer button opens the menu when it is closed and closes it when it is open.
	 */
	OnClickListener drawerListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			slidingMenu.toggleMenu();

		}
	};

	/**
	 * Builds a full-screen translucent confirmation from the custom_dialog layout. The negative
	 * button only dismisses. The positive button dismisses, checks connectivity again (it may have
	 * dropped while the dialog was open) and then runs a cancel-mode task.
	 */
	public void showCancelDialog(){

		final Dialog dialog=new Dialog(context,android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.custom_dialog);
		TextView title = (TextView)dialog.findViewById(R.id.dialog_title);
		RelativeLayout ptdLayout=(RelativeLayout)dialog.findViewById(R.id.custom_dialog_first_rl);
		TextView msgTV=(TextView)dialog.findViewById(R.id.dialog_text_view);
		msgTV.setText(R.string.dbc_booking_cancel_dialog_msg);
		// Sets the panel background alpha to 225 out of 255, which makes it slightly see-through.
		ptdLayout.getBackground().setAlpha(225);
		Button positiveButton = (Button)dialog.findViewById(R.id.dialoge_positive_button);
		Button cancelButton = (Button)dialog.findViewById(R.id.dialoge_negative_button);
		positiveButton.setText("OK");
		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});

		positiveButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(networkHelper.isConnected()){
					DbcRequestTask task = new DbcRequestTask(1);
					task.execute();
				}else{
					Toast.makeText(context, R.string.connection_error_message, Toast.LENGTH_SHORT).show();
				}
			}
		});
		dialog.show();

	}

	/**
	 * One instance serves one request: mode 0 asks the server to view the request, any other mode
	 * asks it to cancel. parseResponse fills the instance fields on the background thread, and
	 * onPostExecute reads them on the UI thread. AsyncTask guarantees that the writes made in
	 * doInBackground are visible there.
	 */
	class DbcRequestTask extends AsyncTask<Void,Void,Void>{

		String response;
		String dbcStatus,message,consumerNo,applyDate,referenceNo,requestStatus,cancelledDate;
		/**
		 * Becomes true when the XML holds no DBC element or cannot be parsed. onPostExecute then
		 * shows the maintenance message.
		 */
		boolean noData=false;
		/**
		 * Defaults to 0. An empty dbcCancancel therefore leaves it at 0, and the request is
		 * treated as already not cancellable.
		 */
		int cancellable;
		int mode;

		public DbcRequestTask(int mode){
			this.mode = mode;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Whatever the outcome, the loader is closed and the cancel button that onPreExecute
			// disabled is enabled again.
			if(progressDialog != null && progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			cancelButton.setEnabled(true);

			// The static error flag on ApiClient overrides everything else: when it is set, only a
			// generic message is shown and the parsed fields are ignored.
			if(ApiClient.hasError){
				Toast.makeText(context,R.string.unexpected_string, Toast.LENGTH_SHORT).show();
			}else{
				// A null or empty reply is handled as an invalid session. Posting to the main
				// looper, even though this already runs there, delays the dialog until the current
				// callback has returned. "Yes" hands off to LoginLauncher with the same message.
				if (response == null || response.isEmpty()) {

					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							new AlertDialog.Builder(CancelDBCRequest.this, R.style.AppTheme_Dialog).setIcon(com.dranerio.R.drawable.app_logo)
									.setTitle("Invalid Access")
									.setMessage("Invalid access! Please login again")
									.setPositiveButton("Yes", new android.content.DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialogInterface, int i) {
											LoginLauncher.openLoginScreen(CancelDBCRequest.this,"Invalid access! Please login again");
										}
									}).show();
						}
					});
				}else if(!noData){

					if(response != null && response.length() > 0){
						if(mode == 0){
							// In view mode, cancellable decides the button. For example, 1 shows
							// it, and 0 hides it and shows the cancelled date if one arrived. Any
							// other number leaves the button's visibility as it was, and the
							// details are filled in either way.
							if(dbcStatus.equalsIgnoreCase("true")){

								if(cancellable == 1){
									cancelButton.setVisibility(View.VISIBLE);
								}else if(cancellable == 0){
									cancelButton.setVisibility(View.GONE);
									if(cancelledDate != null && !cancelledDate.isEmpty()){
										cancelDateLayout.setVisibility(View.VISIBLE);
										cancelDateView.setText(cancelledDate);
									}
								}

								consumerNoView.setText(consumerNo);
								referenceNoView.setText(referenceNo);
								applyDateView.setText(applyDate);
								requestStatusView.setText(requestStatus);
							}else{
								// A status other than "true" shows the server's DBCMessage instead
								// of the details.
								Toast.makeText(context,message, Toast.LENGTH_SHORT).show();
							}
						}else if(mode == 1){
							// In cancel mode the server message is always shown. On success the
							// app opens home without finishing this screen.
							Toast.makeText(context,message, Toast.LENGTH_SHORT).show();
							if(dbcStatus.equalsIgnoreCase("true")){
								Intent cancelDbcIntent = new Intent(context, home.class); 
								startActivity(cancelDbcIntent);	
							}
						}

					}
				}else{
					// Reached when noData is set, i.e. there was no DBC element or the XML failed
					// to parse.
					Toast.makeText(context,R.string.maintaince_message, Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("Loading Data...");

			// Disabled while a request is in flight, so a second tap cannot start an overlapping
			// task.
			cancelButton.setEnabled(false);

			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			ApiClient client = new ApiClient(context);
			// The endpoint is the URL stored under "canceldbc".
			String url = preferences.getString("canceldbc",null);

			// Both lists hold alternating name and value entries. For example, values becomes
			// [token, user id, deviceID, device id], and upers becomes [mode, View] or [mode,
			// Cancel, DBCKey, key].
			ArrayList<String> upers = new ArrayList<String>();
			ArrayList<String> values = new ArrayList<String>();

			values.add("token");
			values.add(preferences.getString("userid",""));

			values.add("deviceID");
			// The device id is read fresh from the system ANDROID_ID setting, not from the stored
			// "androidid" preference.
			values.add(Secure.getString(getContentResolver(),Secure.ANDROID_ID)); 

			// the request mode and, when cancelling, the DBC key go into the first list
			if(mode == 0){
				upers.add("mode");
				upers.add("View");
			}else{
				upers.add("mode");
				upers.add("Cancel");

				upers.add("DBCKey");
				upers.add(dbcKey);
			}

			// This runs off the UI thread. An empty reply is not parsed, which leaves noData
			// false, so onPostExecute takes the invalid-access path instead of the maintenance
			// path.
			response =	client.postRequest(url, upers, values, CancelDBCRequest.this);

			if(response != null && response.length() > 0){
				parseResponse(response);
			}	

			return null;
		}	

		/**
		 * Only the first DBC element is used, and its DBCStatus text chooses what to read. For
		 * "true" in view mode it reads the DBCinfo fields; for "true" in cancel mode, or for
		 * "false", it reads DBCMessage; any other status reads nothing more. Parser setup, SAX and
		 * I/O failures all set noData.
		 */
		void parseResponse(String response){

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db;

			try {
				db = dbf.newDocumentBuilder();
				InputSource is = new InputSource();
				is.setCharacterStream(new StringReader(response));
				Document doc = db.parse(is);
				// normalize() merges adjacent text nodes, so item(0) of an element's children
				// holds the element's whole text.
				doc.getDocumentElement().normalize();
				NodeList nodeList = doc.getElementsByTagName("DBC");
				if (nodeList != null && nodeList.getLength() > 0) {

					Element element = (Element) nodeList.item(0);

					Element dbcElement= (Element)element.getElementsByTagName("DBCStatus").item(0);
					dbcStatus = ApiClient.nodeText(dbcElement.getChildNodes().item(0));

					if(dbcStatus.equalsIgnoreCase("true")){

						if(mode == 0){
							Element dbcInfoElement = (Element)element.getElementsByTagName("DBCinfo").item(0);

							NodeList dbcNode = dbcInfoElement.getElementsByTagName("ConsumerNo").item(0).getChildNodes();
							consumerNo = ApiClient.nodeText(dbcNode.item(0));

							dbcNode = dbcInfoElement.getElementsByTagName("ApplyDate").item(0).getChildNodes();
							applyDate = ApiClient.nodeText(dbcNode.item(0));

							dbcNode = dbcInfoElement.getElementsByTagName("ReferenceNo").item(0).getChildNodes();
							referenceNo = ApiClient.nodeText(dbcNode.item(0));

							dbcNode = dbcInfoElement.getElementsByTagName("RequestStatus").item(0).getChildNodes();
							requestStatus = ApiClient.nodeText(dbcNode.item(0));

							NodeList eleNode = dbcInfoElement.getElementsByTagName("dbcCancancel").item(0).getChildNodes();
							String canable = ApiClient.nodeText(eleNode.item(0));
							// The text is converted to a number only when it is present. For
							// example, "1" gives 1 and "" leaves the default 0.
							if(!canable.isEmpty())
								cancellable = Integer.parseInt(canable);

							// When the request is cancellable, its key is kept in the activity
							// field, not the task. A later cancel-mode task is a separate
							// instance, so this is the only way for it to send the key.
							if(cancellable == 1){
								dbcNode = dbcInfoElement.getElementsByTagName("DBCkey").item(0).getChildNodes();
								dbcKey = ApiClient.nodeText(dbcNode.item(0));

							}else if(cancellable == 0){
								// When the request is not cancellable, the date of the earlier
								// cancellation is read instead of a key.
								dbcNode = dbcInfoElement.getElementsByTagName("CancelledDate").item(0).getChildNodes();
								cancelledDate = ApiClient.nodeText(dbcNode.item(0));
							}

						}else{

							Element messageElement= (Element)element.getElementsByTagName("DBCMessage").item(0);
							message = ApiClient.nodeText(messageElement.getChildNodes().item(0));
						}


					}else if(dbcStatus.equalsIgnoreCase("false")){
						Element messageElement= (Element)element.getElementsByTagName("DBCMessage").item(0);
						message = ApiClient.nodeText(messageElement.getChildNodes().item(0));
					}

				}else{
					// A reply with no DBC element counts as no data, the same as a parse failure.
					noData = true;
				}
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
				noData = true;
			} catch (SAXException e) {
				e.printStackTrace();
				noData = true;
			} catch (IOException e) {
				e.printStackTrace();
				noData = true;
			}

		}

	}

	/**
	 * Back finishes this screen and then starts home. The method returns false for every key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			Intent intent=new Intent(context, home.class);
			startActivity(intent);	
		}
		return false;
	}
}
