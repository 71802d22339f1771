/*
 * Shows the user's refill order history, fetched from a server and rendered in a list, alongside a
 * side drawer menu that opens the app's other screens. onCreate builds the layout, binds an
 * adapter to an empty list and copies saved session values from preferences into LoginActivity's
 * static fields. It then checks connectivity, and either finishes or starts LoadHistoryTask. On
 * the worker thread, fetchHistory posts the access token over HTTPS, keeps the raw body in
 * LoginActivity.lastReply and parses each Refill element into fetchedList. showResult then posts
 * to the main-thread handler to pick a message or append the rows. The flags serverError,
 * maintenance and cancelled, together with fetchedList, are written on the worker thread and read
 * on the main thread.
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
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings.Secure;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranerio.adapter.HistoryAdapter;
import com.dranerio.helper.LoginLauncher;
import com.dranerio.model.HistoryModel;
import com.dranerio.network.ApiClient;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class RefillHistory extends Activity {
	Context context;
	SharedPreferences prefs;
	ArrayList<HistoryModel> historyList;
	/**
	 * Worker-side buffer. It is filled only by fetchHistory and is never cleared in this class, so
	 * each Activity instance carries the rows of its one fetch.
	 */
	ArrayList<HistoryModel> fetchedList = new ArrayList<HistoryModel>();
	HistoryAdapter adapter;
	/**
	 * Reset by onPreExecute before each run and read once per record by fetchHistory.
	 */
	Boolean cancelled = false;
	/**
	 * Reset by onPreExecute and set by either catch in fetchHistory. It takes precedence over
	 * every other outcome in showResult.
	 */
	Boolean serverError = false;
	boolean pendingFlag = false;
	/**
	 * Cleared in fetchHistory whenever a non-empty body arrives. showResult shows the maintenance
	 * toast only while it is true.
	 */
	boolean maintenance = false;
	private ProgressDialog progressDialog;
	ListView refillListView;
	private LoadHistoryTask loadTask;
	/**
	 * Created only in the connected branch of onCreate, just before the task starts. showResult
	 * posts through it.
	 */
	private Handler uiHandler;
	RelativeLayout homeLayout;
	RelativeLayout bookInnerLayout,changeDistributorInnerLayout,mechanicInnerLayout,preferInnerLayout,surrenderInnerLayout;
	RelativeLayout dbcInnerLayout,profileInnerLayout,logoutLayout;
	ImageView downArrowBook,downArrowChange,downArrowDbc,downArrowMechanic,downArrowPrefer,downArrowProfile,downArrowSurrender;
	private MenuDrawer navDrawer;

	/**
	 * Runs on the LoadHistoryTask worker thread. Returns false only when cancelled mid-parse.
	 * Every other outcome, including failure, returns true, and the result is reported through
	 * serverError and LoginActivity.lastReply.
	 */
	public boolean fetchHistory() {

		// Null if the key was never saved; the failure that follows is caught by the inner catch,
		// which marks a server error.
		String urlstring = prefs.getString("refillorderhistory", null);
		
		try {
			HashMap<String, String> postDataParams = new HashMap<String, String>();
			// The request body carries this single parameter. buildQuery turns it into a
			// form-encoded string.
			postDataParams.put("access_token", ApiClient.encodeBase64(ApiClient.apiKey));
			
			// Stays empty unless a 200 reply is read. With a non-200 code and no exception,
			// serverError stays false, so showResult sees an empty lastReply and shows the login
			// prompt.
			String response="";
			try {
				URL url = new URL(urlstring);
				
				SSLContext.getInstance("TLSv1");
				
				// The cast assumes an https URL. Any other scheme throws ClassCastException here,
				// which the inner catch turns into a server error.
				HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
				// Connect and read timeouts are 15 seconds each. Expiry throws
				// SocketTimeoutException into the inner catch.
				conn.setReadTimeout(15000 /* milliseconds */);
		        // Header values come from saved preferences and the device's ANDROID_ID; a missing
		        // userid sends an empty token.
		        conn.setRequestProperty("token",prefs.getString("userid", ""));
		        conn.setRequestProperty("deviceID",Secure.getString(getContentResolver(),Secure.ANDROID_ID));
				conn.setConnectTimeout(15000 /* milliseconds */);
				conn.setRequestMethod("POST");
				conn.setDoInput(true);
				conn.setDoOutput(true);
				
				// The body must be written and the streams closed before getResponseCode, which
				// sends the request and blocks until the status line arrives.
				OutputStream os = conn.getOutputStream();
				BufferedWriter writer = new BufferedWriter(
						new OutputStreamWriter(os, "UTF-8"));
				writer.write(buildQuery(postDataParams));
				writer.flush();
				writer.close();
				os.close();
				
				int responseCode=conn.getResponseCode();
				
				if (responseCode == HttpsURLConnection.HTTP_OK) {				
					// Decodes with the platform default charset, unlike the request body, which is
					// written as UTF-8.
					BufferedReader br=new BufferedReader(new InputStreamReader(conn.getInputStream()));
					
					String line=null;
						// readLine drops line breaks, so the lines are joined with no separator.
						// For example, "<a>" and "<b>" on two lines become "<a><b>", which is
						// harmless for XML markup.
						while ((line = br.readLine()) != null) {
						response+=line;
					}
					
				} else {
					response="";	
				}
				} catch(Exception e){
					e.printStackTrace();
					serverError = true;
				}

			
			// The raw body is kept in the shared static lastReply; showResult treats empty or null as
			// an invalid session. onCreate resets it to null first.
			LoginActivity.lastReply = response;

			if (LoginActivity.lastReply != null && LoginActivity.lastReply.length() > 0) {

				maintenance = false;
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// Refuse DOCTYPE declarations so no external entities get resolved
				try {
					factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (ParserConfigurationException e) {
					// Fallback for when the parser does not recognise that feature. Entity
					// references are then kept as reference nodes instead of being expanded into
					// text.
					factory.setExpandEntityReferences(false);
				}
				// If creation fails, builder stays null and the parse call below throws
				// NullPointerException. The outer catch treats that as a server error.
				DocumentBuilder builder = null;
				try {
					builder = factory.newDocumentBuilder();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				}
				InputSource is = new InputSource();
				is.setCharacterStream(new StringReader(response));

				Document doc = null;

				try {
					// Malformed markup throws SAXException, which the catch below rethrows to the
					// outer handler.
					doc = builder.parse(is);

					// Merges adjacent text nodes, so item(0) under each field holds that field's
					// whole text rather than a fragment.
					doc.getDocumentElement().normalize();

					// Searches the whole tree in document order, so Refill elements are matched at
					// any depth.
					NodeList nList = doc.getElementsByTagName("Refill");

					// With zero Refill elements nothing is added. showResult then finds no flag
					// set and an empty fetchedList, and leaves the list unchanged.
					if (nList != null && nList.getLength() > 0) {

						for (int temp = 0; temp < nList.getLength(); temp++) {
							// Checked once per record. The flag is reset and false is returned so
							// onFetchDone is not called; rows already parsed are not shown.
							if (cancelled) {
								cancelled = false;
								return false;
							}
								
							Element element = (Element) nList.item(temp);

							// Each Refill needs RefNo, OrdNo, OrdDate, DelDate and OrdStatus. A
							// missing one makes item(0) null and its child lookup throw, which
							// aborts the remaining records and ends as a server error. Only the
							// first child node of each is read.
							NodeList childNodes = element.getElementsByTagName("RefNo").item(0).getChildNodes();

							HistoryModel model = new HistoryModel();

							model.set_ref_no(ApiClient.nodeText(childNodes.item(0)));
							childNodes = element.getElementsByTagName("OrdNo").item(0).getChildNodes();
							model.set_ord_no(ApiClient.nodeText(childNodes.item(0)));
							childNodes = element.getElementsByTagName("OrdDate").item(0).getChildNodes();
							model.set_ord_date(ApiClient.nodeText(childNodes.item(0)));
							childNodes = element.getElementsByTagName("DelDate").item(0).getChildNodes();
							model.set_delivery_attended_date(ApiClient.nodeText(childNodes.item(0)));
							childNodes = element.getElementsByTagName("OrdStatus").item(0).getChildNodes();
							model.set_status(ApiClient.nodeText(childNodes.item(0)));
							
							// Kept apart from the list the adapter holds; showResult moves the rows
							// there and notifies the adapter on the main thread.
							fetchedList.add(model);
						}
					}
					
				} catch (Exception ex) {
					// Rethrown unchanged so that the outer catch applies one rule to every parse
					// failure.
					throw (ex);
				}
			}
		} catch (Exception ex) {
			System.out.println("XML Pasinggggggggg Excpetion = " + ex);
			if (!(ex instanceof UnknownHostException))
				serverError = true;
		}
		// Reached both on success and after a handled failure, so onFetchDone runs and showResult
		// can report the outcome.
		return true;
	}

	/**
	 * Joins every entry as key=value with '&' between them, URL-encoding both sides as UTF-8. For
	 * example, the value "ab+c=" becomes "access_token=ab%2Bc%3D". HashMap iteration order is
	 * unspecified, so the order would vary if more keys were added.
	 */
	private String buildQuery(HashMap<String, String> params) throws UnsupportedEncodingException {
		StringBuilder result = new StringBuilder();
		boolean first = true;

		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (first)
				first = false;
			else
				result.append("&");

			result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
			result.append("=");
			result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}

		return result.toString();
	}

	/**
	 * Called from the worker thread through onFetchDone. All UI work is posted to the main looper,
	 * because views and the adapter may only be touched there.
	 */
	public void showResult() {
		uiHandler.post(new Runnable() {
			public void run() {
				// The branches are exclusive and tried in order: server error, empty reply,
				// maintenance, then the rows. Only the last one changes the list.
				try {

					// Checked before lastReply, so a parse failure shows the generic message
					// rather than the login prompt.
					if (serverError)
						Toast.makeText(context, R.string.unexpected_string,Toast.LENGTH_SHORT).show();
					else if(LoginActivity.lastReply == null || LoginActivity.lastReply.isEmpty()) {
						// Built with the Activity rather than the application context, because
						// showing a dialog needs an Activity window.
						AlertDialog.Builder builder = new AlertDialog.Builder(RefillHistory.this, R.style.AppTheme_Dialog);
						builder.setIcon(R.drawable.app_logo).setTitle("Invalid Access").setMessage("Invalid access! Please login again")
								.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// The only action of the dialog is to open the login
										// screen, carrying the same message.
										LoginLauncher.openLoginScreen(RefillHistory.this, "Invalid access! Please login again");
									}
								}).show();
					} else if (maintenance)
						Toast.makeText(context, R.string.maintaince_message,Toast.LENGTH_SHORT).show();
					else if (serverError)
						Toast.makeText(getApplicationContext(),"Server busy at the moment. Please try again later.",Toast.LENGTH_SHORT).show();
					else if (historyList != null && fetchedList.size() > 0) {
						// Appends to the exact list instance held by the adapter.
						// notifyDataSetChanged must follow on this thread for the ListView to
						// redraw.
						historyList.addAll(fetchedList);
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Custom title features must be requested before setContentView; requesting them
		// afterwards throws at runtime.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.refillhistory);

		// Applied after the content is set, as the custom title layout requires.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.custom_title_bar);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// The drawer is attached and given the content and menu layouts before any findViewById
		// below. Those lookups therefore reach views in both the list layout and the side menu.
		navDrawer = MenuDrawer.attach(this);
		navDrawer.setContentView(R.layout.refillhistory);
		navDrawer.setMenuView(R.layout.side_navigation);
		refillListView=(ListView)findViewById(R.id.refill_list);
		

		// This list instance is shared with the adapter and filled by showResult; replacing it
		// would detach the adapter from later rows.
		historyList = new ArrayList<HistoryModel>();

		adapter = new HistoryAdapter(getApplicationContext(),
				historyList, 1);
		refillListView.setAdapter(adapter);
		
		// Every click listener below starts its screen through this field. It is assigned here,
		// before any click can occur.
		context = this;

		// Cleared so a reply left by another screen cannot pass as this screen's response.
		LoginActivity.lastReply = null;

		// Opened before the task starts, because fetchHistory reads the URL and userid from it on
		// the worker thread.
		prefs = getSharedPreferences("MyPref", MODE_PRIVATE);
		// Restores the saved session values into LoginActivity's static fields. Each one falls
		// back to an empty string when its key is absent.
		LoginActivity.consumerAddress = prefs.getString("consumer_add", "");
		LoginActivity.consumerContactType = prefs.getString("consumer_contact", "");
		LoginActivity.consumerEmail = prefs.getString("consumer_email", "");
		LoginActivity.consumerName = prefs.getString("consumer_name", "");
		LoginActivity.consumerNumber = prefs.getString("consumer_no", "");
		LoginActivity.consumerPhone1 = prefs.getString("consumer_phone1", "");
		LoginActivity.consumerPhone2 = prefs.getString("consumer_phone2", "");
		LoginActivity.distributorAddress = prefs.getString("dist_add", "");
		LoginActivity.distributorCity = prefs.getString("dist_name", "");
		LoginActivity.distributorContact = prefs.getString("dist_contact","");
		LoginActivity.distributorEmail = prefs.getString("dist_email", "");
		LoginActivity.distributorName = prefs.getString("dist_name", "");
		LoginActivity.userId=prefs.getString("userid","");
		LoginActivity.androidId=prefs.getString("androidid","");
		LoginActivity.hashKey=prefs.getString("hashkey","");

		
		TextView titleTextView=(TextView)findViewById(R.id.title_tv);
		titleTextView.setText("Refill Booking History");
		
		ImageView drawerButton=(ImageView)findViewById(R.id.drawer_button);
		
		drawerButton.setOnClickListener(drawerClick);
		
		// Each top-level menu row toggles its own inner layout and arrow. Each inner row opens a
		// separate screen.
		bookInnerLayout=(RelativeLayout)findViewById(R.id.book_inner_layout);
		RelativeLayout book_cyclinder_rl=(RelativeLayout)findViewById(R.id.book_cyclinder_rl);
		book_cyclinder_rl.setOnClickListener(bookToggleClick);
		RelativeLayout book_inner_first_rl=(RelativeLayout)findViewById(R.id.book_inner_first_rl);
		RelativeLayout change_distributor_rl=(RelativeLayout)findViewById(R.id.change_distributor_rl);
		change_distributor_rl.setOnClickListener(changeDistributorToggleClick);
		changeDistributorInnerLayout=(RelativeLayout)findViewById(R.id.change_distributor_inner_layout);
		RelativeLayout dbc_rl=(RelativeLayout)findViewById(R.id.dbc_rl);
		dbc_rl.setOnClickListener(dbcToggleClick);
		dbcInnerLayout=(RelativeLayout)findViewById(R.id.dbc_inner_layout);
		RelativeLayout surrender_rl=(RelativeLayout)findViewById(R.id.surrender_rl);
		surrender_rl.setOnClickListener(surrenderToggleClick);
		surrenderInnerLayout=(RelativeLayout)findViewById(R.id.surrender_inner_layout);
		RelativeLayout prefer_rl=(RelativeLayout)findViewById(R.id.prefer_rl);
		prefer_rl.setOnClickListener(preferToggleClick);
		preferInnerLayout=(RelativeLayout)findViewById(R.id.prefer_inner_layout);
		RelativeLayout mechanic_rl=(RelativeLayout)findViewById(R.id.mechanic_rl);
		mechanic_rl.setOnClickListener(mechanicToggleClick);
		mechanicInnerLayout=(RelativeLayout)findViewById(R.id.mechanic_inner_layout);
		RelativeLayout profile_rl=(RelativeLayout)findViewById(R.id.profile_rl);
		profile_rl.setOnClickListener(profileToggleClick);
		profileInnerLayout=(RelativeLayout)findViewById(R.id.profile_inner_layout);
		logoutLayout=(RelativeLayout)findViewById(R.id.logout_rl);
		logoutLayout.setOnClickListener(logoutClick);
		downArrowBook=(ImageView)findViewById(R.id.down_arrow_book);
		downArrowChange=(ImageView)findViewById(R.id.down_arrow_change);
		downArrowDbc=(ImageView)findViewById(R.id.down_arrow_dbc);
		downArrowMechanic=(ImageView)findViewById(R.id.down_arrow_mech);
		downArrowPrefer=(ImageView)findViewById(R.id.down_arrow_prefer);
		downArrowProfile=(ImageView)findViewById(R.id.down_arrow_profile);
		downArrowSurrender=(ImageView)findViewById(R.id.down_arrow_surender);
		homeLayout=(RelativeLayout)findViewById(R.id.home_rl);
		homeLayout.setOnClickListener(homeClick);

		
		// Highlights the Book section in the menu as the group this screen belongs to.
		book_cyclinder_rl.setBackgroundResource(R.color.blue_hover);
		ImageView book_cylinder_icon=(ImageView)findViewById(R.id.book_rl_icon);
		book_cylinder_icon.setBackgroundResource(R.drawable.book_cylinder_hov);
		TextView bookTextView=(TextView)findViewById(R.id.book_tv);
		bookTextView.setTextColor(Color.WHITE);
		book_inner_first_rl.setOnClickListener(lpgClick);
		
		RelativeLayout book_inner_second_rl=(RelativeLayout)findViewById(R.id.book_inner_second_rl);
		book_inner_second_rl.setOnClickListener(refillHistoryClick);
		
		RelativeLayout book_inner_third_rl=(RelativeLayout)findViewById(R.id.book_inner_third_rl);
		book_inner_third_rl.setOnClickListener(cancelBookingClick);
		
		RelativeLayout dbc_inner_first_rl=(RelativeLayout)findViewById(R.id.dbc_inner_first_rl);
		dbc_inner_first_rl.setOnClickListener(dbcBookingClick);
		
		RelativeLayout surrender_inner_first_rl=(RelativeLayout)findViewById(R.id.surrender_inner_first_rl);
		surrender_inner_first_rl.setOnClickListener(surrenderClick);
		
		RelativeLayout mechanic_inner_first_rl=(RelativeLayout)findViewById(R.id.mechanic_inner_first_rl);
		mechanic_inner_first_rl.setOnClickListener(lpgHotplateClick);
		
		RelativeLayout mechanic_inner_second_rl=(RelativeLayout)findViewById(R.id.mechanic_inner_second_rl);
		mechanic_inner_second_rl.setOnClickListener(hotplateHistoryClick);
		
		RelativeLayout profile_inner_first_rl=(RelativeLayout)findViewById(R.id.profile_inner_first_rl);
		profile_inner_first_rl.setOnClickListener(profileClick);
		
		RelativeLayout surrender_inner_second_rl=(RelativeLayout)findViewById(R.id.surrender_inner_second_rl);
		surrender_inner_second_rl.setOnClickListener(cancelSurrenderClick);
		
		RelativeLayout mechanic_inner_third_rl=(RelativeLayout)findViewById(R.id.mechanic_inner_third_rl);
		mechanic_inner_third_rl.setOnClickListener(cancelHotplateClick);
		
		RelativeLayout profile_inner_second_rl=(RelativeLayout)findViewById(R.id.profile_inner_second_rl);
		profile_inner_second_rl.setOnClickListener(changeUsernameClick);
		
		RelativeLayout profile_inner_third_rl=(RelativeLayout)findViewById(R.id.profile_inner_third_rl);
		profile_inner_third_rl.setOnClickListener(changePasswordClick);

		RelativeLayout change_distributor_inner_first_rl=(RelativeLayout)findViewById(R.id.change_distributor_inner_first_rl);
		change_distributor_inner_first_rl.setOnClickListener(changeDistributorClick);

		RelativeLayout change_distributor_inner_second_rl=(RelativeLayout)findViewById(R.id.change_distributor_inner_second_rl);
		change_distributor_inner_second_rl.setOnClickListener(cancelChangeDistributorClick);
		
		RelativeLayout prefer_inner_first_rl=(RelativeLayout)findViewById(R.id.prefer_inner_first_rl);
		prefer_inner_first_rl.setOnClickListener(ptdClick);
		
		RelativeLayout prefer_inner_second_rl=(RelativeLayout)findViewById(R.id.prefer_inner_second_rl);
		prefer_inner_second_rl.setOnClickListener(ptdCancelClick);
		
		RelativeLayout contact_rl=(RelativeLayout)findViewById(R.id.contact_rl);
		contact_rl.setOnClickListener(contactClick);
		
		RelativeLayout dbcInnerSecondRl=(RelativeLayout)findViewById(R.id.dbc_inner_second_rl);
		dbcInnerSecondRl.setOnClickListener(cancelDbcClick);
		
		RelativeLayout preferInnerThirdRl=(RelativeLayout)findViewById(R.id.prefer_inner_third_rl);
		preferInnerThirdRl.setOnClickListener(ptdModeClick);
		
		RelativeLayout bankSeedingRl=(RelativeLayout)findViewById(R.id.bank_seed_rl);
		bankSeedingRl.setOnClickListener(bankSeedClick);
		
		RelativeLayout aadharInnerRl=(RelativeLayout)findViewById(R.id.aadhar_seed_rl);
		aadharInnerRl.setOnClickListener(aadharSeedClick);
		

		// getNetworkInfo can return null for a connection type the device lacks, hence the null
		// checks before each availability test.
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo gprsInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		boolean activeNetworkCheck = false,wifiNetworkCheck = false, mobileNetworkCheck = false;

		NetworkInfo info = connManager.getActiveNetworkInfo();

		if (info != null) {
			if ((info.isAvailable())) {
				if (info.isConnected())
					activeNetworkCheck = true;
			}
		}
		if (wifiInfo != null) {
			if ((wifiInfo.isAvailable())) {
				if (wifiInfo.isConnected())
					wifiNetworkCheck = true;
			}
		}

		if ((gprsInfo != null)) {
			if ((gprsInfo.isAvailable())) {
				if (gprsInfo.isConnected())
					mobileNetworkCheck = true;
			}

		}
		// The device counts as offline only when the active network, Wi-Fi and mobile are all
		// unavailable or disconnected.
		if (!wifiNetworkCheck && !activeNetworkCheck	&& !mobileNetworkCheck) {
			Toast.makeText(this, R.string.connection_error_message,	Toast.LENGTH_SHORT).show();
			try {
				// Blocks the main thread for one second before finishing. uiHandler and loadTask
				// remain null on this path.
				Thread.sleep(1000);
				finish();

			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} else {
			// Bound to the main looper, so posted work runs on the UI thread whichever thread
			// calls showResult.
			uiHandler = new Handler(Looper.getMainLooper()); // Handler for
																// dialog
			loadTask = new LoadHistoryTask(this);
			// onPreExecute runs on the main thread first, resetting the flags and showing the
			// dialog. doInBackground then runs on a worker thread.
			loadTask.execute();
		}

	}
	OnClickListener bankSeedClick=new OnClickListener() {
		@Override
		public void onClick(View v) {

	
			// Starts the screen through the stored context, which is this Activity.
			Intent intent=new Intent(context,BankSeeding.class);
			context.startActivity(intent);
		}
	};	
	OnClickListener aadharSeedClick=new OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};	
	OnClickListener ptdModeClick=new OnClickListener() {
		@Override
		public void onClick(View v) {

	
			Intent intent=new Intent(context,PTD.class);
			// The extra mode=1 is the only difference from ptdClick, which opens the same screen
			// without it.
			intent.putExtra("mode",1);
			startActivity(intent);
		}
	};	
	OnClickListener cancelDbcClick=new OnClickListener() {
		@Override
		public void onClick(View v) {

	
			Intent intent=new Intent(context,CancelDBCRequest.class);
			startActivity(intent);
		}
	};	
	OnClickListener dbcBookingClick=new OnClickListener() {
		@Override
		public void onClick(View v) {

	
			Intent intent=new Intent(context,DBCBooking.class);
			startActivity(intent);
		}
	};	
	OnClickListener surrenderClick=new OnClickListener() {
		@Override
		public void onClick(View v) {

	
			Intent intent=new Intent(context,Surrender.class);
			startActivity(intent);
		}
	};	
	
	
	OnClickListener changeDistributorClick=new OnClickListener() {
		@Override
		public void onClick(View v) {

	
			Intent intent=new Intent(context,ChangeDistributor.class);
			startActivity(intent);
		}
	};	
	OnClickListener ptdClick=new OnClickListener() {
		@Override
		public void onClick(View v) {

	
			Intent intent=new Intent(context,PTD.class);
			startActivity(intent);
		}
	};	
	OnClickListener ptdCancelClick=new OnClickListener() {
		@Override
		public void onClick(View v) {

	
			Intent intent=new Intent(context,PTDcancel.class);
			startActivity(intent);
		}
	};	
	OnClickListener cancelChangeDistributorClick=new OnClickListener() {
		@Override
		public void onClick(View v) {

	
			Intent intent=new Intent(context,CancelChangeDistributor.class);
			startActivity(intent);
		}
	};
	OnClickListener changePasswordClick=new OnClickListener() {
		@Override
		public void onClick(View v) {

	
			Intent intent=new Intent(context,ChangePassword.class);
			startActivity(intent);
		}
	};
	OnClickListener changeUsernameClick=new OnClickListener() {
		@Override
		public void onClick(View v) {

	
			Intent intent=new Intent(context,ChangeUsername.class);
			startActivity(intent);
		}
	};
	OnClickListener cancelSurrenderClick=new OnClickListener() {
		@Override
		public void onClick(View v) {

	
			Intent intent=new Intent(context,CancelSurrenderConnection.class);
			startActivity(intent);
		}
	};
	OnClickListener cancelHotplateClick=new OnClickListener() {
		@Override
		public void onClick(View v) {

	
			Intent intent=new Intent(context,CancelHotplateRequest.class);
			startActivity(intent);
		}
	};

	OnClickListener profileClick=new OnClickListener() {
		@Override
		public void onClick(View v) {

	
			Intent intent=new Intent(context,profile.class);
			startActivity(intent);
		}
	};
	
	
	OnClickListener lpgHotplateClick=new OnClickListener() {
		@Override
		public void onClick(View v) {

	
			// Sets the shared static field home.serviceType before opening LpgRefill. That value
			// is the only difference from lpgClick.
			home.serviceType="hotplate";
			Intent intent = new Intent(context,LpgRefill.class);
			RefillHistory.this.startActivity(intent);
		}
	};
	OnClickListener cancelBookingClick=new OnClickListener() {
		@Override
		public void onClick(View v) {

	
			Intent intent=new Intent(context,CancelBooking.class);
			startActivity(intent);
		}
	};
	OnClickListener hotplateHistoryClick=new OnClickListener() {
		@Override
		public void onClick(View v) {

			Intent intent=new Intent(context,HotplateHistory.class);
			startActivity(intent);
		}
	};	

	OnClickListener homeClick=new OnClickListener() {
		@Override
		public void onClick(View v) {

	
			Intent intent = new Intent(context,home.class);
			RefillHistory.this.startActivity(intent);
		}
	};
	OnClickListener lpgClick=new OnClickListener() {
		@Override
		public void onClick(View v) {

	
			// Same target as lpgHotplateClick, but with serviceType set to "lpg".
			home.serviceType="lpg";
			Intent intent = new Intent(context,LpgRefill.class);
			RefillHistory.this.startActivity(intent);
		}
	};
	
	OnClickListener refillHistoryClick=new OnClickListener() {
		@Override
		public void onClick(View v) {

	
			// Opens a new instance of this screen, which runs its own connectivity check and
			// fetch.
			Intent intent = new Intent(context,RefillHistory.class);
			RefillHistory.this.startActivity(intent);
		}
	};
	
	OnClickListener bookToggleClick=new OnClickListener() {
		@Override
		public void onClick(View v) {
			
			// Only GONE counts as collapsed. A layout in any other state, INVISIBLE included, is
			// hidden on the next click and its arrow turned down.
			if(bookInnerLayout.getVisibility()==View.GONE)
			{
				bookInnerLayout.setVisibility(View.VISIBLE);
				downArrowBook.setBackgroundResource(R.drawable.arrowup);
			}
			else
			{
				bookInnerLayout.setVisibility(View.GONE);
				downArrowBook.setBackgroundResource(R.drawable.arrowdown);
			}
		}
	};
	
	OnClickListener profileToggleClick=new OnClickListener() {
		@Override
		public void onClick(View v) {
			
			if(profileInnerLayout.getVisibility()==View.GONE)
			{
				profileInnerLayout.setVisibility(View.VISIBLE);
				downArrowProfile.setBackgroundResource(R.drawable.arrowup);
			}
			else
			{
				profileInnerLayout.setVisibility(View.GONE);
				downArrowProfile.setBackgroundResource(R.drawable.arrowdown);
			}
		}
	};
	OnClickListener changeDistributorToggleClick=new OnClickListener() {
		@Override
		public void onClick(View v) {
			
			if(changeDistributorInnerLayout.getVisibility()==View.GONE)
			{
				changeDistributorInnerLayout.setVisibility(View.VISIBLE);
				downArrowChange.setBackgroundResource(R.drawable.arrowup);
			}
			else
			{
				changeDistributorInnerLayout.setVisibility(View.GONE);
				downArrowChange.setBackgroundResource(R.drawable.arrowdown);
			}
		}
	};
	OnClickListener dbcToggleClick=new OnClickListener() {
		@Override
		public void onClick(View v) {
			
			if(dbcInnerLayout.getVisibility()==View.GONE)
			{
				dbcInnerLayout.setVisibility(View.VISIBLE);
				downArrowDbc.setBackgroundResource(R.drawable.arrowup);
			}
			else
			{
				dbcInnerLayout.setVisibility(View.GONE);
				downArrowDbc.setBackgroundResource(R.drawable.arrowdown);
			}
		}
	};
	OnClickListener surrenderToggleClick=new OnClickListener() {
		@Override
		public void onClick(View v) {
			
			if(surrenderInnerLayout.getVisibility()==View.GONE)
			{
				surrenderInnerLayout.setVisibility(View.VISIBLE);
				downArrowSurrender.setBackgroundResource(R.drawable.arrowup);
			}
			else
			{
				surrenderInnerLayout.setVisibility(View.GONE);
				downArrowSurrender.setBackgroundResource(R.drawable.arrowdown);
			}
		}
	};
	OnClickListener preferToggleClick=new OnClickListener() {
		@Override
		public void onClick(View v) {
			
			if(preferInnerLayout.getVisibility()==View.GONE)
			{
				preferInnerLayout.setVisibility(View.VISIBLE);
				downArrowPrefer.setBackgroundResource(R.drawable.arrowup);
			}
			else
			{
				preferInnerLayout.setVisibility(View.GONE);
				downArrowPrefer.setBackgroundResource(R.drawable.arrowdown);
			}
		}
	};
	OnClickListener mechanicToggleClick=new OnClickListener() {
		@Override
		public void onClick(View v) {
			
			if(mechanicInnerLayout.getVisibility()==View.GONE)
			{
				mechanicInnerLayout.setVisibility(View.VISIBLE);
				downArrowMechanic.setBackgroundResource(R.drawable.arrowup);
			}
			else
			{
				mechanicInnerLayout.setVisibility(View.GONE);
				downArrowMechanic.setBackgroundResource(R.drawable.arrowdown);
			}
		}
	};
	OnClickListener contactClick=new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent=new Intent(context,Contact.class);
			startActivity(intent);
		}
	};
	
	OnClickListener logoutClick=new OnClickListener() {
		@Override
		public void onClick(View v) {
			@SuppressWarnings("static-access")
			Editor setPrefs=context.getSharedPreferences("MyPref",MODE_PRIVATE).edit();
			// Clears the in-memory session fields first, so screens that read them no longer see
			// the old user.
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
			LoginActivity.distributorName="";
			
			setPrefs.putBoolean("logout", true);
			// Writing null for a key removes it from SharedPreferences. The next onCreate then
			// falls back to the empty-string defaults.
			setPrefs.putString("consumer_name", null);
			setPrefs.putString("consumer_no",null);
			setPrefs.putString("consumer_add", null);
			setPrefs.putString("consumer_email",null );
			setPrefs.putString("consumer_contact",null);
			setPrefs.putString("consumer_phone1", null);
			setPrefs.putString("consumer_phone2", null);
			setPrefs.putString("dist_name", null);
			setPrefs.putString("dist_add",null);
			setPrefs.putString("dist_email", null);
			setPrefs.putString("dist_contact",null);
			setPrefs.putString("dist_city",null);
			setPrefs.putBoolean("logout", true);
			setPrefs.putString("userid",null);
			setPrefs.putString("androidid",null);
			setPrefs.putString("hashkey",null);
			// commit writes synchronously, so the cleared session is on disk before the login
			// screen starts.
			setPrefs.commit();
		
			Intent intent = new Intent(context,LoginActivity.class);
			// CLEAR_TOP removes any activities above an existing LoginActivity in the task. finish
			// then closes this screen too.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			
		}
	};
	
	
	OnClickListener drawerClick=new OnClickListener() {
		@Override
		public void onClick(View v) {

			// Opens the side menu if it is closed and closes it if it is open.
			navDrawer.toggleMenu();
			
		}
	};

	/**
	 * A non-static inner class, so it reads and writes the Activity's flags, list and dialog
	 * directly.
	 */
	public class LoadHistoryTask extends AsyncTask<Object, Object, Void> {

		/**
		 * Needed by the ProgressDialog, which must be created with an Activity.
		 */
		private Activity activity;

		public LoadHistoryTask(Activity act) {
			activity = act;
		}

		@Override
		protected Void doInBackground(Object... params) {
			return runInBackground(params);
		}

		/**
		 * onFetchDone runs only when fetchHistory returns true. A run cancelled mid-parse
		 * therefore shows nothing and leaves the dialog up.
		 */
		protected Void runInBackground(Object... params) {
			if (fetchHistory())
				onFetchDone();
			return null;
		}

		/**
		 * Called on the worker thread. showResult only posts its work, so the dismiss check below
		 * runs immediately afterwards.
		 */
		protected void onFetchDone() {
			showResult();
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
		}

		@Override
		protected void onPreExecute() {
			serverError = false;
			progressDialog = new ProgressDialog(activity);
			progressDialog.setMessage("Loading Data...");

			cancelled = false;
			progressDialog.show();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back finishes this screen and opens home instead. super is never called and false is
		// returned for every key.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			
			finish();
			Intent intent=new Intent(context,home.class);
				startActivity(intent);}
		
		
		return false;
}
}
