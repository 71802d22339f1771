/*
 * Lets a user pick a state, then a district, and lists the distributors found there, with each
 * step fetched from a server and parsed from XML. onCreate builds the views and requests the state
 * list. Choosing a state in the selection dialog clears the district and dealer data and requests
 * that state's districts; choosing a district clears the dealers and requests them. State and
 * district lists go through loadList, a Volley POST whose reply fills parallel id lists and
 * adapters. Dealers arrive through ApiClient in loadDealers, or through DealerLoadTask when the
 * dialog comes from onCreateDialog. Every path shares the dealers list bound to dealerAdapter and
 * refreshes the adapter after changing it.
 */
package com.dranerio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dranerio.adapter.DealerAdapter;
import com.dranerio.network.AlertHelper;
import com.dranerio.network.ApiClient;
import com.dranerio.network.NetworkChecker;
import com.dranerio.network.ResponseCallback;
import com.dranerio.model.DealerModel;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * All selection state is kept in fields so the dialog listeners, network callbacks and the
 * background task can share it.
 */
public class LocateDistributiorWTLogin extends Activity{
	ListView dealerListView;
	TextView stateText;
	TextView districtText;
	/**
	 * Holds the state names shown in the state dialog. Position i here matches the id at position
	 * i in stateIds, because loadList adds both in the same loop pass.
	 */
	ArrayAdapter<String> stateAdapter;
	ArrayAdapter<String> districtAdapter;
	ProgressDialog progressDialog;
	/**
	 * Server ids for the names in stateAdapter, in the same order, so the position chosen in the
	 * dialog indexes both lists.
	 */
	ArrayList<String> stateIds;
	/**
	 * Server ids for the districtAdapter rows. They are cleared together with that adapter
	 * whenever a new state is chosen, so the next district load starts empty and stays aligned.
	 */
	ArrayList<String> districtIds;
	/**
	 * Backing list of dealerAdapter, filled in place by the dealer parsers. Any change needs
	 * notifyDataSetChanged on the adapter before the list view shows it.
	 */
	ArrayList<DealerModel> dealers;
	DealerAdapter dealerAdapter;
	/**
	 * These two ids select the branch in createSelectionDialog and onCreateDialog. They must
	 * differ, and being final constants lets them serve as switch case labels.
	 */
	final int stateDialogId = 180;
	final int districtDialogId = 181;
	RelativeLayout bookInnerLayout;
	RelativeLayout changeInnerLayout,dbcInnerLayout,surrenderInnerLayout,preferInnerLayout,mechanicInnerLayout,profileInnerLayout;
	RelativeLayout logoutLayout;
	ImageView bookDownArrow,changeDownArrow,dbcDownArrow,mechanicDownArrow,preferDownArrow,profileDownArrow,surrenderDownArrow;
	/**
	 * Set by loadDealers when the reply has no DealerList element or a Dealer cannot be read. When
	 * true, the maintenance toast is shown instead of the no-result toast.
	 */
	boolean maintenance = false;
	/**
	 * Dealer total read from the Records element by loadDealers. It stays 0 when Records is empty,
	 * which leads to the no-result message.
	 */
	int dealerCount = 0;
	/**
	 * Last reply kept by loadDealers; a null or empty value makes it show the connection error
	 * toast.
	 */
	String responseXml = "";
	String selectedStateId;
	String selectedDistrictId;
	/**
	 * Checked row of the state dialog. It is -1 while nothing is chosen, so setSingleChoiceItems
	 * marks no row.
	 */
	int selectedStatePosition = -1;
	int selectedDistrictPosition = -1;
	NetworkChecker connectivityChecker;
	Context context;
	
	/**
	 * Gates every Log call in this class; while false, nothing is logged.
	 */
	boolean debug =false;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature has to be requested before setContentView, since Android
		// rejects feature requests once content is set. The title layout is then installed after
		// it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.locate_distributor);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_bar_with_backbutton);
		context = this;
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;
		if(debug){
			Log.i("in", "create");
		}
		dealerListView = (ListView)findViewById(R.id.dist_lv);
		// The header view is added before setAdapter, an order that older Android versions require
		// for ListView headers.
		View headerView = getLayoutInflater().inflate(R.layout.list_header, null);
		dealerListView.addHeaderView(headerView);
		stateText = (TextView)findViewById(R.id.select_state_tv_locate);
		districtText = (TextView)findViewById(R.id.select_city_tv);
		
		// Both adapters start empty and loadList appends names to them as replies arrive.
		// ArrayAdapter.add notifies its observers by default, so new rows appear without an
		// explicit notify.
		stateAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_dropdown_item);
		districtAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_dropdown_item);
		
		stateIds = new ArrayList<String>();
		districtIds = new ArrayList<String>();
		
		stateText.setOnClickListener(stateClickListener);
		districtText.setOnClickListener(districtClickListener);
		
		// dealerAdapter holds a reference to this same list, so later clearing or filling of
		// dealers changes what the list view shows once the adapter is notified.
		dealers = new ArrayList<DealerModel>();
		dealerAdapter = new DealerAdapter(context, dealers);
		dealerListView.setAdapter(dealerAdapter);
		TextView title = (TextView)findViewById(R.id.title_tv);
		title.setText("Search Distributor");
		
		// Reset to -1 so the first opening of either dialog shows no checked row.
		selectedStatePosition = -1;
		selectedDistrictPosition = -1;
		
		ImageView drawerButton = (ImageView)findViewById(R.id.drawer_button);
		// The title bar button behaves like the back key and closes this screen.
		drawerButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		bookInnerLayout = (RelativeLayout)findViewById(R.id.book_inner_layout);
		RelativeLayout bookLayout = (RelativeLayout)findViewById(R.id.book_cyclinder_rl);
		RelativeLayout changeDistLayout = (RelativeLayout)findViewById(R.id.change_distributor_rl);
		changeInnerLayout = (RelativeLayout)findViewById(R.id.change_distributor_inner_layout);
		RelativeLayout dbcLayout = (RelativeLayout)findViewById(R.id.dbc_rl);
		dbcInnerLayout = (RelativeLayout)findViewById(R.id.dbc_inner_layout);
		RelativeLayout surrenderLayout = (RelativeLayout)findViewById(R.id.surrender_rl);
		surrenderInnerLayout = (RelativeLayout)findViewById(R.id.surrender_inner_layout);
		RelativeLayout preferLayout = (RelativeLayout)findViewById(R.id.prefer_rl);
		preferInnerLayout =(RelativeLayout)findViewById(R.id.prefer_inner_layout);
		RelativeLayout mechanicLayout = (RelativeLayout)findViewById(R.id.mechanic_rl);
		mechanicInnerLayout = (RelativeLayout)findViewById(R.id.mechanic_inner_layout);
		profileInnerLayout = (RelativeLayout)findViewById(R.id.profile_inner_layout);
		logoutLayout = (RelativeLayout)findViewById(R.id.logout_rl);
		bookDownArrow = (ImageView)findViewById(R.id.down_arrow_book);
		changeDownArrow = (ImageView)findViewById(R.id.down_arrow_change);
		dbcDownArrow = (ImageView)findViewById(R.id.down_arrow_dbc);
		mechanicDownArrow = (ImageView)findViewById(R.id.down_arrow_mech);
		preferDownArrow = (ImageView)findViewById(R.id.down_arrow_prefer);
		profileDownArrow = (ImageView)findViewById(R.id.down_arrow_profile);
		surrenderDownArrow = (ImageView)findViewById(R.id.down_arrow_surender);
		
		RelativeLayout bankSeedingLayout = (RelativeLayout)findViewById(R.id.bank_seed_rl);
		RelativeLayout aadharSeedingLayout = (RelativeLayout)findViewById(R.id.aadhar_seed_rl);
		
		// The state list is requested once at start, and only when a connection is available.
		// Otherwise a toast is shown and the state dialog opens with no rows.
		connectivityChecker = new NetworkChecker(context);
		if(connectivityChecker.isConnected()){
			loadList("state");
		}
		else{
			Toast.makeText(context , R.string.connection_error_message, Toast.LENGTH_SHORT).show();
		}
	}

	View.OnClickListener bankSeedingListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Opens the BankSeeding screen using the activity context.
			Intent intent = new Intent(context, BankSeeding.class);
			context.startActivity(intent);
		}
	};
	
	View.OnClickListener bookLayoutListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		}
	};
	
	/**
	 * Clears every login-related static field on LoginActivity and the stored session values, then
	 * returns to LoginActivity. Storing null through putString removes the key in
	 * SharedPreferences, and commit writes synchronously, so the login screen reads the cleared
	 * values.
	 */
	View.OnClickListener logoutListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			SharedPreferences.Editor editor = context.getSharedPreferences("MyPref",
					Context.MODE_PRIVATE).edit();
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
			LoginActivity.distributorName = "";
			editor.putBoolean("logout", true);
			editor.putString("consumer_name",null);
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
			editor.putString("userid",null);
			editor.putString("androidid",null);
			editor.putString("hashkey",null);
			editor.commit();
			// FLAG_ACTIVITY_CLEAR_TOP drops the activities above an existing LoginActivity in the
			// task, and finish closes this one as well.
			Intent intent = new Intent(context,LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	};
	
	View.OnClickListener contactListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Opens the Contact screen.
			Intent intent  = new Intent(context,Contact.class);
			startActivity(intent);
		}
	};
	
	/**
	 * Fetches one list by name: "state", "district" or "distributer". The URL is read from the
	 * MyPref preferences under the matching key, and for the last two the current selectedStateId
	 * is sent as a POST parameter. Volley delivers the reply on the main thread, so adapters can
	 * be changed there directly. Each call appends to the existing lists, so callers clear them
	 * first when reloading.
	 */
	private void loadList(final String listType){
				
		final Map<String, String> params = new HashMap<String, String>();
		// Every request carries the encoded API key as access_token, whatever the list type.
		params.put("access_token", ApiClient.encodeBase64(ApiClient.apiKey));
		String id = null;

		// The state list needs no parent id. District and distributer requests are filtered by the
		// chosen state's id; for example, a chosen state with id 12 adds idstate=12 to a district
		// request.
		if (!listType.equalsIgnoreCase("state")) {
			id = selectedStateId;

		}
		String url = null;
		SharedPreferences sp = context.getSharedPreferences("MyPref",
				Context.MODE_PRIVATE);
		if (debug) {
			Log.i("getted",
					"url" + listType );
		}
		if(listType.equals("state")){
			url =sp.getString("state", null);
		}else if (listType.equalsIgnoreCase("district")) {

			url = sp.getString("district", null);
			// A null or empty id means no state was chosen, so the parameter is left out rather
			// than sent blank.
			if (id != null && id.length() > 0) {
				params.put("idstate", id);
			}
		} else if (listType.equalsIgnoreCase("distributer")) {

			url =sp.getString("distributor", null);
			if (debug) {
				Log.i("url", "is"+ LoginActivity.urlMap.get("distributor"));
			}
			if (id != null && id.length() > 0) {
				params.put("bgadistrict", id);
			}
		}

		// The progress indicator opened here is closed in both the success and the error listener,
		// so every finished request hides it.
		AlertHelper.showProgress(LocateDistributiorWTLogin.this);

		StringRequest strReq = new StringRequest(Request.Method.POST, url,new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				AlertHelper.hideProgress();

				try {
					DocumentBuilderFactory dbf = DocumentBuilderFactory
							.newInstance();
					try {
						DocumentBuilder db = dbf.newDocumentBuilder();
						InputSource is = new InputSource();
						is.setCharacterStream(new StringReader(response));
						Document doc = db.parse(is);
						// normalize merges adjacent text nodes so that each element's first child
						// holds its whole text, which the item(0) reads below depend on.
						doc.getDocumentElement().normalize();
						
						// Only state and district lists are parsed here
						if (listType.equalsIgnoreCase("state")
								|| listType.equalsIgnoreCase("district")) {
						NodeList listNodeList;
						if (listType.equalsIgnoreCase("state")) {
							listNodeList = doc.getElementsByTagName("State");
						} else {
							listNodeList = doc.getElementsByTagName("District");
						}
						if (listNodeList != null && listNodeList.getLength() > 0) {

							NodeList idNodeList = null;
							// For each State or District element, the id child (StateId for
							// states, Id for districts) and the Name child are read and appended
							// together, keeping the id list and the adapter in the same order. For
							// example, two State elements give stateIds [a, b] and adapter rows
							// [nameA, nameB].
							for (int i = 0; i < listNodeList.getLength(); i++) {
								Element itemElement = (Element) listNodeList
										.item(i);
								NodeList nameNodeList;
								if (listType.equalsIgnoreCase("state")) {
									idNodeList = itemElement
											.getElementsByTagName("StateId");
									nameNodeList = itemElement
											.getElementsByTagName("Name");
								} else {
									idNodeList = itemElement
											.getElementsByTagName("Id");
									nameNodeList = itemElement
											.getElementsByTagName("Name");
								}

								// A missing id or Name element gives a null item here. The
								// resulting exception is caught by the outer catch, and the
								// entries added before it stay in place.
								Element idElement = (Element) idNodeList
										.item(0);

								NodeList idTextNodeList = idElement
										.getChildNodes();

								String itemId = ApiClient.nodeText(idTextNodeList
										.item(0));

								if (listType.equalsIgnoreCase("state")) {
									stateIds.add(itemId);
								} else {
									districtIds.add(itemId);
								}

									
								NodeList nameTextNodeList = ((Element) nameNodeList.item(0))
										.getChildNodes();

									if (listType.equalsIgnoreCase("state")) {
										stateAdapter
												.add(ApiClient.nodeText(nameTextNodeList
														.item(0)));
								
									} else {

										districtAdapter.add(ApiClient.nodeText(nameTextNodeList
												.item(0)));

									}
							}
						} else {
								// Reached when the reply parses but holds no State or District
								// element.
								Toast toast = Toast.makeText(context, "Error", Toast.LENGTH_SHORT);
							toast.show();
						}
						}
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (debug) {
						Log.e("getted",
								"key is"
										+ LoginActivity.urlMap
												.keySet()
										+ "valuse are"
										+ LoginActivity.urlMap
												.values());
					}
				} catch (Exception e) {
					// Any other runtime failure while parsing, such as a missing child element, is
					// printed, and the lists keep the rows added so far.
					e.printStackTrace();
				}

			}
		}, new Response.ErrorListener() {
		@Override
			public void onErrorResponse(VolleyError error) {
				// A network failure only hides the progress indicator; no message is shown and the
				// lists stay unchanged.
				AlertHelper.hideProgress();
			}
		}) {
			// Request parameters sent with the POST
			@Override
			protected Map<String, String> getParams() {
				// Volley calls this when building the POST body, so the map filled above is sent
				// form-encoded.
				return params;
			}
		};
		// Adding request to request queue
		RequestQueue queue = Volley.newRequestQueue(LocateDistributiorWTLogin.this);
		// The request times out after 20 seconds with zero retries, so a slow server produces a
		// single error callback instead of repeated posts.
		strReq.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(20000,
				0, com.android.volley.DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		queue.add(strReq);
		
	}
	
	View.OnClickListener districtClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// A fresh district dialog is built on each tap, so it shows the current
			// districtAdapter rows and selection.
			createSelectionDialog(districtDialogId).show();
		}
	};
	
	View.OnClickListener stateClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(debug)
				Log.i("in", "click"+selectedStatePosition);
			// A fresh state dialog is built on each tap, so it reflects any states that arrived
			// after start.
			createSelectionDialog(stateDialogId).show();
		}
	};
	
	/**
	 * Builds the single-choice dialog for the given id; any other id returns null, so callers pass
	 * only stateDialogId or districtDialogId. The position fields are read at build time, so the
	 * dialog opens with the last chosen row checked.
	 */
	Dialog createSelectionDialog(int id){
		AlertDialog.Builder builder;
		AlertDialog dialog = null;
		final DialogInterface.OnClickListener listener; 
		switch(id){
		case stateDialogId:
			if(debug)
				Log.i("selected", "state"+selectedStatePosition);
			builder = new AlertDialog.Builder(this).setTitle("Select State");
			listener = new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Order matters here. The state id is taken from stateIds at the same position
					// as the name, then the district lists and dealers are emptied before loadList
					// appends the new state's districts. Clearing first keeps districtIds and
					// districtAdapter aligned; otherwise rows from the old state would stay in
					// front of the new ones.
					stateText.setText(stateAdapter.getItem(which));
					selectedStateId = stateIds.get(which);
					districtAdapter.clear();
					districtIds.clear();
					selectedStatePosition = which;
					// The old district choice no longer applies, so its position returns to -1 and
					// its text is blanked.
					selectedDistrictPosition = -1;
					districtText.setText("");
					dealers.clear();
					dealerAdapter.notifyDataSetChanged();
					if(debug)
					Log.i("clicked", "name"+stateAdapter.getItem(which)+ "clicked id is"+stateIds.get(which)+"state id length is"+stateIds.size());
					connectivityChecker = new NetworkChecker(context);
					if(connectivityChecker.isConnected()){
						loadList("district");
					}
					else{
						Toast.makeText(context , R.string.connection_error_message, Toast.LENGTH_SHORT).show();
					}
					// The dialog closes right after the request is queued; the reply arrives later
					// through loadList's listener.
					dialog.dismiss();
				}
			};
			dialog = builder.setSingleChoiceItems(stateAdapter,selectedStatePosition , listener).create();
			break;
		case districtDialogId:
			if(debug)
				Log.i("selected", "pos city"+selectedDistrictPosition);
			builder = new AlertDialog.Builder(this).setTitle("Select District");
			listener = new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					districtText.setText(districtAdapter.getItem(which));
					selectedDistrictId = districtIds.get(which);
					// Picking a district clears the dealers first, so an empty list shows while
					// loadDealers fetches the new ones.
					dealers.clear();
					selectedDistrictPosition = which;
					dealerAdapter.notifyDataSetChanged();
					NetworkChecker networkChecker = new NetworkChecker(context);
					if(networkChecker.isConnected()){
						loadDealers();
					}
					else{
						Toast.makeText(context , R.string.connection_error_message, Toast.LENGTH_SHORT).show();
					}
					dialog.dismiss();
				}
			};
			dialog = builder.setSingleChoiceItems(districtAdapter, selectedDistrictPosition ,listener).create();
			break;
		}
		return dialog;
		
	}
	/**
	 * Background form of the dealer lookup, used by the dialog from onCreateDialog. Its own
	 * responseXml, dealerCount and maintenance fields hide the activity fields of the same names,
	 * so onPostExecute reads only what this run parsed, and each task starts from 0 and false.
	 */
	class DealerLoadTask extends AsyncTask<Void, Void, Void>{

		String responseXml = "";
		int dealerCount = 0;
		boolean maintenance = false;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A non-cancelable progress dialog blocks the screen until onPostExecute dismisses it.
			progressDialog = new ProgressDialog(LocateDistributiorWTLogin.this);
			progressDialog.setMessage("Loading Data...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
		@Override
		protected Void doInBackground(Void... params) {
			// The network call runs here, off the main thread. The form fields list pairs the key
			// userId with the stored user id, or with an empty string when none is stored.
			ApiClient apiClient = new ApiClient(context);
			final SharedPreferences sp = getSharedPreferences("MyPref",
					MODE_PRIVATE);
			ArrayList<String> formfilds = new ArrayList<String>();
			formfilds.add("userId");
			formfilds.add(sp.getString("userid", ""));
			responseXml = apiClient.postLocateDistributor(selectedDistrictId, formfilds, LocateDistributiorWTLogin.this);

					// A null or empty reply skips parsing, and onPostExecute then shows the
					// connection error.
					if (responseXml != null
							&& !responseXml.isEmpty()) {
						DocumentBuilderFactory dbf = DocumentBuilderFactory
								.newInstance();
						try {
							DocumentBuilder db = dbf.newDocumentBuilder();
							InputSource is = new InputSource();
							is.setCharacterStream(new StringReader(responseXml));
							Document doc = db.parse(is);
							doc.getDocumentElement().normalize();
							NodeList dealersListNodeList;
							NodeList dealerNodes;
							dealersListNodeList = doc
									.getElementsByTagName("DealerList");
							if (dealersListNodeList != null
									&& dealersListNodeList.getLength() > 0) {

								Element firstNodeElement;
								// Only the first DealerList element is read, and its Records text
								// gives the expected count. Records "3" sets dealerCount to 3 and
								// the Dealer elements are parsed, while "0" or an empty value
								// leaves 0 and no dealers are added.
								firstNodeElement = (Element) dealersListNodeList
										.item(0);

								NodeList recordsNodeList = firstNodeElement
										.getElementsByTagName("Records");
								Element recordsElement = (Element) recordsNodeList
										.item(0);
								NodeList recordsTextNodeList = recordsElement
										.getChildNodes();
								String noOfRecords = ApiClient.nodeText(recordsTextNodeList
										.item(0));
								if (noOfRecords != null
										&& !noOfRecords.isEmpty()) {
									dealerCount = Integer
											.parseInt(noOfRecords);
								}
								if (dealerCount > 0) {
									dealerNodes = firstNodeElement
											.getElementsByTagName("Dealer");

									// The loop runs over the Dealer elements actually present, not
									// over dealerCount, so a count that disagrees with the
									// elements does not change how many rows are added.
									for (int i = 0; i < dealerNodes.getLength(); i++) {
										Node node = dealerNodes.item(i);
										if (node.getNodeType() == Node.ELEMENT_NODE) {
											// Each Dealer is read through its Id, Address, Name,
											// PhoneNo, Colorflag, Latitude and Longitude children,
											// and the first text child of each is stored in a new
											// DealerModel.
											Element element = (Element) node;

											NodeList idNodeList = element
													.getElementsByTagName("Id");
											Element idElement = (Element) idNodeList
													.item(0);

											NodeList idTextNodeList = idElement
													.getChildNodes();
											String dealerId = ApiClient.nodeText(idTextNodeList
													.item(0));
											if(debug)
												Log.i("delar", "id"+dealerId);
											DealerModel dealerModel = new DealerModel();
											dealerModel.set_delar_id(dealerId);

											NodeList addressNodeList = element
													.getElementsByTagName("Address");
											Element addressElement = (Element) addressNodeList
													.item(0);

											NodeList addressTextNodeList = addressElement
													.getChildNodes();
											String dealerAddress = ApiClient.nodeText(addressTextNodeList
													.item(0));
											dealerModel
													.set_delar_address(dealerAddress);

											NodeList nameNodeList = element
													.getElementsByTagName("Name");
											Element nameElement = (Element) nameNodeList
													.item(0);

											NodeList nameTextNodeList = nameElement
													.getChildNodes();
											String dealerName = ApiClient.nodeText(nameTextNodeList
													.item(0));
											dealerModel
													.set_delar_name(dealerName);

											NodeList phoneNodeList = element
													.getElementsByTagName("PhoneNo");
											Element phoneElement = (Element) phoneNodeList
													.item(0);

											NodeList phoneTextNodeList = phoneElement
													.getChildNodes();
											String dealerPhone = ApiClient.nodeText(phoneTextNodeList
													.item(0));
											dealerModel
													.set_delar_phone_no(dealerPhone);
											
											NodeList colorFlagNodeList = element
													.getElementsByTagName("Colorflag");
											Element colorFlagElement = (Element) colorFlagNodeList
													.item(0);

											NodeList colorFlagTextNodeList = colorFlagElement
													.getChildNodes();
											String d5kg_flag = ApiClient.nodeText(colorFlagTextNodeList
													.item(0));
											dealerModel
													.setD_5kg_flag(d5kg_flag);

											NodeList latNodeList = element
													.getElementsByTagName("Latitude");
											Element latElement = (Element) latNodeList
													.item(0);

											NodeList latTextNodeList = latElement
													.getChildNodes();
											String dealerLat = ApiClient.nodeText(latTextNodeList
													.item(0));
											dealerModel
													.set_delar_lat(dealerLat);

											NodeList langNodeList = element
													.getElementsByTagName("Longitude");
											Element langElement = (Element) langNodeList
													.item(0);

											NodeList langTextNodeList = langElement
													.getChildNodes();
											String dealerLang = ApiClient.nodeText(langTextNodeList
													.item(0));
											dealerModel
													.set_delar_lang(dealerLang);
											
											dealers.add(dealerModel);

										}
									}
									if(debug)
									Log.i("dealer", "details size in class"+dealers.size());
								}
							} else {
								// A reply without DealerList is treated as a maintenance notice
								// rather than as an empty result.
								maintenance = true;
								
							}
						} catch (ParserConfigurationException e) {
							e.printStackTrace();
						} catch (SAXException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
			return null;
				
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(progressDialog != null && progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			// ApiClient.hasError is a static flag and is checked before the parsed data, so an
			// error flagged by the API client shows the generic error toast even when a reply was
			// stored.
			if(ApiClient.hasError){
				Toast.makeText(context, R.string.unexpected_string, Toast.LENGTH_SHORT).show();
			}
			else{
				// With a reply present, the maintenance toast comes first; otherwise a no-result
				// toast appears when the count is 0 or less. The adapter is refreshed in both
				// cases.
				if (responseXml != null && !responseXml.isEmpty()) {
					if(maintenance){
						Toast toast = Toast.makeText(context, R.string.maintaince_message, Toast.LENGTH_SHORT);
						toast.show();
					}
					else{
						if(dealerCount <= 0){
							Toast toast = Toast.makeText(context, "No IOCL Distributor found.", Toast.LENGTH_SHORT);
							toast.show();
						}
					}
					dealerAdapter.notifyDataSetChanged();
				}else{
					Toast.makeText(context, R.string.connection_error_message, Toast.LENGTH_SHORT).show();
				}
			}
		}

	}
	
	
	/**
	 * Older dialog hook offering the same two dialogs as createSelectionDialog. The state branch
	 * behaves the same, while the district branch starts a DealerLoadTask instead of calling
	 * loadDealers. Android keeps a dialog built here for its id and reuses it on later showDialog
	 * calls, so it is not rebuilt on each show.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder;
		AlertDialog dialog = null;
		final DialogInterface.OnClickListener listener; 
		switch(id){
		case stateDialogId:
			if(debug)
				Log.i("selected", "state"+selectedStatePosition);
			builder = new AlertDialog.Builder(this).setTitle("Select State");
			listener = new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					stateText.setText(stateAdapter.getItem(which));
					selectedStateId = stateIds.get(which);
					districtAdapter.clear();
					districtIds.clear();
					selectedStatePosition = which;
					selectedDistrictPosition = -1;
					districtText.setText("");
					dealers.clear();
					dealerAdapter.notifyDataSetChanged();
					if(debug)
					Log.i("clicked", "name"+stateAdapter.getItem(which)+ "clicked id is"+stateIds.get(which)+"state id length is"+stateIds.size());
					connectivityChecker = new NetworkChecker(context);
					if(connectivityChecker.isConnected()){
						if(debug)
						Log.i("sending", "flag");
						loadList("district");
					}
					else{
						Toast.makeText(context , R.string.connection_error_message, Toast.LENGTH_SHORT).show();
					}
					dialog.dismiss();
				}
			};
			dialog = builder.setSingleChoiceItems(stateAdapter,selectedStatePosition , listener).create();
			break;
		case districtDialogId:
			if(debug)
				Log.i("selected", "pos city"+selectedDistrictPosition);
			builder = new AlertDialog.Builder(this).setTitle("Select District");
			listener = new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					districtText.setText(districtAdapter.getItem(which));
					selectedDistrictId = districtIds.get(which);
					if(debug)
					Log.i("city", "name"+districtAdapter.getItem(which)+"city id"+selectedDistrictId);
					dealers.clear();
					selectedDistrictPosition = which;
 					dealerAdapter.notifyDataSetChanged();
					NetworkChecker networkChecker = new NetworkChecker(context);
					if(networkChecker.isConnected()){
						// Runs the lookup on a background thread and shows the results through
						// onPostExecute.
						new DealerLoadTask().execute();
					}
					else{
						Toast.makeText(context , R.string.connection_error_message, Toast.LENGTH_SHORT).show();
					}
					dialog.dismiss();
				}
			};
			dialog = builder.setSingleChoiceItems(districtAdapter, selectedDistrictPosition ,listener).create();
			break;
		}
		return dialog;
	}
	
	/**
	 * Requests dealers for selectedDistrictId through ApiClient and parses the reply in the
	 * callback. The district dialog has already cleared the dealer list, so parsed dealers are
	 * appended to an empty list. The outcome is chosen in this order: the API client error flag,
	 * then an empty reply, then the maintenance and no-result checks.
	 */
	public void loadDealers(){
		new ApiClient(context).requestLocateDistributor(selectedDistrictId, new ResponseCallback() {
			
			@Override
			public void onResponse(String responseString) {
				responseXml = responseString;
				// Results of a previous lookup must not carry over
				maintenance = false;
				dealerCount = 0;

				// Worked cases: an empty reply gives the connection error toast, a reply without
				// DealerList sets maintenance, and Records "2" with two complete Dealer elements
				// adds two rows and shows no toast.
				if (responseXml != null
						&& !responseXml.isEmpty()) {
					DocumentBuilderFactory dbf = DocumentBuilderFactory
							.newInstance();
					try {
						DocumentBuilder db = dbf.newDocumentBuilder();
						InputSource is = new InputSource();
						is.setCharacterStream(new StringReader(responseXml));
						Document doc = db.parse(is);
						doc.getDocumentElement().normalize();

						NodeList dealersListNodeList;
						NodeList dealerNodes;
						dealersListNodeList = doc
								.getElementsByTagName("DealerList");
						if (dealersListNodeList != null
								&& dealersListNodeList.getLength() > 0) {

							Element firstNodeElement;
							firstNodeElement = (Element) dealersListNodeList
									.item(0);

							NodeList recordsNodeList = firstNodeElement
									.getElementsByTagName("Records");
							Element recordsElement = (Element) recordsNodeList
									.item(0);
							NodeList recordsTextNodeList = recordsElement
									.getChildNodes();
							String noOfRecords = ApiClient.nodeText(recordsTextNodeList
									.item(0));
							if (noOfRecords != null
									&& !noOfRecords.isEmpty()) {
								dealerCount = Integer
										.parseInt(noOfRecords);
							}
							if (dealerCount > 0) {
								dealerNodes = firstNodeElement
										.getElementsByTagName("Dealer");

								for (int i = 0; i < dealerNodes.getLength(); i++) {
									Node node = dealerNodes.item(i);
									if (node.getNodeType() == Node.ELEMENT_NODE) {
										Element element = (Element) node;

										NodeList idNodeList = element
												.getElementsByTagName("Id");
										Element idElement = (Element) idNodeList
												.item(0);

										NodeList idTextNodeList = idElement
												.getChildNodes();
										String dealerId = ApiClient.nodeText(idTextNodeList
												.item(0));
										if(debug)
											Log.i("delar", "id"+dealerId);
										DealerModel dealerModel = new DealerModel();
										dealerModel.set_delar_id(dealerId);

										NodeList addressNodeList = element
												.getElementsByTagName("Address");
										Element addressElement = (Element) addressNodeList
												.item(0);

										NodeList addressTextNodeList = addressElement
												.getChildNodes();
										String dealerAddress = ApiClient.nodeText(addressTextNodeList
												.item(0));
										dealerModel
												.set_delar_address(dealerAddress);

										NodeList nameNodeList = element
												.getElementsByTagName("Name");
										Element nameElement = (Element) nameNodeList
												.item(0);

										NodeList nameTextNodeList = nameElement
												.getChildNodes();
										String dealerName = ApiClient.nodeText(nameTextNodeList
												.item(0));
										dealerModel
												.set_delar_name(dealerName);

										NodeList phoneNodeList = element
												.getElementsByTagName("PhoneNo");
										Element phoneElement = (Element) phoneNodeList
												.item(0);

										NodeList phoneTextNodeList = phoneElement
												.getChildNodes();
										String dealerPhone = ApiClient.nodeText(phoneTextNodeList
												.item(0));
										dealerModel
												.set_delar_phone_no(dealerPhone);
										
										NodeList colorFlagNodeList = element
												.getElementsByTagName("Colorflag");
										Element colorFlagElement = (Element) colorFlagNodeList
												.item(0);

										NodeList colorFlagTextNodeList = colorFlagElement
												.getChildNodes();
										String d5kg_flag = ApiClient.nodeText(colorFlagTextNodeList
												.item(0));
										dealerModel
												.setD_5kg_flag(d5kg_flag);

										NodeList latNodeList = element
												.getElementsByTagName("Latitude");
										Element latElement = (Element) latNodeList
												.item(0);

										NodeList latTextNodeList = latElement
												.getChildNodes();
										String dealerLat = ApiClient.nodeText(latTextNodeList
												.item(0));
										dealerModel
												.set_delar_lat(dealerLat);

										NodeList langNodeList = element
												.getElementsByTagName("Longitude");
										Element langElement = (Element) langNodeList
												.item(0);

										NodeList langTextNodeList = langElement
												.getChildNodes();
										String dealerLang = ApiClient.nodeText(langTextNodeList
												.item(0));
										dealerModel
												.set_delar_lang(dealerLang);
										
										dealers.add(dealerModel);

									}
								}
								if(debug)
								Log.i("dealer", "details size in class"+dealers.size());
							}
						} else {
							maintenance = true;
							
						}
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (NumberFormatException | NullPointerException e) {
						// A Records value that is not a number, or a Dealer without one of its fields
						e.printStackTrace();
						// An unreadable record shows the maintenance toast instead of a no-result
						// message, and any dealers added before the failure stay in the list.
						maintenance = true;
					}
				}
				// The error flag is read after parsing, so a set flag overrides any parsed result
				// and shows the generic message.
				if(ApiClient.hasError){
					Toast.makeText(context, R.string.unexpected_string, Toast.LENGTH_SHORT).show();
				}
				else{
					if (responseXml != null && !responseXml.isEmpty()) {
						if(maintenance){
							Toast toast = Toast.makeText(context, R.string.maintaince_message, Toast.LENGTH_SHORT);
							toast.show();
						}
						else{
							if(dealerCount <= 0){
								Toast toast = Toast.makeText(context, "No IOCL Distributor found.", Toast.LENGTH_SHORT);
								toast.show();
							}
						}
						// The refresh also runs for maintenance and empty results, so the list
						// view drops the rows cleared before the request.
						dealerAdapter.notifyDataSetChanged();
					}else{
						Toast.makeText(context, R.string.connection_error_message, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	
	/**
	 * Adds nothing beyond the base class behaviour.
	 */
	@Override
	protected void onStop() {
		super.onStop();
	}
}
