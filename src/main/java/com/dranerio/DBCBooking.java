/*
 * Shows a DBC booking screen with a side navigation drawer. It asks the server whether the
 * signed-in consumer may apply, and submits the application once the user confirms. onCreate loads
 * consumer and distributor details from the "MyPref" preferences into LoginActivity statics and,
 * on a fresh start, runs DbcRequestTask. The static action picks the request: "no" posts a check
 * and "yes" posts an apply. The task parses the XML reply into fields such as response, dbcStatus
 * and applyStatus. showResult then hands off to showBookingStatus or showApplyStatus, which post
 * their UI work through mainHandler.
 */
package com.dranerio;

import net.simonvt.menudrawer.MenuDrawer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranerio.helper.AppState;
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
 * The Class DBCBooking is used for DBC Booking Order.
 */
public class DBCBooking extends Activity {
	
	/** The action. */
	static String action = "no";

	/** The order text. */
	TextView orderText;
	
	/** The distributor name. */
	TextView distributorName;
	
	/** The connection no. */
	TextView connectionNo;
	
	/** The consumer name. */
	TextView consumerName;
	
	/** The address text. */
	TextView addressText;
	
	/** The consumer text. */
	TextView consumerText;
	
	/** The contact no. */
	TextView contactNo;
	
	/** The status text. */
	TextView statusText;
	
	/** The context. */
	Context context;
	
	/** The order button. */
	Button orderButton;
	
	/** The prefs. */
	SharedPreferences prefs;
	
	/** The ready. */
	Boolean ready= false;

	/** The has error. */
	Boolean hasError= false;

	/** The task. */
	private DbcRequestTask  dbcTask;

	/** The handler. */
	private Handler mainHandler;

	/** The network checker. */
	NetworkChecker networkChecker;

	/** The response. */
	String response;

	/** The dbc status. */
	String dbcStatus;
	
	/** The dbc mesage. */
	String dbcMessage;
	
	/** The apply status. */
	String applyStatus;
	
	/** The apply mesage. */
	String applyMessage;

	/** The maintenance. */
	boolean maintenance= false;
	
	/** The priceWrapper. */
	RelativeLayout priceWrapper;

	/** The menu. */
	private MenuDrawer menu;
	
	/** The b arrow. */
	ImageView bArrow, cArrow, dbcArrow, sArrow, prefArrow, mechArrow, pArrow;

	/** The b inner layout. */
	RelativeLayout homeLayout, bInnerLayout, cInnerLayout, dbcInnerLayout, sInnerLayout, prefInnerLayout, mechInnerLayout, pInnerLayout, logout;

	
	/** The bank seed click. */
    OnClickListener bankSeedClick = new OnClickListener() {
		
		// Opens BankSeeding through the context field. onCreate sets that field to this activity,
		// so this call behaves like the plain startActivity calls in the other listeners.
		@Override
		public void onClick(View arg0) {
			
			Intent dbcOrder = new Intent(context, BankSeeding.class);

			context.startActivity(dbcOrder);
			
			
		}
	};
	
	/** The order aadhar seed. */
	OnClickListener aadharSeedClick = new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			
		}
	};
	
	/** The prefertodist-3. */
	OnClickListener preferThirdClick = new OnClickListener() {
		
		// Starts PTD like preferFirstClick does, but adds the integer extra "mode" = 1, so the two
		// drawer rows reach the same screen with different intents.
		public void onClick(View v) {

			Intent si= new Intent(context, PTD.class);
			si.putExtra("mode",1);
			startActivity(si);
		}
	};
	
	/** The cancel dbc. */
	OnClickListener dbcSecondClick = new OnClickListener() {
		
		// Opens CancelDBCRequest, wired in onCreate to the second row of the DBC drawer section.
		public void onClick(View v) {

			Intent si= new Intent(context, CancelDBCRequest.class);
			startActivity(si);
		}
	};
	
/** The dbc first click. */
OnClickListener dbcFirstClick = new OnClickListener() {
		
		// Starts another DBCBooking on top of this one. The new instance runs onCreate with no
		// saved state, so it sends the check request again if the device is online.
		public void onClick(View v) {

			Intent si= new Intent(context, DBCBooking.class);
			startActivity(si);
		}
	};
	
	/** The surrender first click. */
	OnClickListener surrenderFirstClick = new OnClickListener() {
		
		public void onClick(View v) {

			Intent si= new Intent(context, Surrender.class);
			startActivity(si);
		}
	};
	
	/** The change dist first click. */
	OnClickListener changeFirstClick = new OnClickListener() {
		
		public void onClick(View v) {

			Intent si= new Intent(context, ChangeDistributor.class);
			startActivity(si);
		}
	};
	
	/** The prefer first click. */
	OnClickListener preferFirstClick = new OnClickListener() {
		
		public void onClick(View v) {

			Intent si= new Intent(context, PTD.class);
			startActivity(si);
		}
	};
	
	/** The prefer second click. */
	OnClickListener preferSecondClick = new OnClickListener() {
		
		public void onClick(View v) {

			Intent si= new Intent(context, PTDcancel.class);
			startActivity(si);
		}
	};
	
	/** The change second click. */
	OnClickListener changeSecondClick = new OnClickListener() {
		
		public void onClick(View v) {

			Intent si= new Intent(context, CancelChangeDistributor.class);
			startActivity(si);
		}
	};
	
	/** The profile third click. */
	OnClickListener profileThirdClick = new OnClickListener() {
		
		public void onClick(View v) {

			Intent si= new Intent(context, ChangePassword.class);
			startActivity(si);
		}
	};
	
	/** The profile second click. */
	OnClickListener profileSecondClick = new OnClickListener() {
		
		public void onClick(View v) {

			Intent si= new Intent(context, ChangeUsername.class);
			startActivity(si);
		}
	};
	
	/** The surrender second click. */
	OnClickListener surrenderSecondClick = new OnClickListener() {
		
		public void onClick(View v) {

			Intent si= new Intent(context, CancelSurrenderConnection.class);
			startActivity(si);
		}
	};
	
	/** The mechanic third click. */
	OnClickListener mechanicThirdClick= new OnClickListener() {
		
		public void onClick(View v) {

			Intent si= new Intent(context, CancelHotplateRequest.class);
			startActivity(si);
		}
	};
	
	/** The profilefirst click. */
	OnClickListener profileFirstClick= new OnClickListener() {
		
		public void onClick(View v) {

			Intent si= new Intent(context, profile.class);
			startActivity(si);
		}
	};
	
	/** The mechanic first click. */
	OnClickListener mechanicFirstClick= new OnClickListener() {
		
		public void onClick(View v) {

			// Writes "hotplate" into the shared static home.serviceType before LpgRefill starts.
			// bookFirstClick writes "lpg" before starting the same screen, so the value last
			// written is the one left set.
			home.serviceType = "hotplate";
			Intent bookR= new Intent(context, LpgRefill.class);
			startActivity(bookR);
		}
	};
	
	/** The book third click. */
	OnClickListener bookThirdClick= new OnClickListener() {
		
		public void onClick(View v) {

			Intent si= new Intent(context, CancelBooking.class);
			startActivity(si);
		}
	};
	
	/** The mechanic second click. */
	OnClickListener mechanicSecondClick= new OnClickListener() {
		
		public void onClick(View arg0) {

			Intent refill_history= new Intent(context, HotplateHistory.class);
			startActivity(refill_history);
		}
	};
	
	/** The home click. */
	OnClickListener homeClick = new OnClickListener() {
		
		public void onClick(View arg0) {

			Intent home_activity= new Intent(context, home.class);
			startActivity(home_activity);
		}
	};
	
	/** The book first click. */
	OnClickListener bookFirstClick= new OnClickListener() {
		
		public void onClick(View v) {

			// Counterpart of mechanicFirstClick: sets home.serviceType to "lpg" before opening
			// LpgRefill.
			home.serviceType = "lpg";
			Intent bookR= new Intent(context, LpgRefill.class);
			startActivity(bookR);
		}
	};
	
	/** The book second click. */
	OnClickListener bookSecondClick= new OnClickListener() {
		
		public void onClick(View arg0) {

			Intent refill_history= new Intent(context, RefillHistory.class);
			startActivity(refill_history);
		}
	};
	
	/** The book toggle. */
	OnClickListener bookToggle = new OnClickListener() {
		
		public void onClick(View v) {
		
			// All seven section toggles follow this pattern. A GONE section becomes VISIBLE with
			// the up arrow. Any other state, INVISIBLE included, becomes GONE with the down arrow.
			if(bInnerLayout.getVisibility() == View.GONE){
				bInnerLayout.setVisibility(View.VISIBLE);
				bArrow.setBackgroundResource(R.drawable.arrowup);
			}else{
				bInnerLayout.setVisibility(View.GONE);
				bArrow.setBackgroundResource(R.drawable.arrowdown);
			}
		}
	};
	
	/** The profile toggle. */
	OnClickListener profileToggle = new OnClickListener() {
		
		public void onClick(View v) {
		
			if(pInnerLayout.getVisibility() == View.GONE){
				pInnerLayout.setVisibility(View.VISIBLE);
				pArrow.setBackgroundResource(R.drawable.arrowup);
			}else{
				pInnerLayout.setVisibility(View.GONE);
				pArrow.setBackgroundResource(R.drawable.arrowdown);
			}
		}
	};
	
	/** The change toggle. */
	OnClickListener changeToggle = new OnClickListener() {
		
		public void onClick(View v) {
		
			if(cInnerLayout.getVisibility() == View.GONE){
				cInnerLayout.setVisibility(View.VISIBLE);
				cArrow.setBackgroundResource(R.drawable.arrowup);
			}else{
				cInnerLayout.setVisibility(View.GONE);
				cArrow.setBackgroundResource(R.drawable.arrowdown);
			}
		}
	};

	/** The dbc toggle. */
	OnClickListener dbcToggle = new OnClickListener() {
		
		public void onClick(View v) {
		
			if(dbcInnerLayout.getVisibility() == View.GONE){
				dbcInnerLayout.setVisibility(View.VISIBLE);
				dbcArrow.setBackgroundResource(R.drawable.arrowup);
			}else{
				dbcInnerLayout.setVisibility(View.GONE);
				dbcArrow.setBackgroundResource(R.drawable.arrowdown);
			}
		}
	};
	
	/** The surrender toggle. */
	OnClickListener surrenderToggle = new OnClickListener() {
		
		public void onClick(View v) {
		
			if(sInnerLayout.getVisibility() == View.GONE){
				sInnerLayout.setVisibility(View.VISIBLE);
				sArrow.setBackgroundResource(R.drawable.arrowup);
			}else{
				sInnerLayout.setVisibility(View.GONE);
				sArrow.setBackgroundResource(R.drawable.arrowdown);
			}
		}
	};
	
	/** The prefer toggle. */
	OnClickListener preferToggle = new OnClickListener() {
		
		public void onClick(View v) {
		
			if(prefInnerLayout.getVisibility() == View.GONE){
				prefInnerLayout.setVisibility(View.VISIBLE);
				prefArrow.setBackgroundResource(R.drawable.arrowup);
			}else{
				prefInnerLayout.setVisibility(View.GONE);
				prefArrow.setBackgroundResource(R.drawable.arrowdown);
			}
		}
	};
	
	/** The mechanic toggle. */
	OnClickListener mechanicToggle = new OnClickListener() {
		
		public void onClick(View v) {
		
			if(mechInnerLayout.getVisibility() == View.GONE){
				mechInnerLayout.setVisibility(View.VISIBLE);
				mechArrow.setBackgroundResource(R.drawable.arrowup);
			}else{
				mechInnerLayout.setVisibility(View.GONE);
				mechArrow.setBackgroundResource(R.drawable.arrowdown);
			}
		}
	};
	
	/** The contact click. */
	OnClickListener contactClick = new OnClickListener() {
		
		public void onClick(View v) {
		
			Intent si= new Intent(context, Contact.class);
			startActivity(si);
		}
	};
	
	/** The logout click. */
	OnClickListener logoutClick = new OnClickListener() {
		
		public void onClick(View v) {

			// The editor works on the same "MyPref" file that onCreate reads into the
			// LoginActivity statics and that runRequest reads userid from.
			SharedPreferences.Editor editor = (context.getSharedPreferences("MyPref", Context.MODE_PRIVATE)).edit();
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

			// The session is cleared in two places: the LoginActivity statics become empty
			// strings, and the stored keys are written with null, which SharedPreferences treats
			// as removing them. After logout, the next onCreate reads the "" defaults for every
			// cleared key.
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

			// commit writes synchronously, so the removed keys are already gone from storage when
			// LoginActivity starts.
			editor.commit();

			Intent si= new Intent(context, LoginActivity.class);
			// FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing LoginActivity in the
			// task, and finish then closes this screen too.
			si.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(si);

			finish();
		}
	};
	
	/** The drawer click. */
	OnClickListener drawerClick = new OnClickListener() {
		
		public void onClick(View v) {
		
			// menu is the drawer attached in onCreate. Each tap opens it when closed and closes it
			// when open.
			menu.toggleMenu();
		}
	};

	/** The confirm dialog. */
	public void showConfirmDialog(){

		// Builds a full-screen translucent dialog with no title bar from custom_dialog, and reuses
		// its text view and two buttons for the apply confirmation.
		final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.custom_dialog);

		TextView heading_text = (TextView) dialog.findViewById(R.id.dialog_title);
		RelativeLayout dialog_wrapper = (RelativeLayout) dialog.findViewById(R.id.custom_dialog_first_rl);
		TextView message_text = (TextView) dialog.findViewById(R.id.dialog_text_view);
		message_text.setText(R.string.dbc_booking_dialog_msg);
		// An alpha of 225 on the 0 to 255 scale leaves the wrapper background nearly opaque.
		dialog_wrapper.getBackground().setAlpha(225);
		
		Button yesButton = (Button) dialog.findViewById(R.id.dialoge_positive_button);
		Button noButton = (Button) dialog.findViewById(R.id.dialoge_negative_button);
		// Only the positive button is relabelled. The negative button keeps the text given by the
		// layout.
		yesButton.setText("OK");
		yesButton.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {

				dialog.dismiss();
				// Connectivity is checked again at the moment of confirming, this time with
				// NetworkChecker rather than the three-network test used by the order button. On
				// success, action becomes "yes" so the task built next submits the application
				// instead of the check.
				if(networkChecker.isConnected()){
					action = "yes";
					// showBookingStatus and showApplyStatus post through mainHandler, so it has to
					// be set before the background request can reach showResult.
					mainHandler = new Handler(Looper.getMainLooper());
					// A new DbcRequestTask is built for every run because an AsyncTask instance
					// can execute only once; executing the one from onCreate again would throw.
					dbcTask = new DbcRequestTask(DBCBooking.this);
					dbcTask.execute();
				}
				
				else{
					Toast.makeText(context, R.string.connection_error_message, Toast.LENGTH_SHORT).show();

				}
			}
		});

		// Cancelling only closes the dialog. action keeps its value and no request is sent.
		noButton.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {

				dialog.dismiss();
			}

		});
		dialog.show();	
	}
	
	
	/** The showbooking status. */
	public void showBookingStatus(){

		// showResult calls this from the task's worker thread, so the view changes are posted to
		// the main looper, the only thread allowed to touch views. Re-enabling orderButton undoes
		// the disable done in onPreExecute.
		mainHandler.post(new Runnable() {

			public void run() {

				try {					
					
					orderButton.setEnabled(true);
					
					// an empty (non-null) response counts as unexpected, a null one as a connection error
					if ((ApiClient.hasError == false) && (response == null || !response.isEmpty())) {    
						if(response != null && !response.isEmpty()){    //this has to be non-zero

							// maintenance is set by runRequest when the reply has no CheckDBC
							// element. In that case the details stay unfilled and only the
							// maintenance toast appears.
							if (maintenance== false) {    
																//                  maintaince detect
								

								distributorName.setText(LoginActivity.distributorName);
				     	    	// The detail fields come from the LoginActivity statics loaded in
				     	    	// onCreate, not from the reply. Only Status and CheckDBCStatus
				     	    	// come from the server.
				     	    	connectionNo.setText(LoginActivity.consumerNumber);
					     	    consumerName.setText(LoginActivity.consumerName);
					    	    addressText.setText(LoginActivity.consumerAddress);
					    	    consumerText.setText(LoginActivity.consumerEmail);
				      	    	contactNo.setText(LoginActivity.consumerPhone1);
						     	    
							
							    // A Status of "false", in any case, keeps Apply hidden and shows
							    // the server's CheckDBCStatus text. Any other value, e.g. "true",
							    // makes the button visible. A null dbcStatus throws here and ends
							    // in the catch below, which leaves the button as it was.
							    if(dbcStatus.equalsIgnoreCase("false")){
							    	orderButton.setVisibility(View.INVISIBLE);
							    	statusText.setText(dbcMessage);
							    }else{
							    	orderButton.setVisibility(View.VISIBLE);
							    }
							}
							
							
							
							else {
								
								Toast.makeText(context, R.string.maintaince_message, Toast.LENGTH_SHORT).show();//     else if maintenance

							}
						
							
						}
						else{

							Toast.makeText(context, R.string.connection_error_message, Toast.LENGTH_SHORT).show();//else response 

						}
					}

					else {
					
						// Reached when ApiClient.hasError is true or the reply is an empty string.
						// The activity's own hasError flag, set on parse failures, is not read
						// here.
						Toast.makeText(context, R.string.unexpected_string, Toast.LENGTH_SHORT).show();//else haserror

					}

				} catch (Exception e) {
					
					// Any exception inside the runnable is only printed, so the screen keeps its
					// current state. orderButton has already been re-enabled as the first step.
					e.printStackTrace();

				}

			}

		});
	}

	
	
	/** The showapply status. */
	public void showApplyStatus(){

		// Posts the apply result the same way showBookingStatus posts the check result. In this
		// path a null reply leads to the invalid-access dialog, not the connection-error toast the
		// check path shows.
		mainHandler.post(new Runnable() {

			public void run() {

				try {					
					
					orderButton.setEnabled(true);
					
					if ((ApiClient.hasError == false)) {    
						if(response == null || response.isEmpty()){   //this has to be zero

							// This code already runs on the main looper. The extra post delays
							// building the dialog until the current runnable has returned.
							// LoginLauncher.openLoginScreen runs only when the user taps "Yes".
							final Handler mHandler = new Handler(Looper.getMainLooper());
							mHandler.post(new Runnable() {
								public void run() {
									
							       android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(DBCBooking.this, R.style.AppTheme_Dialog);
							       
										builder.setIcon(R.drawable.app_logo).setTitle("Invalid Access").setMessage("Invalid access! Please login again").setPositiveButton("Yes", new DialogInterface.OnClickListener() {

										public void onClick(DialogInterface dialog, int which) {

											LoginLauncher.openLoginScreen(DBCBooking.this,"Invalid access! Please login again");

										}
									}).show();
								}
							});    
							
						}
						else{

							if (maintenance== false) {    
								
								// Only a Status of "true" produces a dialog. For any other value,
								// such as "false", nothing appears beyond the re-enabled button,
								// and applyMessage is not read from the reply.
								if(applyStatus.equalsIgnoreCase("true")){
									final AlertDialog alertDialog = new AlertDialog.Builder(DBCBooking.this).create();
								     alertDialog.setTitle("");
								     alertDialog.setMessage(applyMessage);
								 	// This setButton overload fills the dialog's positive button.
								 	// Tapping OK shows applyMessage as a toast and, after the same
								 	// "true" test, opens home.
								 	alertDialog.setButton("OK", new DialogInterface.OnClickListener() {

										public void onClick(DialogInterface dialog, int which) {

											Toast.makeText(context, applyMessage, Toast.LENGTH_SHORT).show(); 

											if(applyStatus.equalsIgnoreCase("true")){
												Intent si= new Intent(context, home.class);
												// action is static and outlives this instance.
												// Without this reset, a DBCBooking opened later
												// would run its startup request as an apply.
												action = "no";
												startActivity(si);
											}
											
										}
									});
								 	alertDialog.show();
								}
								
							}
							
							
							
							else {
								
								// Here maintenance means the apply reply contained no DBC element.
								Toast.makeText(context, R.string.maintaince_message, Toast.LENGTH_SHORT).show();//     else if maintenance

							}    
						}
					}

					else {
					
						Toast.makeText(context, R.string.unexpected_string, Toast.LENGTH_SHORT).show();//else haserror

					}

				} catch (Exception e) {
					
					e.printStackTrace();

				}

			}

		});
	}
	

	/* (non-Javadoc)
	 * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// When a configuration change reaches this method, only the superclass handling runs.
		// Views and the drawer are not rebuilt.
		super.onConfigurationChanged(newConfig);
	}
	
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to come before setContentView or Android throws. The custom
		// title layout is applied with setFeatureInt once content has been set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.lpg);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_bar);

		final DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidthPixels = dm.widthPixels;
		// Both orientation branches attach the drawer the same way. menu ends up holding the
		// drawer from the unconditional attach that follows, whichever branch runs.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			menu = MenuDrawer.attach(this);
		} else {
			menu = MenuDrawer.attach(this);
		}
		
		menu = MenuDrawer.attach(this);
		// The lpg layout goes into the drawer's content area and side_navigation into its menu.
		// The findViewById lookups come only after these calls.
		menu.setContentView(R.layout.lpg);  // you can inflate the view just like always
		menu.setMenuView(R.layout.side_navigation); // view acting as the menu

		orderText= (TextView) findViewById(R.id.order);
		networkChecker = new NetworkChecker(this);

		distributorName = (TextView) findViewById(R.id.disname); 
		connectionNo = (TextView) findViewById(R.id.conno);
		consumerName = (TextView) findViewById(R.id.conname);
		addressText = (TextView) findViewById(R.id.address);
		consumerText = (TextView) findViewById(R.id.consumer);
		contactNo = (TextView) findViewById(R.id.contactno);
		statusText = (TextView) findViewById(R.id.con);

		// context has to be set before anything reads it: the offline toast later in onCreate and
		// every listener use it.
		context = this;
		orderButton= (Button) findViewById(R.id.btnordernow);
		orderButton.setText("Apply");
		// Apply stays hidden until a check reply arrives with a Status other than "false". On a
		// re-created screen it stays hidden while the stored state is "Already DBC Consumer".
		orderButton.setVisibility(View.INVISIBLE);

		prefs = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
		
		// The session values are reloaded from "MyPref" into the LoginActivity statics on every
		// create, with "" as the default. That way they are present even when the statics were
		// reset, for example after the process restarted.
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

		// After logout these three read back as empty strings, because logoutClick removed their
		// keys.
		LoginActivity.userId = prefs.getString("userid", "");
		LoginActivity.androidId = prefs.getString("androidid", "");
		LoginActivity.hashKey = prefs.getString("hashkey", "");

		orderText.setText("DBC Booking Order");
		
		TextView  title_tv = (TextView) findViewById(R.id.title_tv); 
		title_tv.setText("DBC Booking Order");

		ImageView drawerButton = (ImageView) findViewById(R.id.drawer_button);
		drawerButton.setOnClickListener(drawerClick);
		
		priceWrapper = (RelativeLayout) findViewById(R.id.txtprice_wrapper);
		// The price row of the layout is hidden on this screen.
		priceWrapper.setVisibility(View.GONE);
		
		bInnerLayout = (RelativeLayout) findViewById(R.id.book_inner_layout);
		
		RelativeLayout book_cyclinder_rl = (RelativeLayout) findViewById(R.id.book_cyclinder_rl);
		book_cyclinder_rl.setOnClickListener(bookToggle);
		
		RelativeLayout book_inner_first_rl = (RelativeLayout) findViewById(R.id.book_inner_first_rl);		
		
		RelativeLayout dist_rl = (RelativeLayout) findViewById(R.id.change_distributor_rl);
		dist_rl.setOnClickListener(changeToggle);
		
		cInnerLayout = (RelativeLayout) findViewById(R.id.change_distributor_inner_layout);
		
		RelativeLayout dbc_rl2 = (RelativeLayout) findViewById(R.id.dbc_rl);
		dbc_rl2.setOnClickListener(dbcToggle);
		
	    dbcInnerLayout = (RelativeLayout) findViewById(R.id.dbc_inner_layout);
	    
	    RelativeLayout surrender_rl = (RelativeLayout) findViewById(R.id.surrender_rl);
	    surrender_rl.setOnClickListener(surrenderToggle);
	    
		sInnerLayout = (RelativeLayout) findViewById(R.id.surrender_inner_layout);
		
		RelativeLayout prefer_rl = (RelativeLayout) findViewById(R.id.prefer_rl);
		prefer_rl.setOnClickListener(preferToggle);
		
		prefInnerLayout = (RelativeLayout) findViewById(R.id.prefer_inner_layout);
		
		RelativeLayout mech_rl = (RelativeLayout) findViewById(R.id.mechanic_rl);
		mech_rl.setOnClickListener(mechanicToggle);
		
		mechInnerLayout = (RelativeLayout) findViewById(R.id.mechanic_inner_layout);
				
		RelativeLayout profile_rl = (RelativeLayout) findViewById(R.id.profile_rl);
		profile_rl.setOnClickListener(profileToggle);
		
		pInnerLayout = (RelativeLayout) findViewById(R.id.profile_inner_layout);
		
		logout = (RelativeLayout) findViewById(R.id.logout_rl);
		logout.setOnClickListener(logoutClick);
		
		bArrow = (ImageView) findViewById(R.id.down_arrow_book);
		cArrow = (ImageView) findViewById(R.id.down_arrow_change);
		dbcArrow = (ImageView) findViewById(R.id.down_arrow_dbc);
		mechArrow = (ImageView) findViewById(R.id.down_arrow_mech);
		prefArrow = (ImageView) findViewById(R.id.down_arrow_prefer);
		pArrow = (ImageView) findViewById(R.id.down_arrow_profile);
		sArrow= (ImageView) findViewById(R.id.down_arrow_surender);
		
		homeLayout = (RelativeLayout) findViewById(R.id.home_rl);
		homeLayout.setOnClickListener(homeClick);
		
		
		// The DBC row gets the hover colour, the hover icon and white text, which marks it as the
		// current section in the drawer.
		dbc_rl2.setBackgroundResource(R.color.blue_hover);
		ImageView dbc_icon = (ImageView) findViewById(R.id.dbc_icon);
		dbc_icon.setBackgroundResource(R.drawable.dbc_request_hov);
		
		TextView dbc_text = (TextView) findViewById(R.id.dbc_tv);
		dbc_text.setTextColor(Color.WHITE);
			

		// Each inner row opens one screen through the listener fields above. The seven section
		// rows only expand or collapse.
		book_inner_first_rl.setOnClickListener(bookFirstClick);

		RelativeLayout book_inner_second_rl = (RelativeLayout) findViewById(R.id.book_inner_second_rl);
		book_inner_second_rl.setOnClickListener(bookSecondClick);

		RelativeLayout book_inner_third_rl = (RelativeLayout) findViewById(R.id.book_inner_third_rl);
		book_inner_third_rl.setOnClickListener(bookThirdClick);
		
		RelativeLayout dbc_inner_first_rl = (RelativeLayout) findViewById(R.id.dbc_inner_first_rl);
		dbc_inner_first_rl.setOnClickListener(dbcFirstClick);
		
		RelativeLayout surrender_inner_first_rl = (RelativeLayout) findViewById(R.id.surrender_inner_first_rl);
		surrender_inner_first_rl.setOnClickListener(surrenderFirstClick);

		
		RelativeLayout mechanic_inner_first_rl = (RelativeLayout) findViewById(R.id.mechanic_inner_first_rl);
		mechanic_inner_first_rl.setOnClickListener(mechanicFirstClick);
		
		RelativeLayout mechanic_inner_second_rl = (RelativeLayout) findViewById(R.id.mechanic_inner_second_rl);
		mechanic_inner_second_rl.setOnClickListener(mechanicSecondClick);
		
		RelativeLayout profile_inner_first_rl = (RelativeLayout) findViewById(R.id.profile_inner_first_rl);
		profile_inner_first_rl.setOnClickListener(profileFirstClick);
		
		RelativeLayout surrender_inner_second_rl = (RelativeLayout) findViewById(R.id.surrender_inner_second_rl);
		surrender_inner_second_rl.setOnClickListener(surrenderSecondClick);
		
		RelativeLayout mechanic_inner_third_rl = (RelativeLayout) findViewById(R.id.mechanic_inner_third_rl);
		mechanic_inner_third_rl.setOnClickListener(mechanicThirdClick);
		
		RelativeLayout profile_inner_second_rl = (RelativeLayout) findViewById(R.id.profile_inner_second_rl);
		profile_inner_second_rl.setOnClickListener(profileSecondClick);
		
		RelativeLayout profile_inner_third_rl = (RelativeLayout) findViewById(R.id.profile_inner_third_rl);
		profile_inner_third_rl.setOnClickListener(profileThirdClick);
		
		RelativeLayout change_distributor_inner_first_rl = (RelativeLayout) findViewById(R.id.change_distributor_inner_first_rl);
		change_distributor_inner_first_rl.setOnClickListener(changeFirstClick);
		
		RelativeLayout change_distributor_inner_second_rl = (RelativeLayout) findViewById(R.id.change_distributor_inner_second_rl);
		change_distributor_inner_second_rl.setOnClickListener(changeSecondClick);
		
		RelativeLayout prefer_inner_first_rl = (RelativeLayout) findViewById(R.id.prefer_inner_first_rl);
		prefer_inner_first_rl.setOnClickListener(preferFirstClick);
		
		RelativeLayout prefer_inner_second_rl = (RelativeLayout) findViewById(R.id.prefer_inner_second_rl);
		prefer_inner_second_rl.setOnClickListener(preferSecondClick);
		
        RelativeLayout contact_rl = (RelativeLayout) findViewById(R.id.contact_rl);
		contact_rl.setOnClickListener(contactClick);
		
		RelativeLayout dbc_inner_second_rl = (RelativeLayout) findViewById(R.id.dbc_inner_second_rl);
		dbc_inner_second_rl.setOnClickListener(dbcSecondClick);
		
		RelativeLayout prefer_inner_third_rl = (RelativeLayout) findViewById(R.id.prefer_inner_third_rl);
		prefer_inner_third_rl.setOnClickListener(preferThirdClick);
		
		RelativeLayout bank_seed_rl = (RelativeLayout) findViewById(R.id.bank_seed_rl);
		bank_seed_rl.setOnClickListener(bankSeedClick);
		
		RelativeLayout aadhar_seed_rl = (RelativeLayout) findViewById(R.id.aadhar_seed_rl);
		aadhar_seed_rl.setOnClickListener(aadharSeedClick);

		// A null savedInstanceState means a fresh start, which sends the check request. A
		// re-created instance instead refills the fields from the statics and AppState.dbcState
		// without contacting the server.
		if (savedInstanceState == null) {

			if(networkChecker.isConnected()){
				// mainHandler has to exist before the task runs, because showBookingStatus posts
				// through it from the worker thread.
				mainHandler = new Handler(Looper.getMainLooper());
				dbcTask = new DbcRequestTask(DBCBooking.this);
				dbcTask.execute();
				
			}
			else{
				// When offline on a fresh start, the toast is shown, the main thread sleeps 1000
				// ms and the activity finishes. If the sleep is interrupted, finish is skipped.
				Toast.makeText(context, R.string.connection_error_message, Toast.LENGTH_SHORT).show();

				try {
					Thread.sleep(1000);
					finish();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
		} else {
			
			try {
						
			    distributorName.setText(LoginActivity.distributorName);
     	    	connectionNo.setText(LoginActivity.consumerNumber);
	     	    consumerName.setText(LoginActivity.consumerName);
	    	    addressText.setText(LoginActivity.consumerAddress);
	    	    consumerText.setText(LoginActivity.consumerEmail);
      	    	contactNo.setText(LoginActivity.consumerPhone1);
      	    	
      	    	 // On re-creation the button state comes from the static AppState.dbcState,
      	    	 // matched case-insensitively against "Already DBC Consumer". Any other value
      	    	 // shows the button.
      	    	 if(AppState.dbcState.equalsIgnoreCase("Already DBC Consumer")){
					    	orderButton.setVisibility(View.INVISIBLE);
					    	statusText.setText("You are Already a DBC Consumer!!");
					    }else{
					    	orderButton.setVisibility(View.VISIBLE);
					    }
      	    	
			}
			catch (Exception e) {
				e.printStackTrace();
			}

		}
	
		orderButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// action is static and picks the request DbcRequestTask makes: "no" checks
				// eligibility and "yes" submits the application. Only the confirm dialog's OK
				// sets it to "yes", and the OK handler after a successful apply resets it to "no".
				ConnectivityManager conMgr =  (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		        
		        // The device counts as online if Wi-Fi, mobile or the active network is both
		        // available and connected. A null NetworkInfo counts as offline for that network.
		        NetworkInfo wifiNetwork = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				NetworkInfo mNetwork = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo aNetwork = conMgr.getActiveNetworkInfo();
				
				boolean aOnline = (aNetwork != null) && (aNetwork.isAvailable()) && (aNetwork.isConnected());
				boolean wOnline = (wifiNetwork != null) && (wifiNetwork.isAvailable()) && (wifiNetwork.isConnected());
				boolean mOnline = (mNetwork != null) && (mNetwork.isAvailable()) && (mNetwork.isConnected());
				
				if(!(wOnline || aOnline || mOnline)){
					
					Toast.makeText(DBCBooking.this, R.string.connection_error_message, Toast.LENGTH_SHORT).show();
				}
				else {

					showConfirmDialog();
			
				}
				
			}

		});
		
	}
	
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int kCode, KeyEvent kEvent) {

		// Back opens home and closes this screen. The method returns false for every key, back
		// included, so no key is reported as handled.
		if (kCode== KeyEvent.KEYCODE_BACK) {
			Intent si2= new Intent(context, home.class);
			
			finish();
			startActivity(si2);
			
		}
		return false;
	}
	
	//Async Task to access the web
	public class DbcRequestTask extends AsyncTask<Object, Void, Object>{

		/** The progress. */
		private ProgressDialog progress;
		
		/** The activity. */
		private Activity activity;

		/**
		 * Instantiates a new dbc request task.
		 *
		 * @param activity the activity
		 */
		public DbcRequestTask(Activity activity){

			// The activity is passed to ApiClient and owns the progress dialog. onPreExecute shows
			// that dialog only when the activity is non-null.
			this.activity=activity;
		}

		/**
		 * Run request.
		 *
		 * @param param the param
		 * @return the void
		 */
		protected Void runRequest(Object... param){												
			
			// Runs on the worker thread through doInBackground. It reads the static action to pick
			// the request, stores the raw reply in response, fills the status fields and ends by
			// calling showResult.
			ApiClient apiClient = new ApiClient(activity);
			
			if (action.equalsIgnoreCase("no")) {
				// Parameters are built as flat lists laid out as name, value, name, value: first
				// the hash key name and its token, then "token" with the stored userid and
				// "deviceID" with the ANDROID_ID setting.
				ArrayList<String> strings = new ArrayList();
			   	 String hashkey= LoginActivity.hashKeyName;
			   	 String hashToken= LoginActivity.hashKey;
			   	 
			   	 strings.add(hashkey);
			   	 strings.add(hashToken);
			   	 
			     ArrayList<String> deviceid = new ArrayList();
				 deviceid.add("token");
				 // userid is read from prefs directly, not from LoginActivity.userId. Both come
				 // from the same "userid" key loaded in onCreate.
				 deviceid.add(prefs.getString("userid", ""));
				 
				 deviceid.add("deviceID");
				 deviceid.add(Settings.Secure.getString(getContentResolver(),
						 Settings.Secure.ANDROID_ID));
				 
				 String response1 = apiClient.postCheckDbc(strings, deviceid, DBCBooking.this);
				 // The reply is copied into the field before parsing, so showResult and
				 // showBookingStatus see it even if parsing fails. A null reply skips parsing and
				 // reaches showBookingStatus as a connection error.
				 response = response1;
				 
				 if (ApiClient.hasError== false) {
						if(response1!= null && response1.length()>0){    //this must be non zero
							
							DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
							// The parser is told not to expand entity references found in the
							// reply.
							factory.setExpandEntityReferences(false);

							try {
								DocumentBuilder builder;
								builder = factory.newDocumentBuilder();

								InputSource inputSource = new InputSource();
								inputSource.setCharacterStream(new StringReader(response1));

								Document document = builder.parse(inputSource);
								// normalize merges adjacent text nodes, so the first child of each
								// element below holds its whole text for ApiClient.nodeText.
								document.getDocumentElement().normalize();
                                

								//get root node
								NodeList nList = document.getElementsByTagName("CheckDBC");
								
								
								
								// A reply with no CheckDBC element is treated as maintenance. With
								// several, each one overwrites dbcStatus and AppState.dbcState, so
								// the last wins; e.g. Status "true" followed by "false" leaves
								// "false".
								if (nList!= null && nList.getLength()>0) {
									
									for (int i = 0; i < nList.getLength(); i++) {

										Element node1 = (Element) nList.item(i);

										Element user = (Element) node1.getElementsByTagName("Status").item(0);
										NodeList value2 = user.getChildNodes();
										
										dbcStatus = ApiClient.nodeText(value2.item(0));
                                        
										// CheckDBCStatus is read only for a Status of "false". For
										// other values dbcMessage keeps its earlier content, which
										// showBookingStatus does not display in that case.
										if(dbcStatus.equalsIgnoreCase("false")){
											Element dbcm = (Element) node1.getElementsByTagName("CheckDBCStatus").item(0);
											NodeList dbcmessage = dbcm.getChildNodes();
											
											dbcMessage = ApiClient.nodeText(dbcmessage.item(0));
                                        }
										// AppState.dbcState keeps the last Status, so a re-created
										// screen can set the button without a new request.
										AppState.dbcState = dbcStatus;
										
									}
								}	
								else {
									
									maintenance= true;
									
								}

							} catch (ParserConfigurationException e) {
								e.printStackTrace();
								// A parse failure sets this activity's hasError. The status fields
								// keep whatever they held before, and showResult still runs
								// afterwards.
								hasError= true;

							} catch (SAXException e) {
								e.printStackTrace();
								hasError= true;

							} catch (IOException e) {
								e.printStackTrace();
								hasError= true;
							}

						}
				 }
				 
			}
			else if (action.equalsIgnoreCase("yes")) {
				
				ArrayList<String> strings = new ArrayList();
			   	 String hashkey= LoginActivity.hashKeyName;
			   	 String hashToken= LoginActivity.hashKey;
			   	 strings.add(hashkey);
			   	 strings.add(hashToken);
			   	 // Apply mode sends the same parameters plus the pair "mode" = "apply", and calls
			   	 // postDbc instead of postCheckDbc.
			   	 strings.add("mode");
			   	 strings.add("apply");
			   	 
			     ArrayList<String> deviceid = new ArrayList();
				 deviceid.add("token");
				 deviceid.add(prefs.getString("userid", ""));
				 
				 deviceid.add("deviceID");
				 deviceid.add(Settings.Secure.getString(getContentResolver(),
						 Settings.Secure.ANDROID_ID));
				 
				 String response1 = apiClient.postDbc(strings, deviceid, DBCBooking.this);
				 // As in the check branch, the reply is kept even if parsing fails. A null reply
				 // reaches showApplyStatus and shows the invalid-access dialog.
				 response = response1;
				 
				 if (ApiClient.hasError== false) {
						if(response1!= null && response1.length()>0){    //this must be non zero
							
							DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
							factory.setExpandEntityReferences(false);

							try {
								DocumentBuilder builder;
								builder = factory.newDocumentBuilder();

								InputSource inputSource = new InputSource();
								inputSource.setCharacterStream(new StringReader(response1));

								Document document = builder.parse(inputSource);
								document.getDocumentElement().normalize();

								//get root node
								NodeList nList = document.getElementsByTagName("DBC");
								
								
								// As in the check branch, a reply without a DBC element means
								// maintenance. Message is read into applyMessage only when Status
								// is "true".
								if (nList!= null && nList.getLength()>0) {
									
									for (int i = 0; i < nList.getLength(); i++) {

										Element node = (Element) nList.item(i);

										Element user = (Element) node.getElementsByTagName("Status").item(0);
										NodeList value = user.getChildNodes();
										applyStatus = ApiClient.nodeText(value.item(0));

										if(applyStatus.equalsIgnoreCase("true")){
											Element message = (Element) node.getElementsByTagName("Message").item(0);
											NodeList value1= message.getChildNodes();

											applyMessage = ApiClient.nodeText(value1.item(0));

										}
										

									}

								}
								else {
								
									maintenance= true;
									
								}
							} catch (ParserConfigurationException e) {
								e.printStackTrace();
								hasError= true;

							} catch (SAXException e) {
								e.printStackTrace();
								hasError= true;

							} catch (IOException e) {
								e.printStackTrace();
								hasError= true;
							}

						}
				 
				 
				 }		
			}
			else {

				// Any action other than "no" or "yes" returns at once without calling showResult,
				// so neither status method runs.
				return null;
			}

			showResult();
			return null;

		}

		/**
		 * Show result.
		 */
		protected void showResult(){


			// Called at the end of runRequest, so it runs on the worker thread. If the progress
			// dialog is showing it is dismissed. An empty-string reply also posts an
			// invalid-access dialog to the main looper, and its "Yes" button sends the user to
			// login.
			if (progress!= null) {
				if (progress.isShowing()) {
					progress.dismiss();
				}
			}

			if(response != null && response.isEmpty()){
				final Handler mHandler = new Handler(Looper.getMainLooper());
				mHandler.post(new Runnable() {
					public void run() {
				
				       android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(DBCBooking.this, R.style.AppTheme_Dialog);
				       
							builder.setIcon(R.drawable.app_logo).setTitle("Invalid Access").setMessage("Invalid access! Please login again").setPositiveButton("Yes", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {

								LoginLauncher.openLoginScreen(DBCBooking.this,"Invalid access! Please login again");

							}
						}).show();
					}
				});


			}

			// Both tests read the static action at this moment. "no" leads to showBookingStatus
			// and "yes" to showApplyStatus.
			if (action.equalsIgnoreCase("no")) {
				showBookingStatus();
			}
			if (action.equalsIgnoreCase("yes")) {
				showApplyStatus();
			}
		}

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Object doInBackground(Object... param) {

			// Delegates to runRequest and returns its null. onPostExecute is not overridden, so
			// all result handling goes through showResult.
			return this.runRequest(param);
		}

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {

			// Runs on the main thread before the request. It clears the parse-error flag from a
			// previous run, creates the progress dialog and disables orderButton until a status
			// method re-enables it.
			hasError = false;
			progress = new ProgressDialog(activity);
			progress.setMessage("Loading Data...");
            orderButton.setEnabled(false);
			
			if (activity!= null) {
				progress.show();
			}

		}

	}
	

}
