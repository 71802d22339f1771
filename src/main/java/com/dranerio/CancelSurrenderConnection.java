/*
 * Shows the user's connection-surrender request, fetched from a URL stored in preferences, and
 * lets the user cancel it after a confirmation dialog. onCreate copies the stored session into
 * static fields of LoginActivity, wires the side-menu rows to other screens, and starts a
 * SurrenderCancelTask in mode 0 to load the request. The Cancel button opens the confirm dialog,
 * whose OK starts a new task in mode 1. That request sends the surrenderId and consumerId fields,
 * which only a successful mode-0 parse fills, so those two activity fields are the state the two
 * runs share. Each task parses the XML reply into its own fields on the background thread, and
 * onPostExecute turns them into view updates, toasts or an "Invalid access" dialog.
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

public class CancelSurrenderConnection extends Activity
 {
	/**
	 * Side drawer wrapping this screen. It is assigned in onCreate and toggled by drawerListener.
	 */
	private MenuDrawer sideMenu;
	Context context;  
	SharedPreferences prefs;
	 TextView consNoText,applyDateText,statusText,approvedDateText,approvedDateLabel;
	 
	 Button cancelButton;
	 
	 /**
	  * Written by parseResponse during a mode-0 load, from SurrenderRowId and ConsumerId, then
	  * sent as request parameters by a mode-1 run. They stay null until a mode-0 reply with status
	  * "true" has been parsed.
	  */
	 String surrenderId,consumerId;
	 
	 /**
	  * Shared by every task run: each onPreExecute replaces it with a new dialog, and the matching
	  * onPostExecute dismisses it.
	  */
	 ProgressDialog progressDialog;
	 /**
	  * Created once in onCreate with a translucent, title-less theme. showConfirmDialog sets its
	  * content again on every call, so its buttons get fresh listeners each time.
	  */
	 Dialog confirmDialog;
	 
	 /**
	  * Collapsible sub-menus of the side navigation. The toggle listeners switch each one between
	  * GONE and VISIBLE.
	  */
	 RelativeLayout bookLayout;
	 
	 RelativeLayout changeDistributorLayout;
	
	RelativeLayout dbcLayout;
	 
	 RelativeLayout surrenderLayout;
	 
	 RelativeLayout preferLayout;
	 
	 RelativeLayout mechanicLayout;
	 
	 RelativeLayout profileLayout;
	 
	 RelativeLayout homeLayout;

	 /**
	  * Indicator next to each sub-menu header. Its background is set to arrowup while the sub-menu
	  * is open and arrowdown while it is collapsed.
	  */
	 ImageView changeArrow;
	 
	 ImageView dbcArrow;
	 
	 ImageView surrenderArrow;
	 
	 ImageView preferArrow;
	 
	 ImageView mechanicArrow;
	 
	 ImageView profileArrow;
	 
	 ImageView bookArrow;
	 
	 boolean active = false;

	 /**
	  * Root of the detail view. It is hidden when the mode-0 load returns a status other than
	  * "true".
	  */
	 RelativeLayout parentLayout;
	 
	 RelativeLayout logoutLayout;

	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {


	    super.onConfigurationChanged(newConfig);    



	}
	/**
	 * Builds the screen, restores the session from preferences, attaches every navigation listener
	 * and starts the initial mode-0 load. All view lookups happen after the drawer has received
	 * the layout.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	int orientation;
		// Window features must be requested before any content view is set, which is why this call
		// comes before setContentView.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
		setContentView(R.layout.cancelsurrenderconnection);
		
		// Places the custom title-bar layout. The title_tv text set further down lives in this
		// bar.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_bar);
		
		context = this;
		DisplayMetrics metrics = new DisplayMetrics();
		
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
         int currentWidth = metrics.widthPixels;
		
		orientation = this.getResources().getConfiguration().orientation;
		
		if(orientation==Configuration.ORIENTATION_LANDSCAPE){
		
			sideMenu = MenuDrawer.attach(this);
			
		}else{
			
			sideMenu = MenuDrawer.attach(this);
		}
		sideMenu = MenuDrawer.attach(this);

		// The screen layout becomes the drawer's content and side_navigation becomes its menu. The
		// findViewById calls below rely on both being attached, because they look up menu rows as
		// well as screen fields.
		sideMenu.setContentView(R.layout.cancelsurrenderconnection);
		sideMenu.setMenuView(R.layout.side_navigation);
		confirmDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		// This "MyPref" file is the one logoutListener clears and the task reads its request URL
		// from.
		prefs = getSharedPreferences("MyPref", MODE_PRIVATE);
		
		// Restores the session into LoginActivity's static fields. A missing key yields "" rather
		// than null; after logout the keys are removed, so each field reads as "". userId and
		// androidId set here are later sent as parameters by the mode-1 cancel request.
		LoginActivity.consumerAddress = prefs.getString("consumer_add", "");
		LoginActivity.consumerContactType = prefs.getString("consumer_contact", "");
		LoginActivity.consumerEmail = prefs.getString("consumer_email", "");
		LoginActivity.consumerName = prefs.getString("consumer_name", "");
		LoginActivity.consumerNumber = prefs.getString("consumer_no", "");
		LoginActivity.consumerPhone1 = prefs.getString("consumer_phone1", "");
		LoginActivity.consumerPhone2 = prefs.getString("consumer_phone2", "");
		LoginActivity.distributorAddress = prefs.getString("dist_add", "");
		LoginActivity.distributorName = prefs.getString("dist_name", "");
		LoginActivity.distributorContact = prefs.getString("dist_contact", "");
		LoginActivity.distributorEmail = prefs.getString("dist_email", "");
		LoginActivity.distributorName = prefs.getString("dist_name", "");
		
		LoginActivity.userId = prefs.getString("userid", "");
		LoginActivity.androidId = prefs.getString("androidid", "");
		LoginActivity.hashKey = prefs.getString("hashkey", "");

		parentLayout = (RelativeLayout)findViewById(R.id.cancel_surrender_parent);
		
		cancelButton = (Button)findViewById(R.id.cancel_button_surrender);
		
		// The Cancel button does not send anything by itself; it only opens the confirmation
		// dialog.
		cancelButton.setOnClickListener(cancelButtonListener);
		
		TextView textView = (TextView) findViewById(R.id.title_tv);
		textView.setText("Surrender Connection > cancel");
		
		consNoText = (TextView)findViewById(R.id.cons_no_val);
		applyDateText= (TextView)findViewById(R.id.apply_date_val);
		statusText = (TextView)findViewById(R.id.surrender_status_val);
		approvedDateText= (TextView)findViewById(R.id.approved_date_val);
		approvedDateLabel = (TextView)findViewById(R.id.approved_date);
		RelativeLayout bookInnerFirstLayout = (RelativeLayout)findViewById(R.id.book_inner_first_rl);
		
		RelativeLayout surrenderTab = (RelativeLayout)findViewById(R.id.surrender_rl);
		
		
		ImageView drawerButton = (ImageView)findViewById(R.id.drawer_button);
		
		drawerButton.setOnClickListener(drawerListener);
		
		bookLayout = (RelativeLayout)findViewById(R.id.book_inner_layout);
		
		RelativeLayout bookButton = (RelativeLayout)findViewById(R.id.book_cyclinder_rl);
		RelativeLayout distributorTab = (RelativeLayout)findViewById(R.id.change_distributor_rl);
		RelativeLayout dbcTab = (RelativeLayout)findViewById(R.id.dbc_rl);
		RelativeLayout preferTab = (RelativeLayout)findViewById(R.id.prefer_rl);
		RelativeLayout mechanicTab = (RelativeLayout)findViewById(R.id.mechanic_rl);
		RelativeLayout profileTab = (RelativeLayout)findViewById(R.id.profile_rl);
		logoutLayout = (RelativeLayout)findViewById(R.id.logout_rl);
		
		logoutLayout.setOnClickListener(logoutListener);
		bookButton.setOnClickListener(bookToggleListener);
		distributorTab.setOnClickListener(changeDistributorToggleListener);
		mechanicTab.setOnClickListener(mechanicToggleListener);
		preferTab.setOnClickListener(preferToggleListener);
		profileTab.setOnClickListener(profileToggleListener);
		surrenderTab.setOnClickListener(surrenderToggleListener);
		dbcTab.setOnClickListener(dbcToggleListener);
		
		changeDistributorLayout = (RelativeLayout)findViewById(R.id.change_distributor_inner_layout);
		
		dbcLayout = (RelativeLayout)findViewById(R.id.dbc_inner_layout);
		
		
		surrenderLayout = (RelativeLayout)findViewById(R.id.surrender_inner_layout);
		
		preferLayout = (RelativeLayout)findViewById(R.id.prefer_inner_layout);
		
		mechanicLayout = (RelativeLayout)findViewById(R.id.mechanic_inner_layout);
		
		profileLayout = (RelativeLayout)findViewById(R.id.profile_inner_layout);
		
		
		
		bookArrow = (ImageView)findViewById(R.id.down_arrow_book);
		
		changeArrow = (ImageView)findViewById(R.id.down_arrow_change);
		
		dbcArrow = (ImageView)findViewById(R.id.down_arrow_dbc);
		
		mechanicArrow = (ImageView)findViewById(R.id.down_arrow_mech);
		
		preferArrow = (ImageView)findViewById(R.id.down_arrow_prefer);
		
		profileArrow = (ImageView)findViewById(R.id.down_arrow_profile);
		
		surrenderArrow = (ImageView)findViewById(R.id.down_arrow_surender);
		
		homeLayout = (RelativeLayout)findViewById(R.id.home_rl);
		
		homeLayout.setOnClickListener(homeListener);
		
		// Marks the surrender entry in the side menu as the current section by giving it the hover
		// background, the highlighted icon and white text.
		surrenderTab.setBackgroundResource(R.color.blue_hover);
		
		ImageView surrender_icon = (ImageView)findViewById(R.id.surrender_icon);
		
		surrender_icon.setBackgroundResource(R.drawable.surrender_connection_hov);
		
		TextView surrenderText = (TextView)findViewById(R.id.surrender_tv);

		surrenderText.setTextColor(Color.WHITE);
	

		// Each inner row of a sub-menu opens another screen. The matching listener fields are
		// declared below.
		bookInnerFirstLayout.setOnClickListener(lpgListener);
		
		RelativeLayout bookInnerSecondLayout = (RelativeLayout)findViewById(R.id.book_inner_second_rl);
		
		bookInnerSecondLayout.setOnClickListener(refillHistoryListener);
		
		RelativeLayout bookInnerThirdLayout = (RelativeLayout)findViewById(R.id.book_inner_third_rl);
		
		bookInnerThirdLayout.setOnClickListener(cancelBookingListener);
		
		
		RelativeLayout dbcInnerFirstLayout = (RelativeLayout)findViewById(R.id.dbc_inner_first_rl);
		
		dbcInnerFirstLayout.setOnClickListener(dbcBookingListener);
		
		
		RelativeLayout surrenderInnerFirstLayout = (RelativeLayout)findViewById(R.id.surrender_inner_first_rl);
		
		surrenderInnerFirstLayout.setOnClickListener(surrenderListener);
		
		
		
		RelativeLayout mechanicInnerFirstLayout = (RelativeLayout)findViewById(R.id.mechanic_inner_first_rl);
		
		mechanicInnerFirstLayout.setOnClickListener(hotplateListener);
		
		RelativeLayout mechanicInnerSecondLayout = (RelativeLayout)findViewById(R.id.mechanic_inner_second_rl);
		
		mechanicInnerSecondLayout.setOnClickListener(hotplateHistoryListener);
		
		RelativeLayout profileInnerFirstLayout = (RelativeLayout)findViewById(R.id.profile_inner_first_rl);
		
		profileInnerFirstLayout.setOnClickListener(profileListener);
		
		
		RelativeLayout surrenderInnerSecondLayout = (RelativeLayout)findViewById(R.id.surrender_inner_second_rl);
		
		surrenderInnerSecondLayout.setOnClickListener(cancelSurrenderListener);
		
		
		RelativeLayout mechanicInnerThirdLayout = (RelativeLayout)findViewById(R.id.mechanic_inner_third_rl);
		
		mechanicInnerThirdLayout.setOnClickListener(cancelHotplateListener);
		
		
		
		RelativeLayout profileInnerSecondLayout = (RelativeLayout)findViewById(R.id.profile_inner_second_rl);
		
		profileInnerSecondLayout.setOnClickListener(changeUsernameListener);
		
		RelativeLayout profileInnerThirdLayout = (RelativeLayout)findViewById(R.id.profile_inner_third_rl);
		
		profileInnerThirdLayout.setOnClickListener(changePasswordListener);
		
		
		RelativeLayout changeDistributorInnerFirstLayout = (RelativeLayout)findViewById(R.id.change_distributor_inner_first_rl);
		
		changeDistributorInnerFirstLayout.setOnClickListener(changeDistributorListener);
		
		
		RelativeLayout changeDistributorInnerSecondLayout = (RelativeLayout)findViewById(R.id.change_distributor_inner_second_rl);
		
		changeDistributorInnerSecondLayout.setOnClickListener(cancelChangeDistributorListener);
		
		
		RelativeLayout preferInnerFirstLayout = (RelativeLayout)findViewById(R.id.prefer_inner_first_rl);
		
		preferInnerFirstLayout.setOnClickListener(ptdListener);
		
		RelativeLayout preferInnerSecondLayout = (RelativeLayout)findViewById(R.id.prefer_inner_second_rl);
		
		preferInnerSecondLayout.setOnClickListener(ptdCancelListener);
		
		RelativeLayout contactLayout = (RelativeLayout)findViewById(R.id.contact_rl);
		
		contactLayout.setOnClickListener(contactListener);
		
		RelativeLayout dbcInnerSecondLayout = (RelativeLayout)findViewById(R.id.dbc_inner_second_rl);
		
		dbcInnerSecondLayout.setOnClickListener(cancelDbcListener);
		
		RelativeLayout preferThirdLayout = (RelativeLayout)findViewById(R.id.prefer_inner_third_rl);
		
		RelativeLayout bankSeedingLayout = (RelativeLayout)findViewById(R.id.bank_seed_rl);
		
		RelativeLayout aadhaarSeedingLayout = (RelativeLayout)findViewById(R.id.aadhar_seed_rl);
		
		
		preferThirdLayout.setOnClickListener(ptdModeListener);
		
		bankSeedingLayout.setOnClickListener(bankSeedListener);
		
		aadhaarSeedingLayout.setOnClickListener(aadharSeedListener);

		
		// Initial load in mode 0. Unlike the cancel path, no connectivity check is made before
		// this request.
		SurrenderCancelTask task = new SurrenderCancelTask(0);
		task.execute();

	}
	
	/**
	 * Fills the shared confirmDialog with the custom layout and the surrender-cancel text, then
	 * shows it. OK starts the mode-1 cancel request only when NetworkChecker reports a connection.
	 * The negative button only dismisses the dialog.
	 */
	public void showConfirmDialog(){

		confirmDialog.setContentView(R.layout.custom_dialog);
		
		TextView title_tv = (TextView) confirmDialog.findViewById(R.id.dialog_title);
		RelativeLayout firstRelativeLayout = (RelativeLayout)confirmDialog.findViewById(R.id.custom_dialog_first_rl);
		// An alpha of 225 out of 255 leaves this background slightly see-through.
		firstRelativeLayout.getBackground().setAlpha(225);
		
		TextView bodyView = (TextView)confirmDialog.findViewById(R.id.dialog_text_view);
		bodyView.setText(R.string.surrender_connection_cancel_string);
		Button okButton = (Button)confirmDialog.findViewById(R.id.dialoge_positive_button);
		Button cancelButton = (Button)confirmDialog.findViewById(R.id.dialoge_negative_button);
		
		okButton.setText("OK");
		
		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDialog.dismiss();
				NetworkChecker checker = new NetworkChecker(context);
				// When there is no connection, only a toast appears and no task is created.
				if(checker.isConnected()){
				// A new task is built for each confirmation because an AsyncTask instance can be
				// executed only once.
				SurrenderCancelTask task = new SurrenderCancelTask(1);
				task.execute();
				}else{
					Toast.makeText(context,R. string.connection_error_message, Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDialog.dismiss();
			}
		});
		confirmDialog.show();
	
	}
	OnClickListener cancelButtonListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			showConfirmDialog();

		}
	};
	OnClickListener drawerListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			sideMenu.toggleMenu();

		}
	};
	
	/**
	 * Each toggle listener works the same way: a GONE sub-menu becomes VISIBLE with an up arrow,
	 * and any other visibility, INVISIBLE included, collapses it to GONE with a down arrow. The
	 * sub-menus are independent, so several can be open at once.
	 */
	OnClickListener bookToggleListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			if(bookLayout.getVisibility() == View.GONE)
			{
				bookLayout.setVisibility(View.VISIBLE);
				bookArrow.setBackgroundResource(R.drawable.arrowup);
			}else{
				bookLayout.setVisibility(View.GONE);
				bookArrow.setBackgroundResource(R.drawable.arrowdown);
			}
		}
	};
	
	
	OnClickListener profileToggleListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			if(profileLayout.getVisibility() == View.GONE)
			{
				profileLayout.setVisibility(View.VISIBLE);
				profileArrow.setBackgroundResource(R.drawable.arrowup);
			}else{
				profileLayout.setVisibility(View.GONE);
				profileArrow.setBackgroundResource(R.drawable.arrowdown);
			}
		}
	};
	
	
	OnClickListener changeDistributorToggleListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			if(changeDistributorLayout.getVisibility() == View.GONE)
			{
				changeDistributorLayout.setVisibility(View.VISIBLE);
				changeArrow.setBackgroundResource(R.drawable.arrowup);
			}else{
				changeDistributorLayout.setVisibility(View.GONE);
				changeArrow.setBackgroundResource(R.drawable.arrowdown);
			}
		}
	};
	
	
	
	OnClickListener dbcToggleListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			if(dbcLayout.getVisibility() == View.GONE)
			{
				dbcLayout.setVisibility(View.VISIBLE);
				dbcArrow.setBackgroundResource(R.drawable.arrowup);
			}else{
				dbcLayout.setVisibility(View.GONE);
				dbcArrow.setBackgroundResource(R.drawable.arrowdown);
			}
		}
	};
	
	OnClickListener surrenderToggleListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			if(surrenderLayout.getVisibility() == View.GONE)
			{
				surrenderLayout.setVisibility(View.VISIBLE);
				surrenderArrow.setBackgroundResource(R.drawable.arrowup);
			}else{
				surrenderLayout.setVisibility(View.GONE);
				surrenderArrow.setBackgroundResource(R.drawable.arrowdown);
			}
		}
	};
	
	
	OnClickListener preferToggleListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			if(preferLayout.getVisibility() == View.GONE)
			{
				preferLayout.setVisibility(View.VISIBLE);
				preferArrow.setBackgroundResource(R.drawable.arrowup);
			}else{
				preferLayout.setVisibility(View.GONE);
				preferArrow.setBackgroundResource(R.drawable.arrowdown);
			}
		}
	};
	
	OnClickListener mechanicToggleListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			if(mechanicLayout.getVisibility() == View.GONE)
			{
				mechanicLayout.setVisibility(View.VISIBLE);
				mechanicArrow.setBackgroundResource(R.drawable.arrowup);
				
			}else{
				mechanicLayout.setVisibility(View.GONE);
				mechanicArrow.setBackgroundResource(R.drawable.arrowdown);
			}
		}
	};
	
	
	OnClickListener contactListener = new OnClickListener() {
	
		@Override
		public void onClick(View v) {
	
			Intent i = new Intent(context, Contact.class);
			
			startActivity(i);
	
	
		}
	};
	
	/**
	 * Clears the session both in memory and on disk, then returns to the login screen. Putting
	 * null removes a preference key, so later getString calls fall back to their defaults.
	 * commit() writes synchronously, so the keys are gone before LoginActivity starts. CLEAR_TOP
	 * closes any activities above an existing LoginActivity in the task, and finish() removes this
	 * screen.
	 */
	OnClickListener logoutListener = new OnClickListener() {
	
		@Override
		public void onClick(View v) {
		
			SharedPreferences pref = context.getSharedPreferences("MyPref", MODE_PRIVATE);
			 
	        SharedPreferences.Editor editor = pref.edit();
	        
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
	    	Intent i = new Intent(context, LoginActivity.class); 
	    	i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    	startActivity(i);
	    	finish();
	    
	    	}
	};
	
	
	OnClickListener bankSeedListener = new OnClickListener() {

		@Override
		public void onClick(View v) {


			Intent i = new Intent(context, BankSeeding.class);
			
			context.startActivity(i);

		}
	};
	
	OnClickListener aadharSeedListener = new OnClickListener() {

		@Override
		public void onClick(View v) {


			
			
		}
	};
	
	
	/**
	 * Starts PTD with the extra "mode" set to 1. ptdListener starts the same screen without this
	 * extra.
	 */
	OnClickListener ptdModeListener = new OnClickListener() {

		@Override
		public void onClick(View v) {


			Intent i = new Intent(context, PTD.class);
			
			i.putExtra("mode", 1);
			
			startActivity(i);

		}
	};
	
	
	
	OnClickListener cancelDbcListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			
			Intent i = new Intent(context, CancelDBCRequest.class);
			
			startActivity(i);

		}
	};
	
	
	OnClickListener dbcBookingListener = new OnClickListener() {

		@Override
		public void onClick(View v) {


			Intent i = new Intent(context, DBCBooking.class);
			
			startActivity(i);

		}
	};
	
	OnClickListener surrenderListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			
			Intent i = new Intent(context, Surrender.class);
			
			startActivity(i);

		}
	};
	
	OnClickListener changeDistributorListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			
			Intent i = new Intent(context, ChangeDistributor.class);
			
			startActivity(i);

		}
	};
	
	OnClickListener ptdListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			
			Intent i = new Intent(context, PTD.class);
			
			startActivity(i);

		}
	};
	
	
	OnClickListener ptdCancelListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			
			Intent i = new Intent(context, PTDcancel.class);
			
			startActivity(i);

		}
	};
	
	OnClickListener cancelChangeDistributorListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			
			Intent i = new Intent(context, CancelChangeDistributor.class);
			
			startActivity(i);

		}
	};
	
	
	OnClickListener changePasswordListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			
			Intent i = new Intent(context, ChangePassword.class);
			
			startActivity(i);

		}
	};
	
	
	
	OnClickListener changeUsernameListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent i = new Intent(context, ChangeUsername.class);
			
			startActivity(i);

		}
	};
	
	
	
	/**
	 * Starts this same activity class again.
	 */
	OnClickListener cancelSurrenderListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent i = new Intent(context, CancelSurrenderConnection.class);
			
			startActivity(i);

		}
	};
	
	
	
	OnClickListener cancelHotplateListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent i = new Intent(context, CancelHotplateRequest.class);
			
			startActivity(i);
		}
	};
	
	OnClickListener profileListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			
	    
	    	Intent i = new Intent(context, profile.class);
			
			startActivity(i);

		}
	};
	
	/**
	 * hotplateListener and lpgListener both start LpgRefill. The static home.serviceType,
	 * "hotplate" here and "lpg" there, is the only thing that differs, and it is set before
	 * startActivity.
	 */
	OnClickListener hotplateListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			
	    
	    	home.serviceType = "hotplate";
			Intent i = new Intent(context, LpgRefill.class);
			
			startActivity(i);

		}
	};
	
	
	OnClickListener cancelBookingListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			
	    
	    	Intent i = new Intent(context, CancelBooking.class);
			
			startActivity(i);

		}
	};
	
	OnClickListener hotplateHistoryListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			
	    
	    	Intent i = new Intent(context, HotplateHistory.class);
			
			startActivity(i);

		}
	};
	
	
	
    OnClickListener homeListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {

			Intent i = new Intent(context, home.class);
			
			startActivity(i);


		}
	};
	
	
	OnClickListener lpgListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			
	    
	    	home.serviceType = "lpg";
			Intent i = new Intent(context, LpgRefill.class);
			
			startActivity(i);

		}
	};
	
	OnClickListener refillHistoryListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			
	    
	    	
			Intent i = new Intent(context, RefillHistory.class);
			
			startActivity(i);

		}
	};
	

	 /**
	  * Back closes this screen and opens home. The method returns false for every key, back
	  * included, so the event is always reported as not consumed.
	  */
	 @Override
		public boolean onKeyDown(int keyCode, KeyEvent event)
		{
			if (keyCode == KeyEvent.KEYCODE_BACK)
			{
				finish();
				Intent intent= new Intent(context, home.class);
				
				startActivity(intent);
			}
			return false;
		}
	 
	 
	/**
	 * Performs one request to the surrender-cancel URL. Mode 0 loads the request details and mode
	 * 1 asks the server to cancel it. Its fields are written in doInBackground and parseResponse
	 * on the worker thread, then read in onPostExecute on the UI thread.
	 */
	class SurrenderCancelTask extends AsyncTask<Void, Void, Void>
	{
		int mode = 0;
		
		String response = null;
		
		String consumerNumber,applyDate,surrenderStatus,approveDate,cancellationDate,status,message;
		
		/**
		 * Stays 0 unless CanCancel parses to a number. Any value other than 1 hides the Cancel
		 * button.
		 */
		int canCancel;
		
		/**
		 * Set for a reply without SurrenderInfo or one that fails to parse. onPostExecute checks
		 * it before looking at status.
		 */
		boolean noInfoElement = false;
		
		
		SurrenderCancelTask(int mode)
		{
			this.mode = mode;
		}
		

		@Override
		protected Void doInBackground(Void... params) {

			ApiClient object = new ApiClient(context);

			// The endpoint comes from the "surrender_cancel" preference and is null if that key is
			// not stored.
			String url = prefs.getString("surrender_cancel", null);
			
			// Names and values alternate in this list, like params1: token carries the stored
			// userid, and deviceID carries the device's ANDROID_ID.
			ArrayList<String> values = new ArrayList<String>();

			values.add("token");

			values.add(prefs.getString("userid",""));

			values.add("deviceID");

			values.add(Secure.getString(getContentResolver(),
					Secure.ANDROID_ID));

			// The view request sends only mode=View; the server identifies the user from the token
			// and deviceID values.
			if(mode == 0)
			{
				ArrayList<String> params1 = new ArrayList<String>();
				
				params1.add("mode");
				
				params1.add("View");
				
				response = object.postRequest(url, params1, values,
						CancelSurrenderConnection.this);
			}
			
			else if(mode == 1)
			{
				// parameter names and values alternate in this list
				ArrayList<String> params1 = new ArrayList<String>();

				// The cancel request adds the session ids restored in onCreate and the surrenderId
				// and consumerId from the last mode-0 parse.
				params1.add(LoginActivity.androidIdParamName);

				params1.add(LoginActivity.androidId);

				params1.add(LoginActivity.userIdParamName);

				params1.add(LoginActivity.userId);

				params1.add("mode");

				params1.add("Cancel");
				
				params1.add("surrenderId");
				
				params1.add(surrenderId);
				
				params1.add("consumerId");
				
				params1.add(consumerId);

				response = object.postRequest(url, params1, values,
						CancelSurrenderConnection.this);

			}
			

			// For a null or empty reply nothing is parsed, so status stays null and noInfoElement
			// stays false. onPostExecute then shows the "Invalid access" dialog, unless
			// ApiClient.hasError is set.
			if (response != null && response.length()>0) {
				parseResponse(response);

			} 

			return null;

		}
		
		/**
		 * Runs on the background thread and only sets fields; no views are touched here. Only the
		 * first SurrenderInfo element is read. Status is compared ignoring case, and a value other
		 * than "true" or "false" leaves message null. A parser or I/O failure is printed and
		 * sets noInfoElement.
		 */
		void parseResponse(String response)
		{
			DocumentBuilderFactory dbf = DocumentBuilderFactory
					.newInstance();

			DocumentBuilder db = null;
			
			try {
				db = dbf.newDocumentBuilder();
				InputSource is = new InputSource();
				// The DOM parser reads the reply string directly through a character stream.
				is.setCharacterStream(new StringReader(response));

				Document doc = db.parse(is);
				
				// Normalizing merges adjacent text nodes, so item(0) of an element's children
				// holds its whole text.
				doc.getDocumentElement().normalize();
				
				NodeList statNodes = doc.getElementsByTagName("SurrenderInfo");
				
				if(statNodes != null && statNodes.getLength()>0 )
				{
					Element rowElement =  (Element) statNodes.item(0);
					
					// Every field is read from the first SurrenderInfo element.
					// getElementsByTagName searches all of its descendants, not just its direct
					// children.
					Element statusElement = (Element)rowElement.getElementsByTagName("Status").item(0);
					
					status = ApiClient
							.nodeText(statusElement.getChildNodes().item(0));
					
					if(status.equalsIgnoreCase("true"))
					{
					
						// A mode-0 reply with status "true" fills the detail fields and the ids.
						// Any other mode reads only Message.
						if(mode == 0)
						{
							Element cnoElement = (Element)rowElement.getElementsByTagName("ConsumerNumber").item(0);

							consumerNumber = ApiClient
									.nodeText(cnoElement.getChildNodes().item(0));
							
							Element dateElement = (Element)rowElement.getElementsByTagName("ApplyDate").item(0);
							
							applyDate = ApiClient
									.nodeText(dateElement.getChildNodes().item(0));
							
							Element tempElement = (Element)rowElement.getElementsByTagName("SurrenderStatus").item(0);
						    
							surrenderStatus = ApiClient
								.nodeText(tempElement.getChildNodes().item(0));
							
							// Only "Approved" reads ApproveDate and only "Cancelled" reads
							// CancellationDate. Any other status leaves both dates null.
							if(surrenderStatus.equalsIgnoreCase("Approved"))
							{
								Element approveElement = (Element)rowElement.getElementsByTagName("ApproveDate").item(0);
								
								approveDate = ApiClient
										.nodeText(approveElement.getChildNodes().item(0));
							}
							
							else if(surrenderStatus.equalsIgnoreCase("Cancelled"))
							{
								Element approveElement = (Element)rowElement.getElementsByTagName("CancellationDate").item(0);
								
								cancellationDate = ApiClient
										.nodeText(approveElement.getChildNodes().item(0));
							}
							
							String cancelValue = ApiClient
									.nodeText(((Element)rowElement.getElementsByTagName("CanCancel").item(0)).getChildNodes().item(0));
							
							// An empty CanCancel leaves canCancel at 0. For example, "1" becomes
							// 1, which later shows the Cancel button.
							if(!cancelValue.isEmpty())
							{
								canCancel = Integer.parseInt(cancelValue);
							}
							
							// These two values go to the enclosing activity's fields rather than
							// the task's, so the next mode-1 task can send them.
							Element surrenderIdElm = (Element)rowElement.getElementsByTagName("SurrenderRowId").item(0);
							
							surrenderId = ApiClient
									.nodeText(surrenderIdElm.getChildNodes().item(0));
							
							Element conIdElm = (Element)rowElement.getElementsByTagName("ConsumerId").item(0);
							
							consumerId = ApiClient
									.nodeText(conIdElm.getChildNodes().item(0));
						}
						
						else
						{
							Element messageElement = (Element)rowElement.getElementsByTagName("Message").item(0);
							
							message  = ApiClient
									.nodeText(messageElement.getChildNodes().item(0));
						}
							
					
					}
					
					else if(status.equalsIgnoreCase("false"))
					{
						Element messageElement = (Element)rowElement.getElementsByTagName("Message").item(0);
						
						message  = ApiClient
								.nodeText(messageElement.getChildNodes().item(0));
					}
				}
				
				else{
					
					// Set when the document has no SurrenderInfo or does not parse. onPostExecute
					// shows the maintenance message for it.
					noInfoElement= true;
				}
				
				
				
			} catch (ParserConfigurationException e1) {
				e1.printStackTrace();
				noInfoElement= true;
			} catch (SAXException e) {
				e.printStackTrace();
				noInfoElement= true;
			} catch (IOException e) {
				e.printStackTrace();
				noInfoElement= true;
			}
			
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

			// Creates a new progress dialog for this run. Disabling the Cancel button while the
			// request runs stops a second confirmation from being opened mid-request.
			progressDialog = new ProgressDialog(context);

			progressDialog.setMessage("Loading Data...");

			progressDialog.show();
			
			cancelButton.setEnabled(false);

		}
		
		protected void onPostExecute(Void result)
		{
			
			super.onPostExecute(result);
		
			
			// The dialog is dismissed only if it is still showing.
			if(progressDialog!=null && progressDialog.isShowing())
			{
				progressDialog.dismiss();	
			}
			
			// The button is re-enabled after every run, whatever the outcome. Its visibility is
			// changed only by a mode-0 reply with status "true".
			cancelButton.setEnabled(true);
			
			// The static ApiClient.hasError flag outranks every other outcome, so the reply fields
			// are not used when it is set.
			if (ApiClient.hasError) {
				Toast.makeText(context, R.string.unexpected_string,
						Toast.LENGTH_SHORT).show();
			} else {

				if (noInfoElement ){
					
					
					
					Toast.makeText(context, R.string.maintaince_message,
							Toast.LENGTH_SHORT).show();


				}else{

			
					// A non-empty reply with SurrenderInfo reaches the mode branches. An empty
					// reply falls to the "Invalid access" dialog at the end.
					if (response != null && response.length()>0) {

                     if(mode == 0)
                   {
						
						
						// Example: with SurrenderStatus "Cancelled", the date row shows
						// cancellationDate and its label changes to cancel_date. For "Approved"
						// the label is kept and approveDate is shown. For any other status the
						// date row keeps whatever the layout holds.
						if(status.equalsIgnoreCase("true"))
						{
						
						consNoText.setText(consumerNumber);
						applyDateText.setText(applyDate);
						statusText.setText(surrenderStatus);
						
						if(surrenderStatus.equalsIgnoreCase("Approved"))
						{
						approvedDateText.setText(approveDate);
						}
						
						
						else if(surrenderStatus.equalsIgnoreCase("Cancelled"))
						{
							approvedDateText.setText(cancellationDate);
							approvedDateLabel.setText(R.string.cancel_date);
						}
						
						if(canCancel == 1)
						{
							cancelButton.setVisibility(View.VISIBLE);
						}
						
						else
						{
							cancelButton.setVisibility(View.GONE);
						}
						
						}
						
						else
						{
							// For a status other than "true", the server message is shown and the
							// whole detail view is hidden, leaving only the menu and title bar.
							Toast.makeText(context, message,
									Toast.LENGTH_SHORT).show();
							
							parentLayout.setVisibility(View.GONE);
						}

						}
                   
                  else if(mode == 1)
                  {
                	  // After a cancel, the server message is always shown. Only status "true"
                	  // leads on to the home screen; otherwise the user stays on this screen.
                	  Toast.makeText(context, message,
								Toast.LENGTH_SHORT).show();
                	  
                	  if(status.equalsIgnoreCase("true"))
						{
                	  Intent i = new Intent(context, home.class);
  					startActivity(i);
						}
                		  
                		  
                  }


					} else {
						
						// onPostExecute already runs on the main thread, so this post only defers
						// building the dialog until after the method returns. Its "Yes" button
						// hands over to LoginLauncher.openLoginScreen with the same message.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
			                
					           @Override
					           public void run()
					           {
					        	   AlertDialog.Builder builder = new AlertDialog.Builder(CancelSurrenderConnection.this,R.style.AppTheme_Dialog);
				              	 
							        builder.setIcon(R.drawable.app_logo).setTitle("Invalid Access").setMessage("Invalid access! Please login again").setPositiveButton("Yes"
							              , new DialogInterface.OnClickListener() {
							         @Override
							         public void onClick(DialogInterface dialog, int which) {
							           
							        	  LoginLauncher.openLoginScreen(CancelSurrenderConnection.this, "Invalid access! Please login again");
							         }
							       }).show();
									  
									  
									
					           }
					       });
						
						
						
					
					}

				}

	
			
			
			}
			
		}


		
	}
	 
}
