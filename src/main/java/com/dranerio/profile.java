/*
 * Shows the logged-in consumer's profile and lets them edit and save its mobile and landline
 * numbers, inside a side navigation drawer. onCreate copies the saved session from the "MyPref"
 * preferences into LoginActivity's static fields, wires every drawer row, and, when a network
 * connection exists, starts ProfileTask in mode 0 to load the profile. The Save button copies the
 * three edit fields into activity fields, checks them with validateForm, and starts ProfileTask in
 * mode 1 to post them. ProfileTask sends the request and parses the XML reply into its own fields
 * on a background thread, then showResult fills the views or shows a toast or dialog on the UI
 * thread. The remaining listeners open and close drawer sections or start other screens.
 */
package com.dranerio;

import net.simonvt.menudrawer.MenuDrawer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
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
 * Activity behind the profile screen; its view fields are looked up once in onCreate and then read
 * by ProfileTask and the click listeners.
 */
public class profile extends Activity {
	RelativeLayout homeLayout;
	TextView distributorNameView, consumerNoView, consumerNameView, addressView, emailView;
	EditText mobileEdit,landline1Edit,landline2Edit;
	/**
	 * Replaced with a new main-looper Handler each time a save passes validation.
	 */
	private Handler mainHandler;
	Button saveButton;
	/**
	 * Filled from the edit fields when Save is pressed. validateForm() and the mode 1 request read these
	 * fields, not the views.
	 */
	String mobileInput,mobile="",stdCode="",landline="";	
	

	/**
	 * Drawer sections that open and close when their headers are tapped; logoutLayout is the
	 * logout row itself and is not toggled.
	 */
	RelativeLayout bookInnerLayout,changeDistributorLayout,dbcLayout,surrenderLayout,preferLayout,mechanicLayout,profileLayout,logoutLayout;
	/**
	 * Arrow icons, one per toggled section, switched between arrowup and arrowdown by the toggle
	 * listeners to match the section's visibility.
	 */
	ImageView downArrowBook,downArrowChange,downArrowDbc,downArrowMechanic,downArrowPrefer,downArrowProfile,downArrowSurrender;
	
    /**
     * Created by MenuDrawer.attach in onCreate and opened or closed only through drawerListener.
     */
    private MenuDrawer drawer;
	
	
	
	/**
	 * Points at this activity; the listeners and showResult use it to build intents and toasts.
	 */
	Context context;
	/**
	 * The private "MyPref" store; it supplies the session values and both endpoint URLs that
	 * ProfileTask posts to.
	 */
	SharedPreferences prefs;
	/**
	 * Checked before the first fetch and again on every Save tap, so neither request starts
	 * without a connection.
	 */
	NetworkChecker netChecker;
	
	/**
	 * Only ever set to false.
	 */
	Boolean inProgress = false;
	/**
	 * A new dialog is made in each ProfileTask.onPreExecute, so this field always points at the
	 * newest task's dialog.
	 */
	private ProgressDialog progressDialog;
	
	
	/**
	 * Read only by lpgRefillListener, where true just adds a log line.
	 */
	boolean newBooking = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature has to be requested before any content is set, or Android throws, so
		// this call has to stay ahead of setContentView.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
		setContentView(R.layout.profile);
		
		// The custom title layout can only be applied once content has been set, which is why this
		// follows setContentView.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_bar);
		// The drawer takes over the activity's content; the side_navigation menu view it loads is
		// where the drawer row ids looked up below are found.
		drawer = MenuDrawer.attach(this);
		drawer.setContentView(R.layout.profile);
		drawer.setMenuView(R.layout.side_navigation);
		context = this;
			
		
		distributorNameView = (TextView)findViewById(R.id.profiledisname);
		consumerNoView = (TextView) findViewById(R.id.profileconno);
		consumerNameView= (TextView)findViewById(R.id.profileconname);
		addressView = (TextView)findViewById(R.id.profileaddress);
		emailView = (TextView)findViewById(R.id.profileconsumer);
		mobileEdit =  (EditText)findViewById(R.id.edtprofilemobile);	
		landline1Edit = (EditText)findViewById(R.id.edtprofilelandline1);
		landline2Edit = (EditText)findViewById(R.id.edtprofilelandline2);
		
		saveButton = (Button) findViewById(R.id.btnprofilesave);
		context = this;
		netChecker = new NetworkChecker(this);
		
		// Each session value defaults to "" when its key is missing, which is the state
		// logoutListener leaves behind because it writes null for these keys.
		prefs = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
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

		// userid is also read again in doInBackground, where it becomes the token header.
		LoginActivity.userId=prefs.getString("userid", "");
		LoginActivity.androidId=prefs.getString("androidid", "");
		LoginActivity.hashKey=prefs.getString("hashkey", "");
        
        // title_tv sits in custom_title_bar, so this lookup relies on the title feature set above.
        TextView titleText = (TextView) findViewById(R.id.title_tv);
        titleText.setText("Profile");
        ImageView drawerLauncher = (ImageView) findViewById(R.id.drawer_button);
        drawerLauncher.setOnClickListener(drawerListener);
        
        // Every drawer header gets a toggle listener and every row inside a section gets a
        // listener that starts another screen.
        bookInnerLayout = (RelativeLayout)findViewById(R.id.book_inner_layout);
        RelativeLayout bookLayoutOpen = (RelativeLayout)findViewById(R.id.book_cyclinder_rl);
        bookLayoutOpen.setOnClickListener(bookToggleListener);
        RelativeLayout bookInnerRl1 = (RelativeLayout)findViewById(R.id.book_inner_first_rl);
        RelativeLayout changeDistributorLayoutOpen = (RelativeLayout)findViewById(R.id.change_distributor_rl);
        changeDistributorLayoutOpen.setOnClickListener(changeDistributorToggleListener);
        changeDistributorLayout = (RelativeLayout)findViewById(R.id.change_distributor_inner_layout);
        RelativeLayout dbcLayoutOpen = (RelativeLayout)findViewById(R.id.dbc_rl);
        dbcLayoutOpen.setOnClickListener(dbcToggleListener);
        dbcLayout = (RelativeLayout)findViewById(R.id.dbc_inner_layout);
        RelativeLayout surrenderLayoutOpen = (RelativeLayout)findViewById(R.id.surrender_rl);
        surrenderLayoutOpen.setOnClickListener(surrenderToggleListener);
        surrenderLayout = (RelativeLayout)findViewById(R.id.surrender_inner_layout);
        RelativeLayout preferLayoutOpen = (RelativeLayout)findViewById(R.id.prefer_rl);
        preferLayoutOpen.setOnClickListener(preferToggleListener);
        preferLayout = (RelativeLayout)findViewById(R.id.prefer_inner_layout);
        RelativeLayout mechanicLayoutOpen = (RelativeLayout)findViewById(R.id.mechanic_rl);
        mechanicLayoutOpen.setOnClickListener(mechanicToggleListener);
        mechanicLayout = (RelativeLayout)findViewById(R.id.mechanic_inner_layout);
        RelativeLayout profileLayoutOpen = (RelativeLayout)findViewById(R.id.profile_rl);
        profileLayoutOpen.setOnClickListener(profileToggleListener);
        profileLayout = (RelativeLayout)findViewById(R.id.profile_inner_layout);
        logoutLayout = (RelativeLayout)findViewById(R.id.logout_rl);
        logoutLayout.setOnClickListener(logoutListener);
        
        
        
        downArrowBook = (ImageView) findViewById(R.id.down_arrow_book);
        downArrowChange = (ImageView) findViewById(R.id.down_arrow_change);
        downArrowDbc = (ImageView) findViewById(R.id.down_arrow_dbc);
        downArrowMechanic = (ImageView) findViewById(R.id.down_arrow_mech);
        downArrowPrefer = (ImageView) findViewById(R.id.down_arrow_prefer);
        downArrowProfile = (ImageView) findViewById(R.id.down_arrow_profile);
        downArrowSurrender = (ImageView) findViewById(R.id.down_arrow_surender);
        // Tapping the home row opens the home screen without finishing this one.
        homeLayout = (RelativeLayout)findViewById(R.id.home_rl);
        homeLayout.setOnClickListener(homeListener);
        
        //lpg
        bookInnerRl1.setOnClickListener(lpgRefillListener);
        RelativeLayout bookInnerRl2 = (RelativeLayout)findViewById(R.id.book_inner_second_rl);
        bookInnerRl2.setOnClickListener(refillHistoryListener);
        RelativeLayout bookInnerRl3 = (RelativeLayout)findViewById(R.id.book_inner_third_rl);
        bookInnerRl3.setOnClickListener(cancelBookingListener);
        
        //dbc
        RelativeLayout dbcInnerRl1 = (RelativeLayout)findViewById(R.id.dbc_inner_first_rl);
        dbcInnerRl1.setOnClickListener(dbcBookingListener);
        //surrender
        RelativeLayout surrenderInnerRl1 = (RelativeLayout)findViewById(R.id.surrender_inner_first_rl);
        surrenderInnerRl1.setOnClickListener(surrenderListener);
        //hotplate
        RelativeLayout hotplateInnerRl1 = (RelativeLayout)findViewById(R.id.mechanic_inner_first_rl);
        hotplateInnerRl1.setOnClickListener(hotplateRefillListener);
        RelativeLayout hotplateInnerRl2 = (RelativeLayout)findViewById(R.id.mechanic_inner_second_rl);
        hotplateInnerRl2.setOnClickListener(hotplateHistoryListener);
        //profile
        RelativeLayout profileInnerRl1 = (RelativeLayout)findViewById(R.id.profile_inner_first_rl);
        profileInnerRl1.setOnClickListener(profileListener);
        RelativeLayout surrenderInnerRl2 = (RelativeLayout)findViewById(R.id.surrender_inner_second_rl);
        surrenderInnerRl2.setOnClickListener(cancelSurrenderListener);
        RelativeLayout hotplateInnerRl3 = (RelativeLayout)findViewById(R.id.mechanic_inner_third_rl);
        hotplateInnerRl3.setOnClickListener(cancelHotplateListener);
        RelativeLayout profileInnerRl2 = (RelativeLayout)findViewById(R.id.profile_inner_second_rl);
        profileInnerRl2.setOnClickListener(changeUsernameListener);
        RelativeLayout profileInnerRl3 = (RelativeLayout)findViewById(R.id.profile_inner_third_rl);
        profileInnerRl3.setOnClickListener(changePasswordListener);
        RelativeLayout changeInnerRl1 = (RelativeLayout)findViewById(R.id.change_distributor_inner_first_rl);
        changeInnerRl1.setOnClickListener(changeDistributorListener);
        RelativeLayout changeInnerRl2 = (RelativeLayout)findViewById(R.id.change_distributor_inner_second_rl);
        changeInnerRl2.setOnClickListener(cancelChangeDistributorListener);
        RelativeLayout preferInnerRl1 = (RelativeLayout)findViewById(R.id.prefer_inner_first_rl);
        preferInnerRl1.setOnClickListener(preferFirstListener);
        RelativeLayout preferInnerRl2 = (RelativeLayout)findViewById(R.id.prefer_inner_second_rl);
        preferInnerRl2.setOnClickListener(preferSecondListener);
        RelativeLayout contactRl = (RelativeLayout)findViewById(R.id.contact_rl);
        contactRl.setOnClickListener(contactListener);
        RelativeLayout dbcInnerRl2 = (RelativeLayout)findViewById(R.id.dbc_inner_second_rl);
        dbcInnerRl2.setOnClickListener(cancelDbcListener);
        RelativeLayout preferInnerRl3 = (RelativeLayout)findViewById(R.id.prefer_inner_third_rl);
        preferInnerRl3.setOnClickListener(preferThirdListener);
        RelativeLayout bankSeed = (RelativeLayout)findViewById(R.id.bank_seed_rl);
        bankSeed.setOnClickListener(bankSeedListener);
        RelativeLayout aadharSeed = (RelativeLayout)findViewById(R.id.aadhar_seed_rl);
        aadharSeed.setOnClickListener(aadharSeedListener);
        
        
        //change profile layout color here
        profileLayoutOpen.setBackgroundResource(R.color.blue_hover);
        ImageView icon = (ImageView)findViewById(R.id.profile_rl_icon);
        icon.setBackgroundResource(R.drawable.profile_hov);
        TextView nameTv = (TextView)findViewById(R.id.profile_tv);
        nameTv.setTextColor(Color.WHITE);

		//=====================================================
		// Profile Data Fetch
		//=====================================================
        

		if(!netChecker.isConnected()){
			//if not connected
			Toast.makeText(this, R.string.connection_error_message, Toast.LENGTH_SHORT).show();
		}
		else{
			// Mode 0 loads the profile. Without a connection only a toast shows, no request is
			// made and the fields stay empty.
			new ProfileTask(this, 0).execute();
		}
		
		// Each tap rechecks the network, reads the edit fields, validates them and only then
		// starts a save request.
		saveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				if(!netChecker.isConnected()) {
					//if not connected
					Toast.makeText(profile.this, R.string.connection_error_message, Toast.LENGTH_SHORT).show();
				}
				else{
					// The fields must be set before validateForm(), because validateForm() validates the fields rather
					// than the views.
					mobileInput = mobileEdit.getText().toString();
					// mobile and mobileInput hold the same text; validateForm and the mode 1
					// request both read mobile.
					mobile = mobileInput;
					stdCode=landline1Edit.getText().toString();
					landline=landline2Edit.getText().toString();
					// validateForm shows its own toast on failure, so this branch needs no else.
					if(validateForm()){
						// Created on the UI thread, since onClick runs there.
						mainHandler = new Handler(Looper.getMainLooper());
						// Runs only when validateForm() returns true. An invalid form shows its toast inside
						// validateForm() and sends nothing.
						new ProfileTask(profile.this, 1).execute();
					}
					
				}
				
			}
		});
		
		
	}
	
	
	/**
	 * Back finishes this screen and opens home, so back never returns to the screen below; every
	 * key, back included, returns false and none reach super.onKeyDown.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			finish();
			Intent i = new Intent(context, home.class);       
		    startActivity(i);
		}
		return false;
	}
	
	
	/**
	 * Runs during a configuration change such as a rotation, before the activity is destroyed;
	 * dismissing the dialog here keeps it from leaking the old window.
	 */
	@SuppressWarnings("deprecation")
	@Override
	@Deprecated
	public Object onRetainNonConfigurationInstance() {
		if(progressDialog != null )
	    {
	        if(progressDialog.isShowing())
	        {
	        	progressDialog.dismiss();
	        }
	    }
	    return super.onRetainNonConfigurationInstance();
	}


	//======================================================
	// Profile fetch / save task
	//======================================================

	public class ProfileTask extends AsyncTask<Object, Void, Void>{

		private Activity activity;
		
		
		/**
		 * Written by parseResponse on the background thread and read by showResult on the UI
		 * thread after doInBackground returns. The profile values start as "" so a missing value
		 * shows blank; status and message start null.
		 */
		String response,distributorName = "",consumerNo = "",consumerId = "",consumerAddress= "",
				consumerName = "",consumerPhone = "",consumerStdCode="",consumerEmail = "",
				consumerLandline="",status,message;
		
		
		/**
		 * Set when the reply parsed but had no UserInfo element, or could not be parsed as XML;
		 * showResult then shows the maintenance toast.
		 */
		boolean maintenance = false;
		
		/**
		 * 0 fetches the profile and 1 saves the numbers; it picks the URL key, the extra form
		 * fields, the parse branch and the result handling.
		 */
		int mode = 0;
		
		public ProfileTask(Activity activity, int mode){
			this.activity = activity;
			this.mode = mode;
		}

		/**
		 * Runs on the UI thread before the request; turning Save off blocks a second request until
		 * showResult turns it back on.
		 */
		@Override
		protected void onPreExecute() {
			inProgress = false;
			progressDialog = new ProgressDialog(profile.this);
			progressDialog.setMessage("Loading Data...");
			progressDialog.show();		

			saveButton.setEnabled(false);

		}

		
		/**
		 * Builds the request, posts it and parses the reply, all off the UI thread; views must not
		 * be touched here.
		 */
		@Override
		protected Void doInBackground(Object... params) {

			//Connect to API 
			String url;
			ApiClient api = new ApiClient(profile.this);
			// Form data and headers are flat lists of alternating names and values, so each name
			// must be followed by its value, e.g. ["access_token", <encoded key>].
			ArrayList<String> data = new ArrayList<String>();
			data.add("access_token");
			data.add(ApiClient.encodeBase64(ApiClient.apiKey));

			ArrayList<String> headers = new ArrayList<String>(); 
			headers.add("token");
			// The token header carries the saved userid, and deviceID is read live from
			// Settings.Secure rather than from the stored "androidid".
			headers.add(prefs.getString("userid", ""));
			headers.add("deviceID");
			headers.add(Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID));

			if(mode == 0){
				
				// A missing or empty URL sets the ApiClient error flag and sends nothing, leaving
				// response null.
				url = prefs.getString("show_profile_consumer",null);
				if(url == null|| url.isEmpty()){
					ApiClient.hasError = true;
				}
				else{
					
					response = api.postRequest(url, data, headers,profile.this);
				}
				
			}
			else{
				url = prefs.getString("save_profile_consumer",null);
				// Mode 1 sends four more pairs after the token, e.g. txtMobile=9876543210,
				// txtSTDCode=022, txtContactNumber=2345678, txtPhone2="", where txtPhone2 is
				// always empty.
				data.add("txtMobile");
				data.add(mobile);
				data.add("txtSTDCode");
				data.add(stdCode);
				data.add("txtContactNumber");
				data.add(landline);
				data.add("txtPhone2");
				data.add("");
				if(url == null|| url.isEmpty()){
					ApiClient.hasError = true;
				}
				else{
					
					response = api.postRequest(url, data, headers,profile.this);
				}
				
			}
			
			// A null or empty response skips parsing, leaving status and message null and
			// maintenance false; showResult treats that case as invalid access.
			if(response != null && !response.isEmpty()){
				
				parseResponse(response);
			}
			
			
			return null;
		}

		
		

		/**
		 * Parses the reply with the platform DOM parser and copies values from each UserInfo
		 * element into the task's fields, so with several UserInfo elements the last one's values
		 * win.
		 */
		void parseResponse(String response){

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			try {
				// Reject DOCTYPE declarations so external entities are never resolved
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				// the parser does not support this feature
			}
			// Errors from creating the builder or parsing are caught at the bottom of this method,
			// so this method never throws a checked exception.
			DocumentBuilder db = null;
			try {
				db = dbf.newDocumentBuilder();
				InputSource is = new InputSource();
				is.setCharacterStream(new StringReader(response));

				Document document = db.parse(is);
				// Normalizing merges adjacent text nodes, so the item(0) child read below holds an
				// element's whole text.
				document.getDocumentElement().normalize();

				// Matches UserInfo at any depth in the document, not only directly under the root.
				NodeList nodeList = document.getElementsByTagName("UserInfo");

				// Mode 0 reads the full profile; mode 1 reads only Status and Message.
				if(mode==0){
				//XML
				if(nodeList != null && nodeList.getLength() > 0){
					for (int x = 0; x < nodeList.getLength(); x++) {

						Element elements = (Element) nodeList.item(x);
						Element statusNode = (Element) elements.getElementsByTagName("Status").item(0);
						status = ApiClient.nodeText(statusNode.getChildNodes().item(0));
						
						// Status is compared without regard to case, so "True" and "TRUE" also
						// count as success.
						if (status.equalsIgnoreCase("true")) {
							
							Element distributorNameNode = (Element) elements.getElementsByTagName("DistributorName").item(0);
							distributorName = ApiClient.nodeText(distributorNameNode.getChildNodes().item(0));
							
							Element consumerNoNode = (Element) elements.getElementsByTagName("ConsumerNo").item(0);
							consumerNo = ApiClient.nodeText(consumerNoNode.getChildNodes().item(0));
							
							Element consumerIdNode = (Element) elements.getElementsByTagName("ConsumerId").item(0);
							consumerId = ApiClient.nodeText(consumerIdNode.getChildNodes().item(0));
							
							Element consumerNameNode = (Element) elements.getElementsByTagName("ConsumerName").item(0);
							consumerName = ApiClient.nodeText(consumerNameNode.getChildNodes().item(0));
							
							Element consumerAddressNode = (Element) elements.getElementsByTagName("ConsumerAddress").item(0);
							consumerAddress = ApiClient.nodeText(consumerAddressNode.getChildNodes().item(0));
							
							// Tag lookup is case sensitive, so these lower-case names
							// (consumerPhone1, consumerLandline, consumerEmail) must match the
							// reply exactly, unlike the capitalized tags above.
							Element consumerPhoneNode = (Element) elements.getElementsByTagName("consumerPhone1").item(0);
							consumerPhone = ApiClient.nodeText(consumerPhoneNode.getChildNodes().item(0));
							
							Element consumerLandlineNode = (Element) elements.getElementsByTagName("consumerLandline").item(0);
							String consumerLand = ApiClient.nodeText(consumerLandlineNode.getChildNodes().item(0));
							// A landline stored as "022-2345678" splits into STD code "022" and
							// number "2345678". A value with no hyphen gives one part and leaves
							// both fields "", and with more than one hyphen only the first two
							// parts are kept.
							if(consumerLand!=null && !consumerLand.isEmpty()){
									
									String parts[]=consumerLand.split("-");
									if(parts!=null&&parts.length>1){
										consumerStdCode=parts[0];
										consumerLandline=parts[1];
									}
									
								}
							
							Element consumerEmailNode = (Element) elements.getElementsByTagName("consumerEmail").item(0);
							consumerEmail = ApiClient.nodeText(consumerEmailNode.getChildNodes().item(0));
							
						}
						else{
							// On a failed status only Message is read, and the profile fields keep
							// their "" defaults.
							Element messageNode = (Element) elements.getElementsByTagName("Message").item(0);
							message = ApiClient.nodeText(messageNode.getChildNodes().item(0));
						}
					}
				}
				else{
					// The reply parsed but held no UserInfo element.
					maintenance = true;
				}	
				}else{
					// A save reply needs only Status and Message; showResult shows Message whether
					// the save worked or not.
					if(nodeList != null && nodeList.getLength() > 0){
						for (int x = 0; x < nodeList.getLength(); x++) {

							Element elements = (Element) nodeList.item(x);
							Element statusNode = (Element) elements.getElementsByTagName("Status").item(0);
							status = ApiClient.nodeText(statusNode.getChildNodes().item(0));

							Element messageNode = (Element) elements.getElementsByTagName("Message").item(0);
							message = ApiClient.nodeText(messageNode.getChildNodes().item(0));

						}
					}
					else{
					maintenance = true;
				}
				}

			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
				maintenance = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Runs on the UI thread once doInBackground returns, so the view updates in showResult are
		 * allowed here.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (progressDialog != null && progressDialog.isShowing()) 
				progressDialog.dismiss();
			
			showResult(response);
			progressDialog.dismiss();
		}

		/**
		 * Checks run in this order: request error, then non-empty response (maintenance, then
		 * mode), and otherwise invalid access. responseText is the raw response text.
		 */
		public void showResult(String responseText) {
			
			// Turned back on in every outcome, undoing onPreExecute.
			saveButton.setEnabled(true);
			
			// hasError is a static ApiClient flag, and within this screen it is only set true,
			// when an endpoint URL is missing. In mode 0 Save is hidden because there is no loaded
			// profile to edit.
			if(ApiClient.hasError){
				Toast.makeText(context, R.string.unexpected_string, Toast.LENGTH_SHORT).show();
				if(mode == 0){
					saveButton.setVisibility(View.GONE);
				}
			}
			else if(responseText != null && !responseText.isEmpty()){

				// Maintenance is checked before the mode, so it takes over both a fetch and a
				// save.
				if(maintenance){
					//show maintenance message
					Toast.makeText(profile.this, R.string.maintaince_message, Toast.LENGTH_SHORT).show();
				}
				else if(mode==0){
					// On success the edit fields get the stored numbers, so a Save without edits
					// sends them back unchanged.
					if (status.equalsIgnoreCase("true")) {            
						distributorNameView.setText(distributorName);
						consumerNoView.setText(consumerNo);
						consumerNameView.setText(consumerName);
						addressView.setText(consumerAddress);
						emailView.setText(consumerEmail);
						mobileEdit.setText(consumerPhone);
						landline1Edit.setText(consumerStdCode);
						landline2Edit.setText(consumerLandline);								
						
					}
					else{
						Toast.makeText(profile.this, message, Toast.LENGTH_SHORT).show();
					}
				}else{

					// A successful save shows the server's message and opens home; this screen is
					// not finished and stays below it.
					if (status.equalsIgnoreCase("true")) {
						Toast.makeText(profile.this, message, Toast.LENGTH_SHORT).show();
						Intent i=new Intent(profile.this,home.class);
						startActivity(i);
					}
					else{
						Toast.makeText(profile.this, message, Toast.LENGTH_SHORT).show();
					}
				}
			}else{
				(new Handler(Looper.getMainLooper())).post(new Runnable() {
					@Override
					public void run() {
						// Reached when the response is null or empty; the dialog's only button
						// passes the same text to LoginLauncher.openLoginScreen.
						new AlertDialog.Builder(profile.this, R.style.AppTheme_Dialog).setIcon(R.drawable.app_logo).setTitle("Invalid Access").setMessage("Invalid access! Please login again").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								LoginLauncher.openLoginScreen(profile.this, "Invalid access! Please login again");
							}
						}).show();
					}
				});
			}
				}
		
	}
	
	//=====================================================
	// Validation
	//=====================================================
	
 boolean validateForm(){
		
		// Becomes true when the STD code and landline are both non-empty, or when a non-empty
		// mobile is at least 10 characters long.
		boolean validMobileNoAvailable = false;
		if(this.stdCode != null && this.stdCode.length() >= 0) {
			if(!stdCode.equalsIgnoreCase("")){
				if(this.landline !=null && this.landline.length() >= 0) {
					
					if(!this.landline.equalsIgnoreCase("")){
					
					validMobileNoAvailable = true;
					}
				}
			}
		}
		
		// Mobile is checked whatever the landline state. For example, mobile "98765" fails at 5
		// characters with the 10-digit toast even when STD code and landline are both filled in,
		// while an empty mobile skips this check.
		if(mobile != null && mobile.length() >= 0) {
			if(!mobile.equalsIgnoreCase("")) {
				if(mobile.length() < 10) {
					
					Toast.makeText(this, "Mobile no. must be of 10 digits", Toast.LENGTH_SHORT).show();
					return false;
				}
				// Any length of 10 or more passes, and the STD code and landline are then not
				// checked, so mobile "9876543210" with STD code "022" and an empty landline still
				// returns true.
				validMobileNoAvailable = true;
			}
		}
		
		
		
		
		// With no usable number, one half of the landline pair gives the "both required" toast.
		// For example, STD code "022" with an empty landline reaches the second check below.
		if(!validMobileNoAvailable) {
			
			if(landline != null && landline.length() >= 0) {
				if(!landline.equalsIgnoreCase("")) {
					Toast.makeText(this, "STD Code and Landline both required", Toast.LENGTH_SHORT).show();
					return false;
				}
			}
			if(stdCode !=null && stdCode.length() >= 0){
					if(!stdCode.equalsIgnoreCase("")){
							Toast.makeText(this, "STD Code and Landline both required", Toast.LENGTH_SHORT).show();
							return false;
					}
			}
			
			// Reached only when mobile, STD code and landline are all empty.
			Toast.makeText(this, "Landline or Mobile no. required", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
	 
	//===========================
	// drawer.
	//===========================
	
	View.OnClickListener drawerListener = (new View.OnClickListener()
	{
		public void onClick(View v)
		{
			// Hides the soft keyboard, which may have been opened by any of the three edit fields
			// since they share a window, before the menu slides in.
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mobileEdit.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			drawer.toggleMenu();
		}
	});
    
	//==========================
	//Register click listeners
	//=========================
	
	 View.OnClickListener logoutListener = (new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Clears LoginActivity's static session fields and writes null for each saved key.
				// Writing null removes a key, so onCreate's "" defaults apply at the next launch.
				SharedPreferences.Editor editor = context.getSharedPreferences("MyPref", MODE_PRIVATE).edit();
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
				LoginActivity.distributorName="";
				editor.putBoolean("logout",true);
	    		editor.putString("consumer_name", null);
	    		editor.putString("consumer_no", null);
	    		editor.putString("consumer_add",null);
	    		editor.putString("consumer_email", null);
	    		editor.putString("consumer_contact", null);
	    		editor.putString("consumer_phone1", null);
	    		editor.putString("consumer_phone2", null);
	    		editor.putString("dist_name", null);
	    		editor.putString("dist_add", null);
	    		editor.putString("dist_email", null);
	    		editor.putString("dist_contact", null);
	    		editor.putString("dist_city", null);
				editor.putBoolean("logout",true);
	    		editor.putString("userid", null);
	    		editor.putString("androidid", null);
	    		editor.putString("hashkey",null);
	    		// commit writes the preferences before the login screen starts, so that screen
	    		// reads the cleared state.
	    		editor.commit();
	    		Intent intent = new Intent(context,LoginActivity.class);
	    		// If LoginActivity is already in the task, the activities above it are cleared,
	    		// and finish() removes this screen too.
	    		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    		startActivity(intent);
	    		profile.this.finish();
	    	
				
			}
		});
	View.OnClickListener profileListener = (new View.OnClickListener()
	{
		public void onClick(View v)
		{
	    	// Starts a fresh profile screen on top of this one, which stays in the back stack.
	    	Intent intent = new Intent(context,profile.class);
	    	startActivity(intent);
		}
	});
	View.OnClickListener contactListener = (new View.OnClickListener()
	{
		public void onClick(View v)
		{
			Intent intent = new Intent(context,Contact.class);
			startActivity(intent);
		}
	});
	View.OnClickListener bankSeedListener = (new View.OnClickListener()
	{
		public void onClick(View v)
		{
			// context is this activity, so context.startActivity acts the same as startActivity.
			Intent i =new Intent(context,BankSeeding.class);
			context.startActivity(i);
		}
	});View.OnClickListener aadharSeedListener = (new View.OnClickListener()
	{
		public void onClick(View v)
		{
		}
	});
	View.OnClickListener hotplateRefillListener = (new View.OnClickListener()
	{
		public void onClick(View v)
		{
	    	// Sets home.serviceType, which is static, before opening LpgRefill; lpgRefillListener
	    	// opens the same screen with "lpg".
	    	home.serviceType = "hotplate";
			Intent i = new Intent(context, LpgRefill.class);
			context.startActivity(i);
		}
	});
	View.OnClickListener hotplateHistoryListener = (new View.OnClickListener()
	{
		public void onClick(View v)
		{
			Intent intent = new Intent(context,HotplateHistory.class);
			startActivity(intent);
			
		}
	});
	View.OnClickListener cancelBookingListener = (new View.OnClickListener()
	{
		public void onClick(View v)
		{
			Intent intent = new Intent(context,CancelBooking.class);
			startActivity(intent);
		}
	});
	View.OnClickListener dbcBookingListener = (new View.OnClickListener()
	{
		public void onClick(View v)
		{
			Intent intent = new Intent(context,DBCBooking.class);
			startActivity(intent);
		}
	});
	View.OnClickListener cancelDbcListener = (new View.OnClickListener()
	{
		public void onClick(View v)
		{
			Intent intent = new Intent(context,CancelDBCRequest.class);
			startActivity(intent);
		}
	});
	View.OnClickListener cancelChangeDistributorListener = (new View.OnClickListener()
	{
		public void onClick(View v)
		{
			Intent intent = new Intent(context,CancelChangeDistributor.class);
			startActivity(intent);
		}
	});
	View.OnClickListener changePasswordListener = (new View.OnClickListener()
	{
		public void onClick(View v)
		{
			Intent intent = new Intent(context,ChangePassword.class);
			startActivity(intent);
		}
	});
	View.OnClickListener changeUsernameListener = (new View.OnClickListener()
	{
		public void onClick(View v)
		{
			Intent intent = new Intent(context,ChangeUsername.class);
			startActivity(intent);
		}
	});
	View.OnClickListener cancelHotplateListener = (new View.OnClickListener()
	{
		public void onClick(View v)
		{
			Intent intent = new Intent(context,CancelHotplateRequest.class);
			startActivity(intent);
		}
	});
	View.OnClickListener surrenderListener = (new View.OnClickListener()
	{
		public void onClick(View v)
		{
			Intent intent = new Intent(context,Surrender.class);
			startActivity(intent);
		}
	});
	View.OnClickListener cancelSurrenderListener = (new View.OnClickListener()
	{
		public void onClick(View v)
		{
			Intent intent = new Intent(context,CancelSurrenderConnection.class);
			startActivity(intent);
		}
	});
	View.OnClickListener refillHistoryListener = (new View.OnClickListener()
	{
		public void onClick(View v)
		{
			Intent intent = new Intent(context,RefillHistory.class);
			startActivity(intent);
			
		}
	});
	View.OnClickListener lpgRefillListener = (new View.OnClickListener()
	{
		public void onClick(View v)
		{
	    	home.serviceType = "lpg";
	    	if(newBooking){
	    		Log.i("in","new book listner");
	    	}
	    	Intent i = new Intent(context, LpgRefill.class);
			context.startActivity(i);
		}
	});
	
	View.OnClickListener changeDistributorListener = (new View.OnClickListener()
	{public void onClick(View v)
		{
			Intent intent = new Intent(context,ChangeDistributor.class);
			startActivity(intent);
		}
	});
	
	/**
	 * Any visibility other than GONE, INVISIBLE included, counts as open and closes the section;
	 * the arrow always changes along with the section. The other toggle listeners below follow the
	 * same pattern.
	 */
	View.OnClickListener surrenderToggleListener = (new View.OnClickListener()
	{public void onClick(View v)
		{
			int visibility =  surrenderLayout.getVisibility();
			if(visibility == View.GONE){
				surrenderLayout.setVisibility(View.VISIBLE);
				downArrowSurrender.setBackgroundResource(R.drawable.arrowup);
			}
			else{
				surrenderLayout.setVisibility(View.GONE);
				downArrowSurrender.setBackgroundResource(R.drawable.arrowdown);
			}
		}
	});
	View.OnClickListener changeDistributorToggleListener = (new View.OnClickListener()
	{public void onClick(View v)
		{
			int visibility =  changeDistributorLayout.getVisibility();
			if(visibility == View.GONE){
				changeDistributorLayout.setVisibility(View.VISIBLE);
				downArrowChange.setBackgroundResource(R.drawable.arrowup);
			}
			else{
				changeDistributorLayout.setVisibility(View.GONE);
				downArrowChange.setBackgroundResource(R.drawable.arrowdown);
			}
		}
	});
	View.OnClickListener dbcToggleListener = (new View.OnClickListener()
	{public void onClick(View v)
		{
			int visibility =  dbcLayout.getVisibility();
			if(visibility == View.GONE){
				dbcLayout.setVisibility(View.VISIBLE);
				downArrowDbc.setBackgroundResource(R.drawable.arrowup);
			}
			else{
				dbcLayout.setVisibility(View.GONE);
				downArrowDbc.setBackgroundResource(R.drawable.arrowdown);
			}
		}
	});
	View.OnClickListener preferToggleListener = (new View.OnClickListener()
	{public void onClick(View v)
		{
			int visibility =  preferLayout.getVisibility();
			if(visibility == View.GONE){
				preferLayout.setVisibility(View.VISIBLE);
				downArrowPrefer.setBackgroundResource(R.drawable.arrowup);
			}
			else{
				preferLayout.setVisibility(View.GONE);
				downArrowPrefer.setBackgroundResource(R.drawable.arrowdown);
			}
		}
	});
	View.OnClickListener profileToggleListener = (new View.OnClickListener()
	{public void onClick(View v)
		{
			int visibility =  profileLayout.getVisibility();
			if(visibility == View.GONE){
				profileLayout.setVisibility(View.VISIBLE);
				downArrowProfile.setBackgroundResource(R.drawable.arrowup);
			}
			else{
				profileLayout.setVisibility(View.GONE);
				downArrowProfile.setBackgroundResource(R.drawable.arrowdown);
			}
		}
	});
	View.OnClickListener mechanicToggleListener = (new View.OnClickListener()
	{public void onClick(View v)
		{
			int visibility =  mechanicLayout.getVisibility();
			if(visibility == View.GONE){
				mechanicLayout.setVisibility(View.VISIBLE);
				downArrowMechanic.setBackgroundResource(R.drawable.arrowup);
			}
			else{
				mechanicLayout.setVisibility(View.GONE);
				downArrowMechanic.setBackgroundResource(R.drawable.arrowdown);
			}
		}
	});
	
	/**
	 * Unlike the back key, this opens home without finishing the profile screen.
	 */
	View.OnClickListener homeListener = (new View.OnClickListener()
	{
		public void onClick(View v)
		{
			Intent i = new Intent(context, home.class);
			startActivity(i);
		}
	});
	
	/**
	 * Toggles the booking section that holds the refill, refill history and cancel booking rows.
	 */
	View.OnClickListener bookToggleListener = (new View.OnClickListener()
	{
		public void onClick(View v)
		{
			int visibility =  bookInnerLayout.getVisibility();
			if(visibility == View.GONE){
				bookInnerLayout.setVisibility(View.VISIBLE);
				downArrowBook.setBackgroundResource(R.drawable.arrowup);
			}
			else{
				bookInnerLayout.setVisibility(View.GONE);
				downArrowBook.setBackgroundResource(R.drawable.arrowdown);
			}
		}
	});
	View.OnClickListener preferFirstListener = (new View.OnClickListener()
	{
		public void onClick(View v)
		{
			// Opens PTD with no extras; preferThirdListener opens the same screen with extra
			// "mode" set to 1.
			Intent i = new Intent(context, PTD.class);
			startActivity(i);
		}
	});
	View.OnClickListener preferThirdListener = (new View.OnClickListener()
	{
		public void onClick(View v)
		{
			Intent i = new Intent(context, PTD.class);
			i.putExtra("mode", 1);
			startActivity(i);
		}
	});
	View.OnClickListener preferSecondListener = (new View.OnClickListener()
	{
		public void onClick(View v)
		{
			// The second preference row opens PTDcancel instead of PTD.
			Intent i = new Intent(context, PTDcancel.class);
			startActivity(i);
		}
	});
	
	
}
