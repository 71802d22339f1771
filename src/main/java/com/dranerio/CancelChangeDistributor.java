/*
 * Shows a consumer's distributor-transfer request and lets them cancel it, inside a MenuDrawer
 * side menu whose rows either expand sections or open other screens. onCreate copies cached login
 * values from the "MyPref" preferences into LoginActivity's static fields, wires the menu and
 * form, and starts CancelDataTask in mode 0. That task posts "View" to the URL stored under
 * "change_distributor", parses the PortabilityInfo XML, fills the form and saves portabilityId in
 * the activity. The submit button leads through a confirm dialog to CancelDataTask mode 1, which
 * posts "Cancel" with that saved id, so a cancel depends on an earlier successful view.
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
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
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
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class CancelChangeDistributor extends Activity {
	/**
	 * Assigned in onCreate before the first CancelDataTask starts; the task reads the request URL
	 * and the user id from it, so no task may run before onCreate reaches that assignment.
	 */
	SharedPreferences prefs;
	Context context;
	/**
	 * The *InnerLayout fields are the collapsible submenus of the side menu; each pairs with one
	 * of the arrow images below and a toggle listener that flips it between GONE and VISIBLE.
	 */
	RelativeLayout changeRowLayout , profileInnerLayout, logoutRow, homeRow, changeInnerLayout,
	 dbcInnerLayout, surrenderInnerLayout, preferInnerLayout, mechanicInnerLayout, bookInnerLayout;
	LinearLayout outerLayout;
	Button submitButton;
	TextView ttvValue, tsvValue, statusText, nameValue, consumerValue, errorText, reasonText,
	 currentDistValue, distiText, acceptedDateLabel, acceptedDateValue;
	
	ImageView bookArrow, changeArrow, dbcArrow, mechanicArrow, preferArrow, profileArrow,
	 surrenderArrow;
	
	/**
	 * Shared by every CancelDataTask run: onPreExecute replaces it with a new dialog, showResult
	 * dismisses it, and onRetainNonConfigurationInstance dismisses it on a configuration change.
	 */
	ProgressDialog progressDialog;
	/**
	 * Empty until a mode 0 response with Status true supplies the PortabilityId element; the mode
	 * 1 cancel request sends whatever value is held here at that moment.
	 */
	String portabilityId = "";
	/**
	 * Both boxes are made non-focusable in onCreate, so they only display the remarks and mobile
	 * number returned by the server.
	 */
	EditText remarkBox, mobileBox;
	/**
	 * Created in onCreate; both submitClick and the confirm dialog's OK button consult it before
	 * any request is sent.
	 */
	NetworkChecker connectionChecker;
	
	
	private MenuDrawer drawer;
	
	
	OnClickListener bankSeedClick = new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			Intent in = new Intent(context, BankSeeding.class);
			startActivity(in);
			
		}
	},aadharSeedClick = new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {

			
		}
	};
	
	
	/**
	 * Unlike preferFirstClick, which opens PTD with no extras, this passes "mode" = 1, so the two
	 * menu rows share the PTD screen and differ only by that extra.
	 */
	OnClickListener preferThirdClick = new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			 Intent in = new Intent(context, PTD.class);
			 in.putExtra("mode",1);
			 startActivity(in);
			
		}
	};
OnClickListener cancelDbcClick = new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			Intent in = new Intent(context, CancelDBCRequest.class);
			startActivity(in);
		}
	};
	
	OnClickListener dbcBookingClick = new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			Intent in = new Intent(context, DBCBooking.class);
			startActivity(in);
		}
	};
	
	OnClickListener surrenderClick = new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			Intent in = new Intent(context, Surrender.class);
			startActivity(in);
		}
	};
	
	OnClickListener changeDistributorClick = new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			Intent in = new Intent(context, ChangeDistributor.class);
			startActivity(in);
		}
	};
	
	OnClickListener preferFirstClick = new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			Intent in = new Intent(context, PTD.class);
			startActivity(in);
			
		}
	};
	OnClickListener preferSecondClick = new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			Intent in = new Intent(context, PTDcancel.class);
			startActivity(in);
		}
	};
	/**
	 * Starts a fresh instance of this same activity on top of the current one, which fetches the
	 * request again through its own onCreate.
	 */
	OnClickListener  cancelChangeClick= new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			Intent in = new Intent(context, CancelChangeDistributor.class);
			startActivity(in);
		}
	};
	OnClickListener changePasswordClick = new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {

			Intent in = new Intent(context,ChangePassword.class);
			startActivity(in);
			
		}
	};
	OnClickListener changeUsernameClick = new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			Intent in = new Intent(context,ChangeUsername.class);
			startActivity(in);
			
		}
	};
	OnClickListener cancelSurrenderClick = new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			Intent in = new Intent(context, CancelSurrenderConnection.class);
			startActivity(in);

			
		}
	};
	OnClickListener cancelHotplateClick = new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			Intent in = new Intent(context, CancelHotplateRequest.class);
			startActivity(in);
			
		}
	};
	OnClickListener profileClick = new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			Intent in = new Intent(context, profile.class);
			startActivity(in);
			
		}
	};
	/**
	 * Writes the shared static home.serviceType before starting LpgRefill; lpgRefillClick starts
	 * the same screen after writing "lpg", so this static is the only thing that tells the two
	 * launches apart.
	 */
	OnClickListener hotplateRefillClick = new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			home.serviceType = "hotplate";
			Intent in = new Intent(context, LpgRefill.class);
			startActivity(in);
		}
	};
	
	OnClickListener cancelBookingClick = new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			Intent in = new Intent(context, CancelBooking.class);
			startActivity(in);
		}
	};
	OnClickListener hotplateHistoryClick = new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			
			Intent in = new Intent(context, HotplateHistory.class);
			startActivity(in);
		}
	};
	
	OnClickListener homeClick = new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			
			
			Intent in = new Intent(context, home.class);
			startActivity(in);
		}
	};
	
	OnClickListener lpgRefillClick = new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			home.serviceType = "lpg";
			Intent in = new Intent(context, LpgRefill.class);
			startActivity(in);
		}
	};
	OnClickListener refillHistoryClick = new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			
				Intent in = new Intent(context, RefillHistory.class);
				startActivity(in);
		}
	};
	
	/**
	 * Only GONE counts as collapsed: a row that is VISIBLE or INVISIBLE is set to GONE. The arrow
	 * image follows the state, up when open and down when closed; the other toggle listeners below
	 * repeat this pattern for their own row and arrow.
	 */
	OnClickListener toggleBookRow = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			if(bookInnerLayout.getVisibility()== RelativeLayout.GONE)
			{
				bookInnerLayout.setVisibility(View.VISIBLE);
				bookArrow.setBackgroundResource(R.drawable.arrowup);
			}
			else{
				bookInnerLayout.setVisibility(View.GONE);
				bookArrow.setBackgroundResource(R.drawable.arrowdown);
			}

		}
	};
	OnClickListener toggleProfileRow = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			if(profileInnerLayout.getVisibility()== RelativeLayout.GONE)
			{
				profileInnerLayout.setVisibility(View.VISIBLE);
				profileArrow.setBackgroundResource(R.drawable.arrowup);
			}
			else{
				profileInnerLayout.setVisibility(View.GONE);
				profileArrow.setBackgroundResource(R.drawable.arrowdown);
			}

		}
	};
	OnClickListener toggleChangeRow = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			if(changeInnerLayout.getVisibility()== RelativeLayout.GONE)
			{
				changeInnerLayout.setVisibility(View.VISIBLE);
				changeArrow.setBackgroundResource(R.drawable.arrowup);
			}
			else{
				changeInnerLayout.setVisibility(View.GONE);
				changeArrow.setBackgroundResource(R.drawable.arrowdown);
			}

		}
	};
	OnClickListener toggleDbcRow = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			if(dbcInnerLayout.getVisibility()== RelativeLayout.GONE)
			{
				dbcInnerLayout.setVisibility(View.VISIBLE);
				dbcArrow.setBackgroundResource(R.drawable.arrowup);
			}
			else{
				dbcInnerLayout.setVisibility(View.GONE);
				dbcArrow.setBackgroundResource(R.drawable.arrowdown);
			}

		}
	};
	OnClickListener toggleSurrenderRow = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			if(surrenderInnerLayout.getVisibility()== RelativeLayout.GONE)
			{
				surrenderInnerLayout.setVisibility(View.VISIBLE);
				surrenderArrow.setBackgroundResource(R.drawable.arrowup);
			}
			else{
				surrenderInnerLayout.setVisibility(View.GONE);
				surrenderArrow.setBackgroundResource(R.drawable.arrowdown);
			}

		}
	};
	OnClickListener togglePreferRow = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			if(preferInnerLayout.getVisibility()== RelativeLayout.GONE)
			{
				preferInnerLayout.setVisibility(View.VISIBLE);
				preferArrow.setBackgroundResource(R.drawable.arrowup);
			}
			else{
				preferInnerLayout.setVisibility(View.GONE);
				preferArrow.setBackgroundResource(R.drawable.arrowdown);
			}

		}
	};
	OnClickListener toggleMechanicRow = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			if(mechanicInnerLayout.getVisibility()== RelativeLayout.GONE)
			{
				mechanicInnerLayout.setVisibility(View.VISIBLE);
				mechanicArrow.setBackgroundResource(R.drawable.arrowup);
			}
			else{
				mechanicInnerLayout.setVisibility(View.GONE);
				mechanicArrow.setBackgroundResource(R.drawable.arrowdown);
			}

		}
	};
	
	
	OnClickListener contactClick = new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			
				Intent in = new Intent(context, Contact.class);
				startActivity(in);
			
		}
	};
	/**
	 * Clears the cached login values in two places: the static LoginActivity fields become empty
	 * strings, and the matching "MyPref" keys are written as null, which SharedPreferences treats
	 * as removing them, so a later onCreate reads "" for each through its getString defaults.
	 */
	OnClickListener logoutClick = new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			SharedPreferences.Editor editor = context.getSharedPreferences("MyPref",Context.MODE_PRIVATE).edit();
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
			editor.putBoolean("logout",true);
			editor.putString("consumer_name",null);
			editor.putString("consumer_no",null);
			editor.putString("consumer_add",null);
			editor.putString("consumer_email",null);
			editor.putString("consumer_contact",null);
			editor.putString("consumer_phone1",null);
			editor.putString("consumer_phone2",null);
			editor.putString("dist_name",null);
			editor.putString("dist_add",null);
			editor.putString("dist_email",null);
			editor.putString("dist_contact",null);
			editor.putString("dist_city",null);
			editor.putBoolean("logout",true);
			editor.putString("userid",null);
			editor.putString("androidid",null);
			editor.putString("hashkey",null);
			// commit writes the changes synchronously, so they are stored before the login screen
			// is started below.
			editor.commit();
			Intent in = new Intent(context, LoginActivity.class);
			// With CLEAR_TOP, if LoginActivity is already in the back stack the activities above
			// it are closed; finish() also removes this screen.
			in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(in);
			finish();
			
		}
	};
	
	
	
	/**
	 * Without a connection only a toast appears and nothing is sent; with one, the user must still
	 * confirm in the dialog before the cancel request runs.
	 */
	OnClickListener submitClick = new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			if(connectionChecker.isConnected()){
				showConfirmDialog();
				
			}else{
				
				Toast.makeText(context, R.string.connection_error_message, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	
	/**
	 * Builds the cancel confirmation from the custom_dialog layout on a translucent, untitled
	 * theme. OK dismisses the dialog and, after checking connectivity again because the network
	 * may change while the dialog is open, runs CancelDataTask in mode 1; the other button only
	 * dismisses.
	 */
	public void showConfirmDialog(){
		
		final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.custom_dialog);
		TextView dialogueTitle = (TextView) dialog.findViewById(R.id.dialog_title);
		RelativeLayout dialog_box = (RelativeLayout)dialog.findViewById(R.id.custom_dialog_first_rl);
		TextView dialog_text_view = (TextView) dialog.findViewById(R.id.dialog_text_view);
		dialog_text_view.setText(R.string.change_disti_cancel_dialog_msg);
		
		// An alpha of 225 out of 255 leaves the box background about 88% opaque, so the screen
		// behind shows faintly through it.
		dialog_box.getBackground().setAlpha(225);
		Button positiveButton = (Button) dialog.findViewById(R.id.dialoge_positive_button);
		Button negativeButton = (Button) dialog.findViewById(R.id.dialoge_negative_button);
		positiveButton.setText("OK");
		positiveButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				if(connectionChecker.isConnected()){
					new CancelDataTask(1).execute();
				}else{
					
					Toast.makeText(context, R.string.connection_error_message, Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		negativeButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				
			}
		});
		dialog.show();
	}
	
	/**
	 * Order matters here: the custom title feature must be requested before content is set, and
	 * the preferences and views must all be in place before CancelDataTask(0) starts at the end,
	 * because its onPreExecute disables submitButton and showResult writes into the text views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature( Window.FEATURE_CUSTOM_TITLE );
		setContentView(R.layout.change_disti);
		getWindow().setFeatureInt( Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_bar );
		
		context =this;
		int dpWidth;
		 

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		float width = displayMetrics.widthPixels ;

		dpWidth = (int) width;
		
		int currentOrientation = getResources().getConfiguration().orientation;
		
		if(currentOrientation == Configuration.ORIENTATION_LANDSCAPE)
			drawer = MenuDrawer.attach(this);
		else
			drawer = MenuDrawer.attach(this);
		
		
		drawer = MenuDrawer.attach(this);
		// The screen's layout becomes the drawer's content and side_navigation its menu; the
		// findViewById calls below locate both the form fields and the menu rows inside these
		// views.
		drawer.setContentView(R.layout.change_disti);
		drawer.setMenuView(R.layout.side_navigation);
		
		// Each value falls back to an empty string when its key is absent, for example after
		// logout removed it, so the static fields hold no null after this block.
		prefs = getSharedPreferences("MyPref",Context.MODE_PRIVATE);
		LoginActivity.consumerAddress = prefs.getString("consumer_add","");
		LoginActivity.consumerContactType = prefs.getString("consumer_contact","");
		LoginActivity.consumerEmail = prefs.getString("consumer_email","");
		LoginActivity.consumerName = prefs.getString("consumer_name","");
		LoginActivity.consumerNumber = prefs.getString("consumer_no","");
		LoginActivity.consumerPhone1 = prefs.getString("consumer_phone1","");
		LoginActivity.consumerPhone2 = prefs.getString("consumer_phone2","");
		LoginActivity.distributorAddress = prefs.getString("dist_add","");
		LoginActivity.distributorName = prefs.getString("dist_name","");
		LoginActivity.distributorContact = prefs.getString("dist_contact","");
		LoginActivity.distributorEmail = prefs.getString("dist_email","");
		LoginActivity.distributorName = prefs.getString("dist_name","");
		LoginActivity.userId = prefs.getString("userid","");
		LoginActivity.androidId = prefs.getString("androidid","");
		LoginActivity.hashKey = prefs.getString("hashkey","");
		
		TextView title_text = (TextView) findViewById(R.id.title_tv);
		title_text.setText("Change Distributor > View/Cancel");
		
		changeRowLayout =  (RelativeLayout) findViewById(R.id.fourth_rl_change);
		changeRowLayout.setVisibility(RelativeLayout.VISIBLE);
		
		ttvValue = (TextView) findViewById(R.id.ttv_val);
		tsvValue = (TextView) findViewById(R.id.tsv_val);
		statusText = (TextView) findViewById(R.id.status_tv);
		statusText.setVisibility(RelativeLayout.VISIBLE);
		outerLayout = (LinearLayout) findViewById(R.id.outer_linear_layout);
		reasonText = (TextView) findViewById(R.id.reason_drop_dowmn);
		nameValue = (TextView) findViewById(R.id.name_val);
		errorText = (TextView) findViewById(R.id.error_msg_tv);
		consumerValue = (TextView) findViewById(R.id.cons_val);
		currentDistValue = (TextView) findViewById(R.id.current_dist_val);
		remarkBox = (EditText) findViewById(R.id.remark_edit_box);
		mobileBox = (EditText) findViewById(R.id.mobile_edit_box);
		// Non-focusable boxes cannot be edited, keeping the form a read-only view of the request.
		remarkBox.setFocusable(false);
		mobileBox.setFocusable(false);
		distiText = (TextView) findViewById(R.id.disti_drop_dowmn);
		
		acceptedDateLabel = (TextView) findViewById(R.id.accepted_date_tv);
		acceptedDateValue = (TextView) findViewById(R.id.accepted_date_val);
		submitButton = (Button) findViewById(R.id.submit_button_change);
		
		// The button is shown or hidden later by showResult according to the server's CanCancel
		// value.
		submitButton.setText("Cancel Transfer Request");
		submitButton.setOnClickListener(submitClick);
		
		connectionChecker= new NetworkChecker(context);
		
		
		remarkBox.requestFocus();

		// The title-bar button opens and closes the side menu through drawerClick.
		ImageView img = (ImageView) findViewById(R.id.drawer_button);
		img.setOnClickListener(drawerClick);
		
		bookInnerLayout = (RelativeLayout) findViewById(R.id.book_inner_layout);
		RelativeLayout bookRowLayout = (RelativeLayout) findViewById(R.id.book_cyclinder_rl);
		bookRowLayout.setOnClickListener(toggleBookRow);
		RelativeLayout bookLpgRowLayout = (RelativeLayout) findViewById(R.id.book_inner_first_rl);
		
		RelativeLayout changeDistributorLayout = (RelativeLayout) findViewById(R.id.change_distributor_rl);
		changeDistributorLayout.setOnClickListener(toggleChangeRow);
		changeInnerLayout = (RelativeLayout) findViewById(R.id.change_distributor_inner_layout);
		RelativeLayout dbcRowLayout = (RelativeLayout) findViewById(R.id.dbc_rl);
		dbcRowLayout.setOnClickListener(toggleDbcRow);
		dbcInnerLayout = (RelativeLayout) findViewById(R.id.dbc_inner_layout);
		RelativeLayout surrenderRowLayout = (RelativeLayout) findViewById(R.id.surrender_rl);
		surrenderRowLayout.setOnClickListener(toggleSurrenderRow);
		surrenderInnerLayout = (RelativeLayout) findViewById(R.id.surrender_inner_layout);
		RelativeLayout preferRowLayout = (RelativeLayout) findViewById(R.id.prefer_rl);
		preferRowLayout.setOnClickListener(togglePreferRow);
		preferInnerLayout = (RelativeLayout) findViewById(R.id.prefer_inner_layout);
		RelativeLayout mechanicRowLayout = (RelativeLayout) findViewById(R.id.mechanic_rl);
		mechanicRowLayout.setOnClickListener(toggleMechanicRow);
		mechanicInnerLayout = (RelativeLayout) findViewById(R.id.mechanic_inner_layout);
		RelativeLayout profileRowLayout = (RelativeLayout) findViewById(R.id.profile_rl);
		profileRowLayout.setOnClickListener(toggleProfileRow);
		profileInnerLayout = (RelativeLayout) findViewById(R.id.profile_inner_layout);
		logoutRow = (RelativeLayout) findViewById(R.id.logout_rl);
		logoutRow.setOnClickListener(logoutClick);
		
		bookArrow = (ImageView) findViewById(R.id.down_arrow_book);
		changeArrow = (ImageView) findViewById(R.id.down_arrow_change);
		dbcArrow = (ImageView) findViewById(R.id.down_arrow_dbc);
		mechanicArrow = (ImageView) findViewById(R.id.down_arrow_mech);
		preferArrow = (ImageView) findViewById(R.id.down_arrow_prefer);
		profileArrow = (ImageView) findViewById(R.id.down_arrow_profile);
		surrenderArrow = (ImageView) findViewById(R.id.down_arrow_surender);
		
		homeRow = (RelativeLayout) findViewById(R.id.home_rl);
		homeRow.setOnClickListener(homeClick);
		
		
		// Highlights the Change Distributor row with the hover color, hover icon and white text,
		// marking it as the section this screen belongs to.
		changeDistributorLayout.setBackgroundResource(R.color.blue_hover);
		ImageView imge = (ImageView) findViewById(R.id.change_distributor_icon);
		imge.setBackgroundResource(R.drawable.change_distributor_hov);
		TextView txt = (TextView) findViewById(R.id.change_distributor_tv);
		txt.setTextColor(Color.WHITE);
		
		bookLpgRowLayout.setOnClickListener(lpgRefillClick);
		
		  RelativeLayout 
		  bookRefillHistoryLayout = (RelativeLayout) findViewById(R.id.book_inner_second_rl);
		  bookRefillHistoryLayout.setOnClickListener(refillHistoryClick);
		 
		 
		
		RelativeLayout cancelBookingLayout = (RelativeLayout) findViewById(R.id.book_inner_third_rl);
		cancelBookingLayout.setOnClickListener(cancelBookingClick);
		
		
		
		RelativeLayout 
		DbcbookLayout = (RelativeLayout) findViewById(R.id.dbc_inner_first_rl);
		DbcbookLayout.setOnClickListener(dbcBookingClick);
		
		RelativeLayout 
		SurrenderLayout = (RelativeLayout) findViewById(R.id.surrender_inner_first_rl);
		SurrenderLayout.setOnClickListener(surrenderClick);
		
		RelativeLayout 
		MechanicRefillLayout = (RelativeLayout) findViewById(R.id.mechanic_inner_first_rl);
		MechanicRefillLayout.setOnClickListener(hotplateRefillClick);
		
		  RelativeLayout 
		  MechanicHistoryLayout = (RelativeLayout) findViewById(R.id.mechanic_inner_second_rl);
		  MechanicHistoryLayout.setOnClickListener(hotplateHistoryClick);
		 
		
		  RelativeLayout 
		  ProfileLayout= (RelativeLayout) findViewById(R.id.profile_inner_first_rl);
		 ProfileLayout.setOnClickListener(profileClick);
		
		  RelativeLayout 
		  cancelSurrenderLayout = (RelativeLayout) findViewById(R.id.surrender_inner_second_rl);
		  cancelSurrenderLayout.setOnClickListener(cancelSurrenderClick);
		 
		
		  RelativeLayout 
		  cancelHotplateLayout = (RelativeLayout) findViewById(R.id.mechanic_inner_third_rl);
		  cancelHotplateLayout.setOnClickListener(cancelHotplateClick);
		
		  RelativeLayout 
		  changeUsernamelayout = (RelativeLayout) findViewById(R.id.profile_inner_second_rl);
		  changeUsernamelayout.setOnClickListener(changeUsernameClick);
		
		  RelativeLayout 
		  changePasswordLayout = (RelativeLayout) findViewById(R.id.profile_inner_third_rl);
		  changePasswordLayout.setOnClickListener(changePasswordClick);
		
		  RelativeLayout 
		  changeLayout = (RelativeLayout) findViewById(R.id.change_distributor_inner_first_rl);
		  changeLayout.setOnClickListener(changeDistributorClick);
		  
		  
		  RelativeLayout 
		  cancelChangeLayout = (RelativeLayout) findViewById(R.id.change_distributor_inner_second_rl);
		  cancelChangeLayout.setOnClickListener(cancelChangeClick);
		  
		  
		  RelativeLayout 
		  preferLayout = (RelativeLayout) findViewById(R.id.prefer_inner_first_rl);
		  preferLayout.setOnClickListener(preferFirstClick);
		  
		  RelativeLayout 
		  preferSecondLayout = (RelativeLayout) findViewById(R.id.prefer_inner_second_rl);
		  preferSecondLayout.setOnClickListener(preferSecondClick);
		  
		  
		  
		  
		  RelativeLayout 
		  contactLayout = (RelativeLayout) findViewById(R.id.contact_rl);
		  contactLayout.setOnClickListener(contactClick);
		  
		  RelativeLayout 
		  cancelDbcLayout = (RelativeLayout) findViewById(R.id.dbc_inner_second_rl);
		  cancelDbcLayout.setOnClickListener(cancelDbcClick);
		   
		  RelativeLayout 
		  preferThirdLayout = (RelativeLayout) findViewById(R.id.prefer_inner_third_rl);
		  preferThirdLayout.setOnClickListener(preferThirdClick);
			
		  
		  RelativeLayout 
		  bankSeedLayout = (RelativeLayout) findViewById(R.id.bank_seed_rl);
		  bankSeedLayout.setOnClickListener(bankSeedClick);
		  
		  RelativeLayout 
		  aadharSeedLayout = (RelativeLayout) findViewById(R.id.aadhar_seed_rl);
		  aadharSeedLayout.setOnClickListener(aadharSeedClick);
		  
		 
		// Starts the view request once every view and listener above is set up; its result fills
		// the form or replaces it with an error message.
		new CancelDataTask(0).execute();
	}
	
	/**
	 * Runs one request per instance: mode 0 views the transfer request, any other value cancels
	 * it. Results are written to the task's fields in doInBackground and read in onPostExecute,
	 * which AsyncTask runs on the UI thread after the background work ends. A new instance is made
	 * for every run because an AsyncTask can execute only once.
	 */
	class CancelDataTask extends AsyncTask<Void, Void, Void> {
		int mode=0;
		String response,
		status,
		message,
		consumerName,
		consumerNumber,
		currentDistributor,
		currentStatus,
		reasonForPort,
		inDistributor,
		statusDate,
		consumerRemarks,
		mobileNo,
		ttvNo,
		tsvNo;
		
		/**
		 * Stays 0 unless the response's CanCancel text is non-empty; showResult shows the cancel
		 * button only when this equals 1, so values such as "0" or "2" keep it hidden.
		 */
		int canCancel;
		
		/**
		 * Set only when the parsed document has no PortabilityInfo element; showResult then shows
		 * the maintenance toast instead of the form.
		 */
		boolean maintenanceError = false;
		
		public CancelDataTask(int mode) {
			this.mode = mode;
		}


		//-------------------------- Here we will get our response from the url --------------------------------------//
		protected Void requestData(Void... params) {
			String url = prefs.getString("change_distributor", null);
			ArrayList<String> data = new ArrayList<String>();
			ApiClient service = new ApiClient(context);
			// Headers and data are flat lists of alternating names and values: here token maps to
			// the stored user id and deviceID to the device's ANDROID_ID.
			ArrayList<String> headers = new ArrayList<String>();
			headers.add("token");
			headers.add(prefs.getString("userid",""));
			headers.add("deviceID");
			headers.add(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
			
			// mode 0 views the request, any other mode cancels it
			if(mode == 0){
			data.add("mode");
			data.add("View");
			}else{
				data.add("mode");
				data.add("Cancel");
				// For a cancel the data list reads mode, Cancel, portabilityID, then the saved id;
				// that id comes from the last successful view and is empty if none has succeeded.
				data.add("portabilityID");
				data.add(portabilityId);
			}
			
			response = service.postRequest(url, data, headers,CancelChangeDistributor.this);

			
			// A null or empty response is not parsed, leaving every field at its default;
			// showResult treats that case as invalid access.
			if (response != null && response.length() > 0) {
				parseResponse(response);
			}
			return null;
		}

		//------------------ This method is used to parse the response -------------------------------------------//
		void parseResponse(String xml) {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Entity references are kept as reference nodes in the DOM instead of being replaced
			// by their text.
			dbf.setExpandEntityReferences(false);
			try {
				DocumentBuilder db = dbf.newDocumentBuilder();
				InputSource is = new InputSource();
				is.setCharacterStream(new StringReader(xml));
				Document doc = db.parse(is);
				NodeList nodes = null;
				Element ele = null;
				
				// Normalizing merges adjacent text nodes, so item(0) of each element's children
				// holds that element's whole text for the reads below.
				doc.getDocumentElement().normalize();
				nodes = doc.getElementsByTagName("PortabilityInfo");
				
				if (nodes != null && nodes.getLength() > 0) {
					ele = (Element) nodes.item(0);
					if(mode == 0){
					status = ApiClient.nodeText(((Element) ele.getElementsByTagName("Status").item(0)).getChildNodes().item(0));
					if(status != null && !status.isEmpty() && status.equalsIgnoreCase("true")){
						consumerName = ApiClient.nodeText(((Element) ele.getElementsByTagName("ConsumerName").item(0)).getChildNodes().item(0));
						consumerNumber = ApiClient.nodeText(((Element) ele.getElementsByTagName("ConsumerNumber").item(0)).getChildNodes().item(0));
						

						status = ApiClient.nodeText(((Element) ele.getElementsByTagName("Status").item(0)).getChildNodes().item(0));
						message = ApiClient.nodeText(((Element) ele.getElementsByTagName("Message").item(0)).getChildNodes().item(0));
						currentDistributor = ApiClient.nodeText(((Element) ele.getElementsByTagName("CurrentDistributor").item(0)).getChildNodes().item(0));
						inDistributor  = ApiClient.nodeText(((Element) ele.getElementsByTagName("InDistributor").item(0)).getChildNodes().item(0));
						reasonForPort = ApiClient.nodeText(((Element) ele.getElementsByTagName("ReasonForPort").item(0)).getChildNodes().item(0));
						currentStatus = ApiClient.nodeText(((Element) ele.getElementsByTagName("CurrentStatus").item(0)).getChildNodes().item(0));
						
						// CancelledDate is read for a cancelled request and AcceptedDate
						// otherwise; showResult applies the same case-insensitive Cancelled test
						// to pick the label, so label and value come from the same branch.
						if(currentStatus.equalsIgnoreCase("Cancelled")){
						statusDate = ApiClient.nodeText(((Element) ele.getElementsByTagName("CancelledDate").item(0)).getChildNodes().item(0));
						}else{
							statusDate = ApiClient.nodeText(((Element) ele.getElementsByTagName("AcceptedDate").item(0)).getChildNodes().item(0));	
						}
						
						consumerRemarks = ApiClient.nodeText(((Element) ele.getElementsByTagName("ConsumerRemarks").item(0)).getChildNodes().item(0));
						mobileNo = ApiClient.nodeText(((Element) ele.getElementsByTagName("MobileNo").item(0)).getChildNodes().item(0));
						ttvNo = ApiClient.nodeText(((Element) ele.getElementsByTagName("TTVNo").item(0)).getChildNodes().item(0));
						tsvNo = ApiClient.nodeText(((Element) ele.getElementsByTagName("TSVNo").item(0)).getChildNodes().item(0));
						String cancel = ApiClient.nodeText(((Element) ele.getElementsByTagName("CanCancel").item(0)).getChildNodes().item(0));
						if(!cancel.isEmpty())
						canCancel = Integer.parseInt(cancel);
						// The id is stored in the activity field, not the task, because the later
						// mode 1 task is a separate instance that must send it.
						nodes = ((Element) ele.getElementsByTagName("PortabilityId").item(0)).getChildNodes();
						portabilityId = ApiClient.nodeText(nodes.item(0));
						
						
					}else{
						status = ApiClient.nodeText(((Element) ele.getElementsByTagName("Status").item(0)).getChildNodes().item(0));
						message = ApiClient.nodeText(((Element) ele.getElementsByTagName("Message").item(0)).getChildNodes().item(0));
					}
					}else{
						status = ApiClient.nodeText(((Element) ele.getElementsByTagName("Status").item(0)).getChildNodes().item(0));
						message = ApiClient.nodeText(((Element) ele.getElementsByTagName("Message").item(0)).getChildNodes().item(0));
					}
				
			}else{
				maintenanceError = true;
			}
			} catch (ParserConfigurationException e1) {
				e1.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return;
		}
		
		/**
		 * Runs on the UI thread through onPostExecute. Dismissing the progress dialog and
		 * re-enabling the button come first so every return path below undoes what onPreExecute
		 * did. Checks then run in order: the static ApiClient.hasError flag, an empty response, a
		 * missing PortabilityInfo element, and finally the parsed result.
		 */
		protected void showResult(Void result){
			super.onPostExecute(result);
			
			if(progressDialog != null && progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			
			submitButton.setEnabled(true);
			
			if(ApiClient.hasError){
				Toast.makeText(context, R.string.unexpected_string, Toast.LENGTH_SHORT).show();
				// In mode 0 this error hides the submit button, so no cancel can be attempted
				// without a request loaded on screen.
				if(mode == 0){
					submitButton.setVisibility(RelativeLayout.GONE);
				}
				return;
			}

			
			if (response == null || response.isEmpty()) {
				// An empty reply is treated as a rejected session: the dialog's only button sends
				// the user to the login screen through LoginLauncher. Posting to the main looper
				// shows the dialog after showResult has returned.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
		        public void run() {
		        	new AlertDialog.Builder(CancelChangeDistributor.this , R.style.AppTheme_Dialog).setIcon(R.drawable.app_logo)
		    		.setTitle("Invalid Access").setMessage("Invalid access! Please login again")
		    		.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		    			
		    			@Override
		    			public void onClick(DialogInterface dialog, int which) {
		    				LoginLauncher.openLoginScreen(CancelChangeDistributor.this, "Invalid access! Please login again");
		    			}
		    		})
		    		.show();
		        }
		    });
				
				if(mode == 0){
					submitButton.setVisibility(RelativeLayout.GONE);
				}
				return;
				
			}
			
			if(maintenanceError){
				Toast.makeText(context, R.string.maintaince_message, Toast.LENGTH_SHORT).show();
				return;
			}

			if (response != null && response.length()>0) {
				// Mode 0 with Status true fills the form; any other view result hides the form and
				// shows the server message both as a toast and in errorText.
				if(mode == 0){
					if(status != null && !status.isEmpty() && status.equalsIgnoreCase("true")){	
						nameValue.setText(consumerName);
						consumerValue.setText(consumerNumber);		
						statusText.setText(message);
						currentDistValue.setText(currentDistributor);
						reasonText.setText(reasonForPort);
						distiText.setText(inDistributor);
						remarkBox.setText(consumerRemarks);
						mobileBox.setText(mobileNo);
						ttvValue.setText(ttvNo);
						tsvValue.setText(tsvNo);
						if(currentStatus.equalsIgnoreCase("Cancelled")){
							acceptedDateLabel.setText(R.string.cancel_date);
						}else{
							acceptedDateLabel.setText("Accepted Date");
						}
						acceptedDateValue.setText(statusDate);
						
						// Only a CanCancel of exactly 1 offers the cancel action, e.g. a request
						// the server reports as already cancelled would normally come back with
						// another value and keep the button hidden.
						if(canCancel == 1){
							submitButton.setVisibility(Button.VISIBLE);
						}else{
							submitButton.setVisibility(Button.GONE);
						}
						
					}else{
					// On a failed view the form is
					// hidden and the server message is shown in its place.
					Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
					outerLayout.setVisibility(LinearLayout.GONE);
					errorText.setVisibility(TextView.VISIBLE);
					errorText.setText(message);
					}
				}else{
					// A cancel always reports the server message; putting the literal first makes
					// a null status compare false, so after a failed parse the user stays on this
					// screen and only a successful cancel moves to home.
					Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
					if("true".equalsIgnoreCase(status)){
						Intent i = new Intent(context, home.class);
						startActivity(i);
					}
				}
				
			}
		}

		//--------------- This is used to load the data on the another thread ---------------------//
		
		@Override
		protected Void doInBackground(Void... arg0) {
			
			// The network call and XML parsing run here, off the UI thread.
			return requestData(arg0);
		}
		@Override
		protected void onPostExecute(Void result) {
			
			showResult(result);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();	
			// A new dialog is made for each run; disabling the submit button blocks a second
			// request while one is running, until showResult enables it again.
			progressDialog = new ProgressDialog(context);	
			progressDialog.setMessage("Loading Data...");
			progressDialog.show();
			submitButton.setEnabled(false);
		}
	}
	
	/**
	 * Hides the soft keyboard, using remarkBox's window token, before opening or closing the
	 * drawer so the menu is not covered by it.
	 */
	OnClickListener drawerClick = new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(remarkBox.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			drawer.toggleMenu();
			
		}
	};
	
	/**
	 * The back key finishes this screen and opens home instead of returning to the previous
	 * screen; the method returns false for every key, and keys other than back get no handling
	 * here.
	 */
	@Override
	public boolean onKeyDown(int keyCode , KeyEvent event ){
		
		
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			startActivity(new Intent(context, home.class));
		}
		
		return false;
	}

	/**
	 * Called when the activity is recreated for a configuration change such as rotation;
	 * dismissing the progress dialog here keeps it from staying attached to the window being
	 * destroyed, and the base implementation's result is returned unchanged.
	 */
	@Deprecated
	@Override
	public Object onRetainNonConfigurationInstance(){
		  if (progressDialog != null && progressDialog.isShowing()) {
			  progressDialog.dismiss();
		  }
		  return super.onRetainNonConfigurationInstance();
	  }

}
