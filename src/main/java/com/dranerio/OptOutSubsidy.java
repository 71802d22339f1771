/*
 * Shows a screen where the user picks one of two radio options and submits it to a server
 * endpoint, inside a side-navigation drawer whose rows open other activities. onCreate copies
 * cached login values from the "MyPref" preferences into static fields on LoginActivity and wires
 * every drawer row. If the device is online, it runs OptOutTask in mode 0 to fetch the current
 * state. The confirm button leads through showConfirmDialog to OptOutTask in mode 1, which posts
 * the chosen option. Both modes share the task's XML parsing, and onPostExecute uses the parsed
 * fields to decide whether the confirm button stays visible, which radio is checked and whether
 * the radios stay editable.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class OptOutSubsidy extends Activity{
	/**
	 * Drawer attached to this activity in onCreate; drawerListener opens and closes its menu from
	 * the title bar button.
	 */
	MenuDrawer drawer;
	SharedPreferences prefs;
	TextView messageView;
	Context context;
	RadioButton yesOption,noOption;
	Button confirmButton;
	RadioGroup optionGroup;
	NetworkChecker connectionChecker;
	/**
	 * Base padding of yesOption, captured in onCreate before any adjustment, so
	 * onConfigurationChanged rebuilds padding from these values instead of adding to whatever
	 * padding is already set.
	 */
	int paddingLeft,paddingBottom,paddingTop,paddingRight;
	/**
	 * Shared by every OptOutTask: onPreExecute replaces it with a new dialog and onPostExecute
	 * dismisses whichever one is stored here.
	 */
	ProgressDialog progressDialog;
	RelativeLayout bookInnerLayout,changeDistributorInnerLayout,dbcInnerLayout,surrenderInnerLayout,preferInnerLayout,
	mechanicInnerLayout,profileInnerLayout,logoutLayout,homeLayout;
	ImageView changeDistributorArrow,surrenderArrow,preferArrow,mechanicArrow,bookArrow,dbcArrow,profileArrow;
	/**
	 * Gates every Log call in this class; while false nothing is logged.
	 */
	boolean debug=false;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A custom title must be requested before the first setContentView, or Android throws;
		// setFeatureInt can only install the title layout after content has been set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); 
		setContentView(R.layout.opt_out_subsidy);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title_bar);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The drawer wraps the activity, and the same layout is set again through the drawer with
		// the side menu beside it; all view lookups below run after this.
		drawer = MenuDrawer.attach(this);

		drawer.setContentView(R.layout.opt_out_subsidy);
		drawer.setMenuView(R.layout.side_navigation);

		context=OptOutSubsidy.this;
		connectionChecker=new NetworkChecker(context);
		int width = metrics.widthPixels;
		// Each cached value is copied into LoginActivity's statics, with "" as the default. The
		// logout listener stores null for these keys, which removes them, so after a logout every
		// field reads back as "".
		prefs=getSharedPreferences("MyPref", MODE_PRIVATE);	
		LoginActivity.consumerAddress=prefs.getString("consumer_add","");
		LoginActivity.consumerContactType=prefs.getString("consumer_contact","");
		LoginActivity.consumerEmail=prefs.getString("consumer_email","");
		LoginActivity.consumerName=prefs.getString("consumer_name","");
		LoginActivity.consumerNumber=prefs.getString("consumer_no","");
		LoginActivity.consumerPhone1=prefs.getString("consumer_phone1","");
		LoginActivity.consumerPhone2=prefs.getString("consumer_phone2","");
		LoginActivity.distributorAddress=prefs.getString("dist_add","");
		LoginActivity.distributorName=prefs.getString("dist_name","");
		LoginActivity.distributorContact=prefs.getString("dist_contact","");
		LoginActivity.distributorEmail=prefs.getString("dist_email","");
		LoginActivity.distributorName=prefs.getString("dist_name","");
		LoginActivity.userId=prefs.getString("userid","");
		LoginActivity.androidId=prefs.getString("androidid","");
		LoginActivity.hashKey=prefs.getString("hashkey","");
		// The confirm button starts the submit flow; it is hidden or shown later depending on
		// connectivity and the server's answer.
		confirmButton=(Button) findViewById(R.id.confirm_opt_out);
		confirmButton.setOnClickListener(confirmListener);
		optionGroup=(RadioGroup) findViewById(R.id.radio1);
		yesOption=(RadioButton) findViewById(R.id.yes1_opt);
		noOption=(RadioButton) findViewById(R.id.no1_opt);
		messageView=(TextView) findViewById(R.id.opt_user_message);
		
		TextView txtTitle = (TextView) findViewById(R.id.title_tv);
		txtTitle.setText("Opt Out of Subsidy");

		ImageView imgMenu = (ImageView) findViewById(R.id.drawer_button);
		imgMenu.setOnClickListener(drawerListener);
		
		bookInnerLayout=(RelativeLayout) findViewById(R.id.book_inner_layout);
		RelativeLayout bookLayout=(RelativeLayout) findViewById(R.id.book_cyclinder_rl);
		bookLayout.setOnClickListener(bookToggleListener);

		RelativeLayout bookInnerLayoutFirst=(RelativeLayout) findViewById(R.id.book_inner_first_rl);


		RelativeLayout changeDistributorLayout=(RelativeLayout) findViewById(R.id.change_distributor_rl);
		changeDistributorLayout.setOnClickListener(changeDistributorToggleListener);
		changeDistributorInnerLayout=(RelativeLayout) findViewById(R.id.change_distributor_inner_layout);

		RelativeLayout dbcLayout=(RelativeLayout) findViewById(R.id.dbc_rl);
		dbcLayout.setOnClickListener(dbcToggleListener);
		dbcInnerLayout=(RelativeLayout) findViewById(R.id.dbc_inner_layout);

		RelativeLayout surrenderLayout=(RelativeLayout) findViewById(R.id.surrender_rl);
		surrenderLayout.setOnClickListener(surrenderToggleListener);
		surrenderInnerLayout=(RelativeLayout) findViewById(R.id.surrender_inner_layout);

		RelativeLayout preferLayout=(RelativeLayout) findViewById(R.id.prefer_rl);
		preferLayout.setOnClickListener(preferToggleListener);
		preferInnerLayout=(RelativeLayout) findViewById(R.id.prefer_inner_layout);

		RelativeLayout mechanicLayout=(RelativeLayout) findViewById(R.id.mechanic_rl);
		mechanicLayout.setOnClickListener(mechanicToggleListener);
		mechanicInnerLayout=(RelativeLayout) findViewById(R.id.mechanic_inner_layout);

		RelativeLayout profileLayout=(RelativeLayout) findViewById(R.id.profile_rl);
		profileLayout.setOnClickListener(profileToggleListener);
		profileInnerLayout=(RelativeLayout) findViewById(R.id.profile_inner_layout);

		logoutLayout=(RelativeLayout) findViewById(R.id.logout_rl);
		logoutLayout.setOnClickListener(logoutListener);

		bookArrow=(ImageView) findViewById(R.id.down_arrow_book);
		changeDistributorArrow=(ImageView) findViewById(R.id.down_arrow_change);
		dbcArrow=(ImageView) findViewById(R.id.down_arrow_dbc);
		mechanicArrow=(ImageView) findViewById(R.id.down_arrow_mech);
		preferArrow=(ImageView) findViewById(R.id.down_arrow_prefer);
		profileArrow=(ImageView) findViewById(R.id.down_arrow_profile);
		surrenderArrow=(ImageView) findViewById(R.id.down_arrow_surender);



		homeLayout=(RelativeLayout) findViewById(R.id.home_rl);

		RelativeLayout bookInnerLayoutSecond=(RelativeLayout) findViewById(R.id.book_inner_second_rl);
		RelativeLayout bookInnerLayoutThird=(RelativeLayout) findViewById(R.id.book_inner_third_rl);
		RelativeLayout dbcInnerLayoutFirst=(RelativeLayout) findViewById(R.id.dbc_inner_first_rl);
		RelativeLayout surrenderInnerLayoutFirst=(RelativeLayout) findViewById(R.id.surrender_inner_first_rl);
		RelativeLayout mechanicInnerLayoutFirst=(RelativeLayout) findViewById(R.id.mechanic_inner_first_rl);
		RelativeLayout mechanicInnerLayoutSecond=(RelativeLayout) findViewById(R.id.mechanic_inner_second_rl);
		RelativeLayout profileInnerLayoutFirst=(RelativeLayout) findViewById(R.id.profile_inner_first_rl);
		RelativeLayout surrenderInnerLayoutSecond=(RelativeLayout) findViewById(R.id.surrender_inner_second_rl);
		RelativeLayout mechanicInnerLayoutThird=(RelativeLayout) findViewById(R.id.mechanic_inner_third_rl);
		RelativeLayout profileInnerLayoutSecond=(RelativeLayout) findViewById(R.id.profile_inner_second_rl);
		RelativeLayout profileInnerLayoutThird=(RelativeLayout) findViewById(R.id.profile_inner_third_rl);
		RelativeLayout changeDistributorInnerLayoutFirst=(RelativeLayout) findViewById(R.id.change_distributor_inner_first_rl);
		RelativeLayout changeDistributorInnerLayoutSecond=(RelativeLayout) findViewById(R.id.change_distributor_inner_second_rl);
		RelativeLayout preferInnerLayoutFirst=(RelativeLayout) findViewById(R.id.prefer_inner_first_rl);
		RelativeLayout preferInnerLayoutSecond=(RelativeLayout) findViewById(R.id.prefer_inner_second_rl);
		RelativeLayout preferInnerLayoutThird=(RelativeLayout) findViewById(R.id.prefer_inner_third_rl);
		RelativeLayout dbcInnerLayoutSecond=(RelativeLayout) findViewById(R.id.dbc_inner_second_rl);
		// Context is this activity, so this lookup is the same as a plain findViewById.
		RelativeLayout contactInnerLayout=(RelativeLayout) ((Activity) context).findViewById(R.id.contact_rl);
		RelativeLayout bankSeedLayout=(RelativeLayout) findViewById(R.id.bank_seed_rl);
		RelativeLayout aadharSeedLayout=(RelativeLayout) findViewById(R.id.aadhar_seed_rl);
		// Base padding is read before the API 16 adjustment below, so the stored values exclude
		// the extra 10dp.
		paddingLeft=yesOption.getPaddingLeft();
		paddingBottom=yesOption.getPaddingBottom();
		paddingTop=yesOption.getPaddingTop();
		paddingRight=yesOption.getPaddingRight();
		// On API 16 and above, 10dp is added to the left padding of each radio. The dp value is
		// converted with +0.5 so truncation rounds to the nearest pixel: density 2.0 gives
		// (int)(20.5)=20 px, and density 1.5 gives (int)(15.5)=15 px.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN){

			float scale = getResources().getDisplayMetrics().density;
			int dpAsPixels = (int) (10*scale + 0.5f);
			yesOption.setPadding(yesOption.getPaddingLeft()+dpAsPixels, yesOption.getPaddingTop(), yesOption.getPaddingRight(), yesOption.getPaddingBottom());
			noOption.setPadding(noOption.getPaddingLeft()+dpAsPixels, noOption.getPaddingTop(), noOption.getPaddingRight(), noOption.getPaddingBottom());
		}

		homeLayout.setOnClickListener(homeListener);
		bookInnerLayoutFirst.setOnClickListener(bookLpgListener);
		bookInnerLayoutSecond.setOnClickListener(bookHistoryListener);
		bookInnerLayoutThird.setOnClickListener(bookCancelListener);
		dbcInnerLayoutFirst.setOnClickListener(dbcBookingListener);
		surrenderInnerLayoutFirst.setOnClickListener(surrenderListener);
		mechanicInnerLayoutFirst.setOnClickListener(mechanicBookListener);
		mechanicInnerLayoutSecond.setOnClickListener(hotplateHistoryListener);
		profileInnerLayoutFirst.setOnClickListener(profileListener);
		surrenderInnerLayoutSecond.setOnClickListener(surrenderCancelListener);
		mechanicInnerLayoutThird.setOnClickListener(mechanicCancelListener);
		profileInnerLayoutSecond.setOnClickListener(changeUsernameListener);
		profileInnerLayoutThird.setOnClickListener(changePasswordListener);
		changeDistributorInnerLayoutFirst.setOnClickListener(changeDistributorListener);
		changeDistributorInnerLayoutSecond.setOnClickListener(changeDistributorCancelListener);
		preferInnerLayoutFirst.setOnClickListener(ptdListener);
		preferInnerLayoutSecond.setOnClickListener(preferPtdCancelListener);
		contactInnerLayout.setOnClickListener(contactListener);
		preferInnerLayoutThird.setOnClickListener(preferPtdListener);
		dbcInnerLayoutSecond.setOnClickListener(dbcCancelListener);
		bankSeedLayout.setOnClickListener(bankSeedListener);
		aadharSeedLayout.setOnClickListener(aadhaarSeedListener);

		// The initial state is only fetched when a connection is present. Offline, the confirm
		// button is hidden so no submission can start from this screen until it is reopened.
		if(new NetworkChecker(context).isConnected()){
			OptOutTask optTask =new OptOutTask(0);
			optTask.execute();
		}else{
			confirmButton.setVisibility(View.GONE);
			Toast.makeText(context, R.string.connection_error_message, Toast.LENGTH_SHORT).show();
		}


	}

	/**
	 * Opens BankSeeding through the stored context, which is this activity, so it behaves like the
	 * other rows' startActivity calls.
	 */
	OnClickListener bankSeedListener=new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent bankSeedInent=new Intent(context,BankSeeding.class);
			context.startActivity(bankSeedInent);
		}
	};
	OnClickListener aadhaarSeedListener=new OnClickListener() {

		@Override
		public void onClick(View v) {
		}
	};
	/**
	 * Opens PTD with the int extra "mode" set to 1; ptdListener opens the same screen without that
	 * extra, so the two rows differ only in this value.
	 */
	OnClickListener preferPtdListener =new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent preferInent=new Intent(context,PTD.class);
			preferInent.putExtra("mode", 1);
			startActivity(preferInent);

		}
	};
	OnClickListener dbcCancelListener=new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent dbcCancelInent=new Intent(context,CancelDBCRequest.class);
			startActivity(dbcCancelInent);

		}
	};
	OnClickListener dbcBookingListener=new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent dbcInent=new Intent(context,DBCBooking.class);
			startActivity(dbcInent);

		}
	};
	OnClickListener surrenderListener=new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent surrenderInent=new Intent(context,Surrender.class);
			startActivity(surrenderInent);

		}
	};
	OnClickListener changeDistributorListener=new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent cancelDistInent=new Intent(context,ChangeDistributor.class);
			startActivity(cancelDistInent);

		}
	};
	OnClickListener ptdListener=new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent preferInent=new Intent(context,PTD.class);
			startActivity(preferInent);

		}
	};


	OnClickListener preferPtdCancelListener=new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent cancelPreferInent=new Intent(context,PTDcancel.class);
			startActivity(cancelPreferInent);

		}
	};

	OnClickListener changeDistributorCancelListener=new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent cancelDistInent=new Intent(context,CancelChangeDistributor.class);
			startActivity(cancelDistInent);

		}
	};
	OnClickListener changePasswordListener=new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent changePasswordInent=new Intent(context,ChangePassword.class);
			startActivity(changePasswordInent);

		}
	};

	OnClickListener changeUsernameListener=new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent changeUsernameInent=new Intent(context,ChangeUsername.class);
			startActivity(changeUsernameInent);

		}
	};

	OnClickListener surrenderCancelListener=new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent surrenderCancelInent=new Intent(context,CancelSurrenderConnection.class);
			startActivity(surrenderCancelInent);

		}
	};
	OnClickListener mechanicCancelListener=new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent mechanicCancelIntent=new Intent(context,CancelHotplateRequest.class);
			startActivity(mechanicCancelIntent);

		}
	};

	OnClickListener profileListener=new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent profileInent=new Intent(context,profile.class);
			startActivity(profileInent);

		}
	};
	/**
	 * Opens the same LpgRefill screen as bookLpgListener. The two differ only in the value left in
	 * the static home.serviceType, which is set before the activity starts.
	 */
	OnClickListener mechanicBookListener=new OnClickListener() {

		@Override
		public void onClick(View v) {
			home.serviceType="hotplate";
			Intent mechanicBookIntent=new Intent(context,LpgRefill.class);
			startActivity(mechanicBookIntent);

		}
	};

	OnClickListener bookCancelListener=new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent bookCancelInent=new Intent(context,CancelBooking.class);
			startActivity(bookCancelInent);

		}
	};
	OnClickListener hotplateHistoryListener=new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent hotplateHistoryInent=new Intent(context,HotplateHistory.class);
			startActivity(hotplateHistoryInent);

		}
	};
	OnClickListener homeListener=new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent homeInent=new Intent(context,home.class);
			startActivity(homeInent);

		}
	};

	/**
	 * Sets home.serviceType to "lpg" before opening LpgRefill; mechanicBookListener sets it to
	 * "hotplate" for the same screen.
	 */
	OnClickListener bookLpgListener=new OnClickListener() {

		@Override
		public void onClick(View v) {
			home.serviceType="lpg";
			if(debug)
				Log.i("in", "new book listner");
			Intent bookLpgInent=new Intent(context,LpgRefill.class);
			startActivity(bookLpgInent);
		}

	};
	OnClickListener bookHistoryListener=new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent bookHistoryInent=new Intent(context,RefillHistory.class);
			startActivity(bookHistoryInent);

		}
	};

	/**
	 * This and the toggle listeners below share one pattern: a section header shows its inner
	 * layout when it is GONE and hides it otherwise, swapping the arrow image to match. Any state
	 * other than GONE, including INVISIBLE, counts as open and is collapsed on click.
	 */
	OnClickListener bookToggleListener=new OnClickListener() {

		@Override
		public void onClick(View v) {
			if(bookInnerLayout.getVisibility()==View.GONE){
				bookInnerLayout.setVisibility(View.VISIBLE);
				bookArrow.setBackgroundResource(R.drawable.arrowup);
			}else{
				bookInnerLayout.setVisibility(View.GONE);
				bookArrow.setBackgroundResource(R.drawable.arrowdown);


			}

		}
	};
	OnClickListener profileToggleListener=new OnClickListener() {

		@Override
		public void onClick(View v) {
			if(profileInnerLayout.getVisibility()==View.GONE){
				profileInnerLayout.setVisibility(View.VISIBLE);
				profileArrow.setBackgroundResource(R.drawable.arrowup);
			}else{
				profileInnerLayout.setVisibility(View.GONE);
				profileArrow.setBackgroundResource(R.drawable.arrowdown);


			}

		}
	};
	OnClickListener changeDistributorToggleListener=new OnClickListener() {

		@Override
		public void onClick(View v) {

			if(changeDistributorInnerLayout.getVisibility()==View.GONE){
				changeDistributorInnerLayout.setVisibility(View.VISIBLE);
				changeDistributorArrow.setBackgroundResource(R.drawable.arrowup);
			}else{
				changeDistributorInnerLayout.setVisibility(View.GONE);
				changeDistributorArrow.setBackgroundResource(R.drawable.arrowdown);


			}

		}
	};

	OnClickListener dbcToggleListener=new OnClickListener() {

		@Override
		public void onClick(View v) {

			if(dbcInnerLayout.getVisibility()==View.GONE){
				dbcInnerLayout.setVisibility(View.VISIBLE);
				dbcArrow.setBackgroundResource(R.drawable.arrowup);
			}else{
				dbcInnerLayout.setVisibility(View.GONE);
				dbcArrow.setBackgroundResource(R.drawable.arrowdown);


			}

		}
	};

	OnClickListener surrenderToggleListener=new OnClickListener() {

		@Override
		public void onClick(View v) {
			if(surrenderInnerLayout.getVisibility()==View.GONE){
				surrenderInnerLayout.setVisibility(View.VISIBLE);
				surrenderArrow.setBackgroundResource(R.drawable.arrowup);
			}else{
				surrenderInnerLayout.setVisibility(View.GONE);
				surrenderArrow.setBackgroundResource(R.drawable.arrowdown);


			}

		}
	};
	OnClickListener preferToggleListener=new OnClickListener() {

		@Override
		public void onClick(View v) {
			if(preferInnerLayout.getVisibility()==View.GONE){
				preferInnerLayout.setVisibility(View.VISIBLE);
				preferArrow.setBackgroundResource(R.drawable.arrowup);
			}else{
				preferInnerLayout.setVisibility(View.GONE);
				preferArrow.setBackgroundResource(R.drawable.arrowdown);


			}

		}
	};
	OnClickListener mechanicToggleListener=new OnClickListener() {

		@Override
		public void onClick(View v) {
			if(mechanicInnerLayout.getVisibility()==View.GONE){
				mechanicInnerLayout.setVisibility(View.VISIBLE);
				mechanicArrow.setBackgroundResource(R.drawable.arrowup);
			}else{
				mechanicInnerLayout.setVisibility(View.GONE);
				mechanicArrow.setBackgroundResource(R.drawable.arrowdown);


			}

		}
	};
	OnClickListener contactListener=new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			Intent contactInent=new Intent(context,Contact.class);
			startActivity(contactInent);

		}
	};
	/**
	 * Clears the cached session before returning to the login screen. The static fields are
	 * blanked for the current process, and the keys are stored as null, which removes them from
	 * the preferences.
	 */
	OnClickListener logoutListener=new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			Editor edit = context.getSharedPreferences("MyPref",
					Context.MODE_PRIVATE).edit();
			LoginActivity.consumerAddress = "";
			LoginActivity.consumerContactType = "";
			LoginActivity.consumerEmail = "";
			LoginActivity.consumerName = "";
			LoginActivity.consumerNumber = "";
			LoginActivity.consumerPhone1 = "";
			LoginActivity.consumerPhone2 = "";
			LoginActivity.distributorAddress="";
			LoginActivity.distributorName="";
			LoginActivity.distributorContact="";
			LoginActivity.distributorEmail="";
			LoginActivity.distributorName="";
			// The "logout" flag is set to true alongside the removals, so a later reader of
			// "MyPref" can see that the user signed out.
			edit.putBoolean("logout", true);
			edit.putString("consumer_name", null);
			edit.putString("consumer_no", null);
			edit.putString("consumer_add", null);
			edit.putString("consumer_email", null);
			edit.putString("consumer_contact", null);
			edit.putString("consumer_phone1", null);
			edit.putString("consumer_phone2", null);
			edit.putString("dist_name", null);
			edit.putString("dist_add", null);
			edit.putString("dist_email", null);
			edit.putString("dist_contact", null);
			edit.putString("dist_city",null);
			edit.putBoolean("logout", true);
			edit.putString("userid", null);
			edit.putString("androidid", null);
			edit.putString("hashkey", null);
			// commit writes synchronously, so the cleared values are on disk before LoginActivity
			// starts.
			edit.commit();
			Intent logoutInent=new Intent(context,LoginActivity.class);
			// CLEAR_TOP removes any activities above an existing LoginActivity in the task, and
			// finish() drops this screen, so Back cannot return here.
			logoutInent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(logoutInent);
			finish();


		}
	};
	/**
	 * A submission needs one radio checked. Connectivity is checked again here because it may have
	 * changed since the initial load; offline, the confirm button is hidden and a toast is shown.
	 */
	OnClickListener confirmListener=new OnClickListener() {

		@Override
		public void onClick(View v) {
			if(yesOption.isChecked()||noOption.isChecked()){
				if(connectionChecker.isConnected()){
					showConfirmDialog();

				}else{
					confirmButton.setVisibility(View.GONE);
					Toast.makeText(context, R.string.connection_error_message,
							Toast.LENGTH_SHORT).show();
				}

			}else
				Toast.makeText(OptOutSubsidy.this, "Select atleast one option", Toast.LENGTH_SHORT).show();
		}
	};

	OnClickListener drawerListener=new OnClickListener() {

		@Override
		public void onClick(View v) {
			drawer.toggleMenu();

		}
	};


	/**
	 * Builds a full-screen translucent Dialog from the custom layout to ask for confirmation. The
	 * first layout's background alpha is set to 225 of 255, so it is slightly see-through. OK
	 * dismisses the dialog first, so the task's progress dialog is not stacked under it, then
	 * checks connectivity again before starting OptOutTask in mode 1. Cancel only dismisses.
	 */
	public void showConfirmDialog() {
		final Dialog d = new Dialog(context,
				android.R.style.Theme_Translucent_NoTitleBar);
		d.setContentView(R.layout.custom_dialog);
		TextView dialogHeading = (TextView) d.findViewById(R.id.dialog_title);
		RelativeLayout firstRl = (RelativeLayout) d
				.findViewById(R.id.custom_dialog_first_rl);
		TextView dialogText = (TextView) d
				.findViewById(R.id.dialog_text_view);
		dialogText.setText(R.string.opt_out_msg);
		firstRl.getBackground().setAlpha(225);
		Button dialogOkButton = (Button) d.findViewById(R.id.dialoge_positive_button);
		Button dialogCancelButton = (Button) d
				.findViewById(R.id.dialoge_negative_button);
		dialogOkButton.setText("OK");
		dialogOkButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				d.dismiss();
				if(connectionChecker.isConnected()){
					OptOutTask task = new OptOutTask(1);
					task.execute();
	
				}else{
					Toast.makeText(context, R.string.connection_error_message,
							Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		
		dialogCancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				d.dismiss();

			}
		});

		d.show();
	}



	// mode 0 loads the current opt-out state, mode 1 submits a new request
	class OptOutTask extends AsyncTask<Void, Void, Void> {
		/**
		 * These fields are filled on the background thread by parseResponse and read in
		 * onPostExecute once the background work has finished; each task instance has its own
		 * copy.
		 */
		String response,message,reason,date,status;
		/**
		 * canRequest defaults to 0 and scrollOfHonour to 2. If the server omits these values, mode
		 * 0 treats the request as blocked and checks noOption, unless canRequest arrives as some
		 * other number.
		 */
		int mode,canRequest,scrollOfHonour=2;
		/**
		 * Set when the XML has no OptOutInfo element or fails to parse; it stays false when no
		 * response arrived, so that case is handled separately in onPostExecute.
		 */
		boolean noData=false;
		public OptOutTask(int mode) {
			this.mode = mode;
		}
		@Override
		protected Void doInBackground(Void... params) {
			String url=prefs.getString("opt_out_subsidy", null);
			ApiClient apiclient=new ApiClient(OptOutSubsidy.this);
			if(url!=null){
				ArrayList<String> urlParam=new ArrayList<String>();
				urlParam.add("token");
				urlParam.add(prefs.getString("userid", ""));
				urlParam.add("deviceID");
				urlParam.add(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
				// Mode 0 posts mode=View to read the current state; mode 1 posts mode=New together
				// with the chosen option.
				if(mode==0){
					ArrayList<String> pairs=new ArrayList<String>();
					pairs.add("mode");
					pairs.add("View");
					response = apiclient.postStringUrl(url, pairs, urlParam,
							OptOutSubsidy.this);

				}else if(mode==1){

					ArrayList<String> pairs=new ArrayList<String>();
					pairs.add("mode");
					pairs.add("New");
					// The choice is sent as 1 for yesOption and 2 for noOption. confirmListener
					// only proceeds when one is checked, so the default of 2 is kept only when
					// noOption is checked.
					if(yesOption.isChecked())
						scrollOfHonour=1;
					else if(noOption.isChecked())
						scrollOfHonour=2;
					pairs.add("scrollOfHonour");
					pairs.add(""+scrollOfHonour);
					response = apiclient.postStringUrl(url, pairs, urlParam,
							OptOutSubsidy.this);
				}
				// Only a non-empty reply is parsed; a null or empty reply leaves every parsed
				// field at its default.
				if (response != null && response.length() > 0) {
					if(debug)
						Log.i("res", "is"+response);
					parseResponse(response);


				}
			}
			return null;
		}
		/**
		 * Parses the reply as XML and reads the first OptOutInfo element. Mode 0 reads CanRequest,
		 * and only when it is not 1 also reads Reason, Date and ScrollOfHonour. Mode 1 reads
		 * Message, ScrollOfHonour and Status. For example, <CanRequest>1</CanRequest> sets
		 * canRequest to 1 and skips the other tags. A missing OptOutInfo element or any parser,
		 * SAX or IO failure sets noData instead.
		 */
		void parseResponse(String response){
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();

			try{
				DocumentBuilder dBuilder = dbFactory.newDocumentBuilder(); //for xml
				InputSource is = new InputSource();
				is.setCharacterStream(new StringReader(response));
				Document doc = dBuilder.parse(is);
				// normalize merges adjacent text nodes, so the first child of each element below
				// holds the element's whole text.
				doc.getDocumentElement().normalize();
				NodeList infoNode=doc.getElementsByTagName("OptOutInfo");
				if(infoNode!=null&&infoNode.getLength()>0){
					if(mode==0){
						Element element1=(Element) infoNode.item(0);
						NodeList canRequestNode=element1.getElementsByTagName("CanRequest");
						Element value=(Element) canRequestNode.item(0);
						String cRequest=ApiClient.nodeText(value.getChildNodes().item(0));
						// Empty CanRequest text leaves canRequest at its default of 0, which is
						// handled as a blocked request.
						if(!cRequest.isEmpty()){
							canRequest=Integer.parseInt(cRequest);
						}
						if(canRequest!=1){

							NodeList reasonNode=element1.getElementsByTagName("Reason");
							Element value1=(Element) reasonNode.item(0);
							String reasonText=ApiClient.nodeText(value1.getChildNodes().item(0));
							reason=reasonText;

							NodeList dateNode=element1.getElementsByTagName("Date");
							Element value2=(Element) dateNode.item(0);
							String dateText=ApiClient.nodeText(value2.getChildNodes().item(0));
							date=dateText;

							NodeList scrollNode=element1.getElementsByTagName("ScrollOfHonour");
							Element value3=(Element) scrollNode.item(0);
							String scrollText=ApiClient.nodeText(value3.getChildNodes().item(0));
							// An empty ScrollOfHonour keeps the previous value: the default 2 in
							// mode 0, or the value chosen in doInBackground in mode 1.
							if(!scrollText.isEmpty())
								scrollOfHonour=Integer.parseInt(scrollText);
						}
					}else if(mode==1){

						Node node=infoNode.item(0);
						Element element1=(Element) node;
						NodeList messageNode=element1.getElementsByTagName("Message");
						Element value1=(Element) messageNode.item(0);
						String messageText=ApiClient.nodeText(value1.getChildNodes().item(0));
						message=messageText;

						NodeList scrollNode=element1.getElementsByTagName("ScrollOfHonour");
						Element value3=(Element) scrollNode.item(0);
						String scrollText=ApiClient.nodeText(value3.getChildNodes().item(0));
						if(!scrollText.isEmpty())
							scrollOfHonour=Integer.parseInt(scrollText);

						NodeList statusNode=element1.getElementsByTagName("Status");
						Element value2=(Element) statusNode.item(0);
						String statusText=ApiClient.nodeText(value2.getChildNodes().item(0));
						status=statusText;
					}
				}else{
					noData=true;

				}

			} catch (ParserConfigurationException e) {
				e.printStackTrace();
				noData=true;
			} catch (SAXException e) {
				e.printStackTrace();
				noData=true;
			} catch (IOException e) {
				e.printStackTrace();
				noData=true;
			}
		}


		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(progressDialog!=null){
				if(progressDialog.isShowing())
					progressDialog.dismiss();
			}
			confirmButton.setEnabled(true);
			// ApiClient.hasError is a static flag checked before anything else, so when it is set
			// the reply is ignored and the confirm button is hidden.
			if(ApiClient.hasError){
				Toast.makeText(context, R.string.unexpected_string, Toast.LENGTH_SHORT).show();
				confirmButton.setVisibility(View.GONE);

			}else{
				// A null reply also covers the case where no URL was stored. The dialog is posted
				// to the main looper, so it is shown after this callback returns; choosing "Yes"
				// sends the user to the login screen through LoginLauncher.
				if(response==null || response.isEmpty()){
					Handler h=new Handler(Looper.getMainLooper());
					h.post(new Runnable() {
						public void run() {

							new AlertDialog.Builder(OptOutSubsidy.this,
									R.style.AppTheme_Dialog)
									.setIcon(
											R.drawable.app_logo)
									.setTitle("Invalid Access")
									.setMessage("Invalid access! Please login again")
									.setPositiveButton("Yes",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {

													LoginLauncher.openLoginScreen(OptOutSubsidy.this,
															"Invalid access! Please login again");
												}
											}).show();

						}
					});

				}else{
					if(response!=null && response.isEmpty()){
						confirmButton.setVisibility(View.GONE);
						Handler h=new Handler(Looper.getMainLooper());
						h.post(new Runnable() {
							public void run() {

								new AlertDialog.Builder(OptOutSubsidy.this,
										R.style.AppTheme_Dialog)
										.setIcon(
												R.drawable.app_logo)
										.setTitle("Invalid Access")
										.setMessage("Invalid access! Please login again")
										.setPositiveButton("Yes",
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {

														LoginLauncher.openLoginScreen(OptOutSubsidy.this,
																"Invalid access! Please login again");
													}
												}).show();

							}
						});
						
					}else{
						// On noData the method returns before the radios are disabled, so the form
						// stays editable and only a maintenance toast is shown.
						if(noData){
							Toast.makeText(context, R.string.maintaince_message, Toast.LENGTH_SHORT).show();
							return;
						}
						if(mode==0){
							// canRequest 1 means a request may be made: the confirm button is
							// shown and the method returns early, leaving both radios enabled for
							// the user to choose.
							if(canRequest==1){
								confirmButton.setVisibility(View.VISIBLE);
								if(debug)
									Log.i("scroll", "val is"+scrollOfHonour);
								return;

							}else if(canRequest==0){
								confirmButton.setVisibility(View.GONE);
								if(debug)
									Log.i("message", "is"+reason);
								messageView.setText(reason+" on "+date);
								messageView.setVisibility(View.VISIBLE);

								// The stored choice is shown on the radios: 1 checks yesOption, 2
								// checks noOption, and 0 or any other value leaves both unchanged.
								switch (scrollOfHonour) {
								case 0:

									break;

								case 1:
									yesOption.setChecked(true);

									break;
								case 2:
									noOption.setChecked(true);
									break;
								}

							}else
								return;

						}else if(mode==1){
							// A non-empty message with status "true" (any case) is shown on the
							// screen and the confirm button is hidden; otherwise the message is
							// only toasted.
							if(message!=null&&message.length()>0){
								if(status.equalsIgnoreCase("true")){
									messageView.setText(message);
									messageView.setVisibility(View.VISIBLE);
									confirmButton.setVisibility(View.GONE);
								}else
									Toast.makeText(OptOutSubsidy.this, message, Toast.LENGTH_SHORT).show();

							}
							// The radios are set to the server's value, or to the value sent in
							// doInBackground when the reply had an empty ScrollOfHonour.
							switch (scrollOfHonour) {
							case 0:

								break;

							case 1:
								yesOption.setChecked(true);

								break;
							case 2:
								noOption.setChecked(true);
								break;
							}
							// The confirm button is hidden on a "true" status even when the
							// message was empty, so a successful submission cannot be repeated.
							if(status.equalsIgnoreCase("true"))
								confirmButton.setVisibility(View.GONE);

						}else
							return;
						// Reached only after a blocked mode 0 result or any mode 1 result, so the
						// choice is locked on screen; the early returns above are the only paths
						// that leave the radios enabled.
						yesOption.setEnabled(false);
						noOption.setEnabled(false);


					}
				}
			}
		}


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog=new ProgressDialog(OptOutSubsidy.this);
			progressDialog.setMessage("Loading Data...");
			progressDialog.show();
			confirmButton.setEnabled(false);

		}

	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(debug)
			Log.i("in", "change");
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN){

				float scale = getResources().getDisplayMetrics().density;
				int dpAsPixels = (int) (10*scale + 0.5f);
				yesOption.setPadding(paddingLeft+dpAsPixels, paddingTop+dpAsPixels, paddingRight, paddingBottom+dpAsPixels);
				noOption.setPadding(paddingLeft+dpAsPixels, paddingTop+dpAsPixels, paddingRight, paddingBottom+dpAsPixels);

			}
		}else{
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN){
				float scale = getResources().getDisplayMetrics().density;
				int dpAsPixels = (int) (10*scale + 0.5f);
				yesOption.setPadding(paddingLeft+dpAsPixels, paddingTop, paddingRight, paddingBottom);
				noOption.setPadding(paddingLeft+dpAsPixels, paddingTop, paddingRight, paddingBottom);

			}
		}

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
			startActivity(new Intent(context,home.class));
		}
		return false;
	}


}
