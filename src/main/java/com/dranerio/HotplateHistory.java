/*
 * Shows the signed-in user's service history, with a side drawer for moving to the app's other
 * screens. onCreate builds the drawer and list and copies saved session values into
 * LoginActivity's static fields. If any network is up, it starts HistoryLoader. Its background
 * step, fetchHistory, posts a request, parses the XML reply into loadedItems and sets the
 * errorOccurred and maintenance flags. updateUi then reads those flags and LoginActivity.lastReply
 * on the main thread to pick one outcome: an error toast, a re-login dialog, a maintenance toast,
 * or new rows in the list. The remaining listeners either open other activities or expand and
 * collapse sections of the drawer.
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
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
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class HotplateHistory extends Activity{
	/**
	 * Drawer holding the content layout and the side navigation menu; drawerListener opens and
	 * closes it.
	 */
	private MenuDrawer sideMenu;
	SharedPreferences prefs ;
	Context context;
	/**
	 * List backing the adapter. Rows reach it only through updateUi, which runs on the main
	 * thread.
	 */
	ArrayList<HistoryModel> historyItems;
	/**
	 * Filled by fetchHistory on the background thread and copied into historyItems afterwards, so
	 * the adapter's list never changes off the main thread.
	 */
	ArrayList<HistoryModel> loadedItems = new ArrayList<HistoryModel>();
	ListView refillList;
	HistoryAdapter adapter;
	/**
	 * Main-looper handler that updateUi posts to. onCreate creates it only on the connected path,
	 * before the task starts, because updateUi depends on it.
	 */
	private Handler uiHandler;
	private HistoryLoader loadTask;
	private ProgressDialog progressDialog;
	/**
	 * When true, enables the Log.i calls in fetchHistory and lpgBookListener.
	 */
	boolean debug = false;
	/**
	 * fetchHistory checks this flag before parsing each Refill element. If it is set, the flag is
	 * cleared and parsing ends early with a false result.
	 */
	Boolean stopRequested = false;
	/**
	 * Set by fetchHistory when no URL is stored or any exception is thrown. updateUi tests it
	 * before anything else.
	 */
	Boolean errorOccurred = false;
	/**
	 * Set when the reply parses but has no Refill elements; updateUi then shows the maintenance
	 * message instead of rows.
	 */
	boolean  maintenance = false;

	/**
	 * AsyncTask that shows a progress dialog, runs fetchHistory off the main thread, and then
	 * hands the result to updateUi.
	 */
	public class HistoryLoader extends AsyncTask<Object, Void , Void>{
		private Activity activity;

		public HistoryLoader(Activity activity) {
			this.activity = activity;
		}

		/**
		 * onFinished runs only when fetchHistory returns true, which is every path except a stop
		 * request seen in the parse loop. On that one path, updateUi and the dialog dismissal are
		 * both skipped.
		 */
		@Override
		protected Void doInBackground(Object... params) {
			if(fetchHistory())
				onFinished();

			return null;
		}

		@Override
		protected void onPreExecute() {
			// Resets the shared flags on the main thread before doInBackground starts, so results
			// from an earlier run cannot affect this one.
			errorOccurred = false;
			progressDialog = new ProgressDialog(this.activity);
			progressDialog.setMessage("Loading Data...");
			stopRequested = false;
			progressDialog.show();
		}

		/**
		 * Called from doInBackground, not onPostExecute. updateUi therefore posts its work to
		 * uiHandler instead of touching views directly.
		 */
		protected void onFinished(){
		updateUi();
			if(progressDialog != null){
				if(progressDialog.isShowing())
					progressDialog.dismiss();
			}


		}
	}

	/**
	 * Reads the whole stream and joins the lines without separators. For example, a body of
	 * "<a>\n<b/></a>" becomes "<a><b/></a>", which still parses as the same XML. The stream is
	 * closed after reading.
	 */
	public String readStream(InputStream is) throws IOException {
		BufferedReader bReader = new BufferedReader(new InputStreamReader(is));
		String lineString = null;
		StringBuilder sBuilder = new StringBuilder();
		// readLine removes line terminators, which is why newlines do not appear in the returned
		// string.
		while ((lineString = bReader.readLine()) != null) {
			sBuilder.append(lineString);
		}
		is.close();
		return sBuilder.toString();
	}

	/**
	 * Posts the history request and parses the reply, storing its results in shared fields rather
	 * than returning them. It returns true on every path except an early stop, including when an
	 * error occurred. Callers must check errorOccurred, maintenance and LoginActivity.lastReply to
	 * learn what happened.
	 */
	public boolean fetchHistory() {
		try {
			HttpClient httpclient = new DefaultHttpClient();
				HttpContext localContext = new BasicHttpContext();
				if (debug)Log.i("url","is"+LoginActivity.urlMap.get("hotplateorderhistory"));
				// The endpoint comes from the "hotplateorderhistory" preference. If it is missing
				// or empty, no request is made and errorOccurred is set.
				String urlString = prefs.getString("hotplateorderhistory",null);

				if(urlString != null && urlString.length()>0){
					HttpPost httpPost = new HttpPost(urlString);
					// The token header carries the saved userid, or "" if none is stored. The
					// deviceID header carries the platform's ANDROID_ID.
					httpPost.addHeader("token",  prefs.getString("userid",""));
					httpPost.addHeader("deviceID", Secure.getString(getContentResolver(), Secure.ANDROID_ID));
					// The multipart body carries the hashKey that onCreate loaded from
					// preferences, plus an access_token.
					MultipartEntity multipartContent = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
					multipartContent.addPart("hashKey", new StringBody(LoginActivity.hashKey));
					// An ApiClient is built with this activity before ApiClient.encodedApiKey is
					// read. The instance itself is not kept.
					new ApiClient(HotplateHistory.this);
					multipartContent.addPart("access_token", new StringBody(ApiClient.encodedApiKey));
					httpPost.setEntity(multipartContent);
					// Blocking call. It must stay on the background thread, which is where
					// doInBackground runs it.
					HttpResponse response = httpclient.execute(httpPost, localContext);
					if (response != null) {
						int statusCode = response.getStatusLine().getStatusCode();
						// Only HTTP 401 is handled separately. Every other status, including
						// server errors, falls through to parsing the body.
						switch (statusCode) {
						// On 401, a re-login dialog is posted to the main looper. lastReply stays
						// null from onCreate, so the later updateUi call also takes its
						// empty-reply branch.
						case HttpStatus.SC_UNAUTHORIZED:
							final Handler handler = new Handler(Looper.getMainLooper());
							handler.post(new Runnable() {
								@Override
								public void run() {

									AlertDialog.Builder builder = new AlertDialog.Builder(HotplateHistory.this, R.style.AppTheme_Dialog);

									builder.setIcon(R.drawable.app_logo);

									builder.setTitle("Invalid Access");
									builder.setMessage("Invalid access! Please login again");
									builder.setPositiveButton("Yes",new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											LoginLauncher.openLoginScreen(HotplateHistory.this,"Invalid access! Please login again");
										}
									});

									builder.show();
								}
							});
							break;
						// The reply is stored in LoginActivity.lastReply before parsing. updateUi
						// later treats a null or empty value as invalid access.
						default:
							HttpEntity r_entity = response.getEntity();
							InputStream inputStream = r_entity.getContent();
							if(inputStream != null){
								LoginActivity.lastReply = readStream(inputStream);
								if(LoginActivity.lastReply != null && LoginActivity.lastReply.length() > 0){
									// The body is parsed as a DOM from the stored string.
									// Malformed XML throws, and the catch below turns that into
									// errorOccurred.
									DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
									InputSource is = new InputSource();
									is.setCharacterStream(new StringReader(LoginActivity.lastReply));
									Document doc = db.parse(is);
									doc.getDocumentElement().normalize(); 
									// Each Refill element becomes one history row. For example, a
									// reply with three Refill elements adds three models to
									// loadedItems in document order.
									NodeList resultNodes = doc.getElementsByTagName("Refill");
									// A valid reply with zero Refill elements is treated as
									// maintenance, not as an empty history.
									if(resultNodes == null || resultNodes.getLength() <=0){
										maintenance = true;
									}else{
										for (int i = 0 ; i < resultNodes.getLength() ; i++) {
											// The stop check runs before each element. Rows parsed
											// before the stop stay in loadedItems.
											if(stopRequested){
												stopRequested = false;
												return false;
											}
											Element resultNode = (Element)resultNodes.item(i);
											// Each Refill must contain RefNo, OrdNo, OrdDate,
											// AttendedDate and OrdStatus. Only the first match is
											// read. A missing child makes item(0) null and throws,
											// which sets errorOccurred.
											NodeList refnolist = resultNode.getElementsByTagName("RefNo").item(0).getChildNodes();
											NodeList ordnolist = resultNode.getElementsByTagName("OrdNo").item(0).getChildNodes();
											NodeList orddatelist = resultNode.getElementsByTagName("OrdDate").item(0).getChildNodes();
											NodeList attdatelist = resultNode.getElementsByTagName("AttendedDate").item(0).getChildNodes();
											NodeList statuslist = resultNode.getElementsByTagName("OrdStatus").item(0).getChildNodes();
											HistoryModel model = new HistoryModel();
											model.set_ref_no(ApiClient.nodeText(refnolist.item(0)));
											model.set_ord_no(ApiClient.nodeText(ordnolist.item(0)));
											model.set_ord_date(ApiClient.nodeText(orddatelist.item(0)));
											model.set_delivery_attended_date(ApiClient.nodeText(attdatelist.item(0)));
											model.set_status(ApiClient.nodeText(statuslist.item(0)));
											// The text of each field is taken through
											// ApiClient.nodeText from the first child node of its
											// element.
											loadedItems.add(model);
										}
									}	

								}

							}

						}	
					}

				}else
					errorOccurred =true;
			} catch (Exception e) {
				// Any failure, whether network, parse or a missing element, ends up here. Rows
				// added before the failure remain in loadedItems, but updateUi checks
				// errorOccurred first and so shows only the toast.
				System.out.println("XML Pasing Excpetion = " + e);
				errorOccurred =true;
			}

			// Reached whether or not an error occurred. The flags, not this value, tell updateUi
			// which outcome to show.
			return true ;
		}

	/**
	 * Posts one decision to the main thread, checked in this order: error toast, then re-login
	 * dialog for an empty reply, then maintenance toast, then appending rows. For example, a reply
	 * with two Refill elements and no error appends two rows and refreshes the adapter.
	 */
	public void updateUi(){
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				// Checked first, so a partial parse that ended in an exception never shows its
				// rows.
				if(errorOccurred){
					Toast.makeText(context, R.string.unexpected_string, Toast.LENGTH_SHORT).show();
					return;
				}
				// Covers a 401, where no body was stored, and an empty response body. Both ask the
				// user to log in again.
				if(LoginActivity.lastReply == null	|| LoginActivity.lastReply.isEmpty()){
					AlertDialog.Builder builder = new AlertDialog.Builder(HotplateHistory.this, R.style.AppTheme_Dialog);

					builder.setIcon(R.drawable.app_logo);

					builder.setTitle("Invalid Access");
					builder.setMessage("Invalid access! Please login again");
					builder.setPositiveButton("Yes",new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							LoginLauncher.openLoginScreen(HotplateHistory.this,"Invalid access! Please login again");
						}
					});

					builder.show();
				}
				else{
					// Maintenance wins over rows, but rows are never added in that case anyway,
					// since the flag is set only when no Refill was found.
					if(maintenance){
						Toast.makeText(context, R.string.maintaince_message, Toast.LENGTH_SHORT).show();
						return;
					}
					// loadedItems is appended rather than assigned, and notifyDataSetChanged must
					// follow so the ListView redraws with the new rows.
					if(historyItems!= null && loadedItems.size()>0){
						historyItems.addAll(loadedItems);
						adapter.notifyDataSetChanged();
					}
				}
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Builds the window, the drawer and the list, loads saved session values, wires the drawer
	 * items, and starts loading only if a network is connected.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.refillhistory);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_bar);
		getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int mWidth = metrics.widthPixels;
		
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			sideMenu = MenuDrawer.attach(this);
		else
			sideMenu = MenuDrawer.attach(this);
		
		// sideMenu keeps the drawer from this call. The content and menu layouts are given to it
		// before any findViewById, so ids from both refillhistory and side_navigation resolve
		// below.
		sideMenu = MenuDrawer.attach(this);
		sideMenu.setContentView(R.layout.refillhistory);
		sideMenu.setMenuView(R.layout.side_navigation);
		refillList = (ListView)findViewById(R.id.refill_list);
		// The adapter is bound to this list instance. updateUi later appends to the same object,
		// so it must not be replaced.
		historyItems = new ArrayList<HistoryModel>();
		adapter = new HistoryAdapter(HotplateHistory.this.getApplicationContext(), historyItems, 2);
		refillList.setAdapter(adapter);

		TextView titleTv = (TextView)findViewById(R.id.title_tv);
		titleTv.setText("Mechanic Service History");

		context = this;

		// Clears any reply left by another screen. Without this, updateUi could read stale data
		// and skip the re-login branch after a 401.
		LoginActivity.lastReply = null;

		// Copies the saved session into LoginActivity's static fields. A missing key becomes "".
		// fetchHistory later reads hashKey from here for its request.
		prefs = getSharedPreferences("MyPref", MODE_PRIVATE);
		LoginActivity.consumerAddress = prefs.getString("consumer_add","");
		LoginActivity.consumerContactType = prefs.getString("consumer_contact","");
		LoginActivity.consumerEmail = prefs.getString("consumer_email","");
		LoginActivity.consumerName = prefs.getString("consumer_name","");
		LoginActivity.consumerNumber = prefs.getString("consumer_no","");
		LoginActivity.consumerPhone1 = prefs.getString("consumer_phone1","");
		LoginActivity.consumerPhone2 = prefs.getString("consumer_phone2","");

		LoginActivity.distributorAddress = prefs.getString("dist_add","");
		LoginActivity.distributorCity = prefs.getString("dist_name","");
		LoginActivity.distributorContact = prefs.getString("dist_contact","");
		LoginActivity.distributorEmail = prefs.getString("dist_email","");
		LoginActivity.distributorName = prefs.getString("dist_name","");
		LoginActivity.userId = prefs.getString("userid","");
		LoginActivity.androidId = prefs.getString("androidid","");
		LoginActivity.hashKey = prefs.getString("hashkey", "");

		// The button in the custom title bar opens and closes the drawer through drawerListener.
		ImageView drawerButton = (ImageView) findViewById(R.id.drawer_button);
		drawerButton.setOnClickListener(drawerListener);
		
		// Each drawer section has a header row that toggles an inner layout and an arrow. Those
		// views are kept in fields so the toggle listeners can reach them.
		bookInnerLayout = (RelativeLayout) findViewById(R.id.book_inner_layout);
		RelativeLayout bookToggleRl = (RelativeLayout) findViewById(R.id.book_cyclinder_rl);
		bookToggleRl.setOnClickListener(bookToggleListener);
		RelativeLayout bookInnerFirstRl = (RelativeLayout) findViewById(R.id.book_inner_first_rl);
		
		RelativeLayout changeDistributorRl = (RelativeLayout) findViewById(R.id.change_distributor_rl);
		changeDistributorRl.setOnClickListener(changeDistToggleListener);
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
		
		logoutRl = (RelativeLayout) findViewById(R.id.logout_rl);
		logoutRl.setOnClickListener(logoutListener);
		
		downArrowBook = (ImageView) findViewById(R.id.down_arrow_book);
		downArrowChange = (ImageView) findViewById(R.id.down_arrow_change);
		downArrowDbc = (ImageView) findViewById(R.id.down_arrow_dbc);
		downArrowMech = (ImageView) findViewById(R.id.down_arrow_mech);
		downArrowPrefer = (ImageView) findViewById(R.id.down_arrow_prefer);
		downArrowProfile = (ImageView) findViewById(R.id.down_arrow_profile);
		downArrowSurrender = (ImageView) findViewById(R.id.down_arrow_surender);
		
		RelativeLayout contactRl = (RelativeLayout) findViewById(R.id.contact_rl);
		contactRl.setOnClickListener(contactListener);		
		
		homeRl = (RelativeLayout)findViewById(R.id.home_rl);
		homeRl.setOnClickListener(homeListener);
		
		// Highlights the mechanic entry in the drawer to mark this screen's section.
		mechanicRl.setBackgroundResource(R.color.blue_hover);
	       ImageView mech_icon = (ImageView) findViewById(R.id.mechanic_icon);
	       mech_icon.setBackgroundResource(R.drawable.mechanic_servcie_hov);
	       TextView mech_tv = (TextView) findViewById(R.id.mechanic_tv);
	       mech_tv.setTextColor(Color.WHITE);
		
		
		bookInnerFirstRl.setOnClickListener(lpgBookListener);
		
		RelativeLayout bookInnerSecondRl = (RelativeLayout) findViewById(R.id.book_inner_second_rl);
		bookInnerSecondRl.setOnClickListener(refillHistoryListener);
		
		RelativeLayout bookInnerThirdRl = (RelativeLayout) findViewById(R.id.book_inner_third_rl);
		bookInnerThirdRl.setOnClickListener(cancelBookingListener);
		
		RelativeLayout dbcFirstRl = (RelativeLayout) findViewById(R.id.dbc_inner_first_rl);
		dbcFirstRl.setOnClickListener(dbcBookingListener);
		
		RelativeLayout surrenderFirstRl = (RelativeLayout) findViewById(R.id.surrender_inner_first_rl);
		surrenderFirstRl.setOnClickListener(surrenderListener);
		
		RelativeLayout mechanicFirstRl = (RelativeLayout) findViewById(R.id.mechanic_inner_first_rl);
		mechanicFirstRl.setOnClickListener(hotplateListener);
		
		RelativeLayout mechanicSecondRl = (RelativeLayout) findViewById(R.id.mechanic_inner_second_rl);
		mechanicSecondRl.setOnClickListener(hotplateHistoryListener);
		
		RelativeLayout profileFirstRl = (RelativeLayout) findViewById(R.id.profile_inner_first_rl);
		profileFirstRl.setOnClickListener(profileListener);
		
		RelativeLayout surrenderSecondRl = (RelativeLayout) findViewById(R.id.surrender_inner_second_rl);
		surrenderSecondRl.setOnClickListener(cancelSurrenderListener);
		
		RelativeLayout mechanicThirdRl = (RelativeLayout) findViewById(R.id.mechanic_inner_third_rl);
		mechanicThirdRl.setOnClickListener(cancelHotplateListener);
		
		RelativeLayout profileSecondRl = (RelativeLayout) findViewById(R.id.profile_inner_second_rl);
		profileSecondRl.setOnClickListener(changeUsernameListener);
		
		RelativeLayout profileThirdRl = (RelativeLayout) findViewById(R.id.profile_inner_third_rl);
		profileThirdRl.setOnClickListener(changePasswordListener);
		
		RelativeLayout changeDistFirstRl = (RelativeLayout) findViewById(R.id.change_distributor_inner_first_rl);
		changeDistFirstRl.setOnClickListener(changeDistributorListener);
		
		RelativeLayout changeDistSecondRl = (RelativeLayout) findViewById(R.id.change_distributor_inner_second_rl);
		changeDistSecondRl.setOnClickListener(cancelChangeDistributorListener);
		
		RelativeLayout preferFirstRl = (RelativeLayout) findViewById(R.id.prefer_inner_first_rl);
		preferFirstRl.setOnClickListener(ptdListener);
		
		RelativeLayout preferSecondRl = (RelativeLayout) findViewById(R.id.prefer_inner_second_rl);
		preferSecondRl.setOnClickListener(ptdCancelListener);
		
		RelativeLayout dbcSecondRl = (RelativeLayout) findViewById(R.id.dbc_inner_second_rl);
		dbcSecondRl.setOnClickListener(dbcCancelListener);
		
		RelativeLayout preferThirdRl = (RelativeLayout) findViewById(R.id.prefer_inner_third_rl);
		preferThirdRl.setOnClickListener(ptdPreferListener);
		
		RelativeLayout bankSeedRl = (RelativeLayout) findViewById(R.id.bank_seed_rl);
		bankSeedRl.setOnClickListener(bankSeedListener);
		
		RelativeLayout aadharSeedRl = (RelativeLayout) findViewById(R.id.aadhar_seed_rl);
		aadharSeedRl.setOnClickListener(aadharSeedListener);

		// Three checks are made: the active network, Wi-Fi and mobile. Loading goes ahead if any
		// one of them reports available and connected.
		ConnectivityManager conMGR = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo wifiInfo = conMGR.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobileInfo = conMGR.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo ni = conMGR.getActiveNetworkInfo();

		boolean isMobileConnected = false,isWifiConnected = false,isConnected = false;

		if (ni != null && ni.isAvailable() && ni.isConnected()) {
			isConnected = true;
		}

		if (wifiInfo != null && wifiInfo.isAvailable()
				&& wifiInfo.isConnected()) {
			isWifiConnected = true;
		}

		if (mobileInfo != null && mobileInfo.isAvailable()
				&& mobileInfo.isConnected()) {
			isMobileConnected = true;
		}

		// With no connection, a toast is shown and the screen closes without creating uiHandler or
		// starting the task.
		if (!isWifiConnected && !isMobileConnected && !isConnected) {
			Toast.makeText(HotplateHistory.this,
					com.dranerio.R.string.connection_error_message,
					Toast.LENGTH_SHORT).show();
			// The one-second sleep runs on the main thread before finish().
			try {
				Thread.sleep(1000);
				finish();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} else {
			// uiHandler must exist before execute, because updateUi posts to it once fetchHistory
			// finishes.
			uiHandler = new Handler(Looper.getMainLooper());
			loadTask = new HistoryLoader(HotplateHistory.this);
			loadTask.execute();
		}
	}

	/**
	 * Back closes this screen and opens home. The method returns false for every key, including
	 * back.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			finish();
			Intent i = new Intent(context, home.class);
			startActivity(i);
			break;
		}
		return false;
	}
	/**
	 * Views looked up in onCreate and used by the section toggle listeners below.
	 */
	RelativeLayout bookInnerLayout;
	RelativeLayout changeDistributorInnerLayout;
	RelativeLayout dbcInnerLayout;
	RelativeLayout surrenderInnerLayout;
	RelativeLayout preferInnerLayout;
	RelativeLayout mechanicInnerLayout;
	RelativeLayout profileInnerLayout;
	RelativeLayout logoutRl;
	ImageView downArrowChange;
	ImageView downArrowSurrender;
	ImageView downArrowPrefer;
	ImageView downArrowMech;
	ImageView downArrowBook;
	ImageView downArrowDbc;
	RelativeLayout homeRl;
	ImageView downArrowProfile;
	
	/**
	 * lpgBookListener and hotplateListener both open LpgRefill. They differ only in the static
	 * home.serviceType value, which is set before the activity starts.
	 */
	View.OnClickListener lpgBookListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			home.serviceType = "lpg";
			if(debug)Log.i("in", "new book listner");
			Intent i = new Intent(context, LpgRefill.class);
			startActivity(i);
		}
	};
	
	View.OnClickListener hotplateListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			home.serviceType = "hotplate";
			Intent i = new Intent(context, LpgRefill.class);
			startActivity(i);
		}
	};
	
	/**
	 * The drawer items below each start one activity, with no extras unless noted.
	 */
	View.OnClickListener refillHistoryListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent i = new Intent(context, RefillHistory.class);
			startActivity(i);
		}
	};
	
	View.OnClickListener cancelBookingListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent i = new Intent(context, CancelBooking.class);
			startActivity(i);
		}
	};
	
	/**
	 * Opens a new instance of this same screen, which runs its own load from scratch.
	 */
	View.OnClickListener hotplateHistoryListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent i = new Intent(context, HotplateHistory.class);
			startActivity(i);
		}
	};
	
	View.OnClickListener homeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent i = new Intent(context, home.class);
			startActivity(i);
		}
	};
	
	/**
	 * Switches the booking section between GONE and VISIBLE and swaps the arrow to match: up when
	 * open, down when closed. The toggle listeners after this one do the same for their own
	 * section.
	 */
	View.OnClickListener bookToggleListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(bookInnerLayout.getVisibility() == View.GONE)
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
	
	/**
	 * Same toggle pattern, for the profile section and its arrow.
	 */
	View.OnClickListener profileToggleListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(profileInnerLayout.getVisibility() == View.GONE)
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
	
	View.OnClickListener changeDistToggleListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(changeDistributorInnerLayout.getVisibility() == View.GONE)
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
	
	View.OnClickListener dbcToggleListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(dbcInnerLayout.getVisibility() == View.GONE)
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
	
	View.OnClickListener surrenderToggleListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(surrenderInnerLayout.getVisibility() == View.GONE)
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
	
	View.OnClickListener preferToggleListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(preferInnerLayout.getVisibility() == View.GONE)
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
	
	View.OnClickListener mechanicToggleListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(mechanicInnerLayout.getVisibility() == View.GONE)
			{
				mechanicInnerLayout.setVisibility(View.VISIBLE);
				downArrowMech.setBackgroundResource(R.drawable.arrowup);
			}
				
			else
			{
				mechanicInnerLayout.setVisibility(View.GONE);
				downArrowMech.setBackgroundResource(R.drawable.arrowdown);
			}
				
		}
	};
	
	View.OnClickListener contactListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, Contact.class);
			startActivity(intent);
		}
	};
	
	/**
	 * Logs out by clearing the session. It empties LoginActivity's static fields, removes the
	 * saved keys, and then opens the login screen.
	 */
	View.OnClickListener logoutListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			SharedPreferences preferences = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
			Editor editor = preferences.edit();

			LoginActivity.consumerAddress = "";
			LoginActivity.consumerContactType =	"";
			LoginActivity.consumerEmail = "";
			LoginActivity.consumerName = "";
			LoginActivity.consumerNumber = "";
			LoginActivity.consumerPhone1 = "";
			LoginActivity.consumerPhone2 = "";

			LoginActivity.distributorAddress = "";
			LoginActivity.distributorCity = "";
			LoginActivity.distributorContact = "";
			LoginActivity.distributorEmail = "";
			LoginActivity.distributorName = "";
			
			// Storing null for a string preference removes that key, so onCreate's getString calls
			// will later fall back to "".
			editor.putBoolean("logout", true);
			editor.putString("consumer_name", null);
			editor.putString("consumer_no", null);
			editor.putString("consumer_add", null);
			editor.putString("consumer_email", null);
			editor.putString("consumer_contact",	null);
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
			editor.putString("hashkey",null);
			// commit writes synchronously, so the cleared session is saved before the login screen
			// starts.
			editor.commit();
			Intent intent = new Intent(context, LoginActivity.class);
			// CLEAR_TOP, together with finish, removes this screen so that pressing back does not
			// return to the history of a logged-out user.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	};
	
	View.OnClickListener ptdListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, PTD.class);
			startActivity(intent);
		}
	};
	
	View.OnClickListener ptdCancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, PTDcancel.class);
			startActivity(intent);
		}
	};
	
	/**
	 * Opens the same PTD screen as ptdListener, but with a "mode" extra of 1, where ptdListener
	 * passes no extra.
	 */
	View.OnClickListener ptdPreferListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, PTD.class);
			intent.putExtra("mode",1);
			startActivity(intent);
		}
	};
	
	View.OnClickListener dbcBookingListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, DBCBooking.class);
			startActivity(intent);
		}
	};
	
	View.OnClickListener dbcCancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, CancelDBCRequest.class);
			startActivity(intent);
		}
	};
	
	View.OnClickListener surrenderListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, Surrender.class);
			startActivity(intent);
		}
	};
	
	View.OnClickListener cancelSurrenderListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, CancelSurrenderConnection.class);
			startActivity(intent);
		}
	};
	
	View.OnClickListener changeDistributorListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, ChangeDistributor.class);
			startActivity(intent);
		}
	};
	
	View.OnClickListener cancelChangeDistributorListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, CancelChangeDistributor.class);
			startActivity(intent);
		}
	};
	
	View.OnClickListener bankSeedListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, BankSeeding.class);
			context.startActivity(intent);
		}
	};
	
	View.OnClickListener aadharSeedListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};
	
	View.OnClickListener cancelHotplateListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, CancelHotplateRequest.class);
			startActivity(intent);
		}
	};
	
	View.OnClickListener changeUsernameListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, ChangeUsername.class);
			startActivity(intent);
		}
	};
	
	View.OnClickListener changePasswordListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, ChangePassword.class);
			startActivity(intent);
		}
	};
	
	View.OnClickListener profileListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, profile.class);
			startActivity(intent);
		}
	};
	/**
	 * Opens the side menu when it is closed and closes it when it is open.
	 */
	View.OnClickListener drawerListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			sideMenu.toggleMenu();
		}
	};
}
