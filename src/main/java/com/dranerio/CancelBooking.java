/*
 * Shows the user's refill bookings that can be cancelled, loaded from a server once the screen
 * opens. onCreate copies saved login values from the "MyPref" preferences into LoginActivity's
 * static fields, sets up the title bar and the slide-out menu, and starts FetchBookingsTask. The
 * task shows a progress dialog, posts a "View" request in the background and parses the XML reply
 * into CancelBookingModel items and two flags. Back on the UI thread, showResult picks one
 * outcome: an error toast, a re-login dialog, the filled list, a "No record found." toast or a
 * maintenance toast.
 */
package com.dranerio;

import net.simonvt.menudrawer.MenuDrawer;

import android.app.Activity;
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranerio.adapter.CancelBookingAdapter;
import com.dranerio.helper.LoginLauncher;
import com.dranerio.model.CancelBookingModel;
import com.dranerio.network.ApiClient;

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

public class CancelBooking extends Activity {
	private MenuDrawer drawer; 
	Context context;
	ListView bookingList;
	SharedPreferences preferences;
	private ProgressDialog progressDialog;
	/**
	 * Gates every Log call in this class; while it stays false nothing is logged.
	 */
	boolean debug=false;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(debug)
		Log.i("in", "config change");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.cancel_booking);
		context =this;
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_bar);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;
		drawer= (getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE) ? 
				drawer= MenuDrawer.attach(this) : MenuDrawer.attach(this);
				drawer = MenuDrawer.attach(this);
		drawer.setContentView(R.layout.cancel_booking);
		drawer.setMenuView(R.layout.side_navigation);
		bookingList=(ListView) findViewById(R.id.booking_list);
		// Each missing key becomes an empty string, so the static LoginActivity fields are never
		// null after this block.
		preferences = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
		LoginActivity.consumerAddress = preferences.getString("consumer_add", "");
 LoginActivity.consumerContactType = preferences.getString("consumer_contact", "");
 LoginActivity.consumerEmail = preferences.getString("consumer_email", "");
 LoginActivity.consumerName = preferences.getString("consumer_name", "");
 
 LoginActivity.consumerNumber = preferences.getString("consumer_no", "");
 LoginActivity.consumerPhone1 = preferences.getString("consumer_phone1", "");
	LoginActivity.consumerPhone2 = preferences.getString("consumer_phone2", "");
 LoginActivity.distributorAddress= preferences.getString("dist_add", "");
 LoginActivity.distributorName = preferences.getString("dist_name", "");
 LoginActivity.distributorContact = preferences.getString("dist_contact", "");
 LoginActivity.distributorEmail = preferences.getString("dist_email", "");
 LoginActivity.distributorName = preferences.getString("dist_name", "");
 LoginActivity.userId= preferences.getString("userid", "");
 LoginActivity.androidId= preferences.getString("androidid", "");
LoginActivity.hashKey= preferences.getString("hashkey", "");
TextView txtTitle;
txtTitle=(TextView) findViewById(R.id.title_tv);
txtTitle.setText("LPG Refill Booking > Cancel");
ImageView drawerButton;
drawerButton=(ImageView) findViewById(R.id.drawer_button);
drawerButton.setOnClickListener(drawerClickListener);
RelativeLayout cylinderrl;
cylinderrl=(RelativeLayout) findViewById(R.id.book_cyclinder_rl);
// Gives the book-cylinder menu row the hover colour, hover icon and white text, so it looks
// selected while this screen is open.
cylinderrl.setBackgroundResource(R.color.blue_hover);
ImageView cylinderImg;
cylinderImg=(ImageView) findViewById(R.id.book_rl_icon);
cylinderImg.setBackgroundResource(R.drawable.book_cylinder_hov);
final TextView txt_book;
txt_book=(TextView) findViewById(R.id.book_tv);
txt_book.setTextColor(Color.WHITE);

new NavigationMenu(this);

// Loads bookings once per onCreate; passing an empty Void[] matters because doInBackground casts
// its arguments back to Void[].
new FetchBookingsTask(0).execute(new Void[0]);
	}
	
	/**
	 * The title-bar button opens or closes the side menu attached in onCreate.
	 */
	View.OnClickListener drawerClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			
			drawer.toggleMenu();
		}
	};
	
	/**
	 * A raw AsyncTask: onPreExecute, then doInBackground calling fetchBookings, then onPostExecute
	 * calling showResult. Results travel through fields, not the return value.
	 */
	class FetchBookingsTask extends AsyncTask{
		ArrayList<CancelBookingModel> bookings;
		int mode = 0;
		/**
		 * Set when the Records count is zero or less; the UI then shows "No record found.".
		 */
		boolean noRecords = false;
		/**
		 * Set when the reply has no BookingDetails element; the UI then shows the maintenance
		 * message.
		 */
		boolean maintenance=  false;
		
		
		/**
		 * Kept as a field because fetchBookings returns null; showResult uses it to detect an
		 * empty reply.
		 */
		String response;
		public FetchBookingsTask(int mode) {
			super();
			this.mode = mode;
		}
	
		protected String fetchBookings(Void... params) {
			// If no URL is saved under "booking_cancel", no request is sent and response stays
			// null, which leads to the "Invalid access" dialog.
			String refill_url = preferences.getString("booking_cancel",null);
			if(debug)
			Log.i("url", "is"+refill_url);
			if(refill_url != null){
				// Parameters and headers are flat lists of alternating names and values, e.g.
				// ["mode", "View"].
				ArrayList<String> param = new ArrayList<String>();
				param.add("mode");
				param.add("View");
				 ApiClient client = new ApiClient(CancelBooking.this);
				// The token header carries the saved userid and deviceID carries this device's
				// ANDROID_ID.
				ArrayList<String> head=new ArrayList<String>();
				 head.add("token");
				 head.add(preferences.getString("userid",""));
				 head.add("deviceID");
				 head.add(Settings.Secure.getString(getContentResolver(),
                         Settings.Secure.ANDROID_ID));
				 
			response = client.postRequest(refill_url, param,head, CancelBooking.this);
		
			if(debug)
			Log.i("getted","res"+response);
			// A reply of one character or less is not parsed. If it is a single character,
			// showResult gets past the empty check but finds an empty list, so nothing is shown.
			if(response != null && response.length() > 1)
				parseBookings(response);
			}
		
			// Always null; showResult reads response, bookings and the flags instead.
			return null;
		}
		
		protected void showResult(String result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            
            // ApiClient.hasError is static and checked before anything else, so when it is set
            // only the toast appears.
            if(ApiClient.hasError) {
    			Toast.makeText(context,R.string.unexpected_string, Toast.LENGTH_SHORT).show();
    			return;
    		}
            
            if(response == null || response.isEmpty()){
            	  // Posted to the main looper, so the dialog opens after showResult returns;
            	  // choosing "Yes" hands off to LoginLauncher.
            	  new Handler(Looper.getMainLooper()).post(new Runnable() {
                     @Override
                     public void run() {
                        
                     
                     new AlertDialog.Builder(CancelBooking.this,R.style.AppTheme_Dialog)
 					.setIcon(R.drawable.app_logo)
 					.setTitle("Invalid Access")
 					.setMessage("Invalid access! Please login again")
 					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
 														
 														@Override
 														public void onClick(
 																DialogInterface dialog,
 																int which) {
 															
 															LoginLauncher.openLoginScreen(CancelBooking.this, "Invalid access! Please login again");
 															
 														}
 													}).show();
                     }
                });
            	 return;
            }
            // Order matters: maintenance overrides noRecords, and the list is filled only when
            // neither flag is set and at least one booking was parsed.
            if(!maintenance) {
            	if(!noRecords) {
	            	// If parsing failed or found no Refill elements, the list keeps its previous
	            	// adapter and no message is shown.
	            	if(bookings != null && bookings.size() > 0) {
	            		CancelBookingAdapter adapter = new CancelBookingAdapter(bookings, CancelBooking.this);
	            		bookingList.setAdapter(adapter);
	            	}
            	}
            	else {
            		Toast.makeText(CancelBooking.this, "No record found.", Toast.LENGTH_SHORT).show();
            	}
            }
            else {
            	Toast.makeText(context,R.string.maintaince_message,Toast.LENGTH_SHORT).show();
            }
		}
		
		/**
		 * Fills bookings and sets at most one of the two flags. Parse errors are only printed,
		 * leaving both flags false and the list empty.
		 */
		void parseBookings(String reply) {
			DocumentBuilderFactory  documentBuilderFactory =  DocumentBuilderFactory.newInstance();
	        DocumentBuilder documentBuilder;
			
	        try {
	        	CancelBookingModel booking_details;
			    documentBuilder = documentBuilderFactory.newDocumentBuilder();
	            InputSource is = new InputSource();
	            is.setCharacterStream(new StringReader(reply));
	            Document doc = documentBuilder.parse(is);
	            doc.getDocumentElement().normalize();
	            NodeList details = doc.getElementsByTagName("BookingDetails");
	    		if(details != null && details.getLength() > 0) {
	        	NodeList noOfRecord=  ((Element)details.item(0)).getElementsByTagName("Records");
	        	int records = 0;
	        	// Empty or missing Records text leaves the count at 0, which marks noRecords.
	        	String no =ApiClient.nodeText(noOfRecord.item(0).getChildNodes().item(0));
	        	if(no != null && !no.isEmpty())
	        		records = Integer.parseInt(no);
	        	
	        	if(debug)
	        	Log.i("no","of record"+records);
	        	// For example, Records "2" enters this branch, but the loop reads every Refill
	        	// element in the whole document, so the number added follows the Refill elements,
	        	// not the count.
	        	if(records > 0) {
	        		NodeList nList = doc.getElementsByTagName("Refill");
	        		Element eElement;
	        		 for (int temp = 0; temp < nList.getLength(); temp++) 
	        		 {
	        		 	// A new model for each Refill element; each child tag is read from its
	        		 	// first match only.
	        		 	booking_details= new CancelBookingModel();
	        		 	eElement = (Element) nList.item(temp);
	        		 	NodeList refNo=  eElement.getElementsByTagName("RefNo");
		        		booking_details.set_ref_no(ApiClient.nodeText(refNo.item(0).getChildNodes().item(0)));
		        		if(debug)
		        		Log.i("ref","no"+booking_details.get_ref_no());
		        		
		        		NodeList order_code=  eElement.getElementsByTagName("OrdId");
		        		booking_details.set_order_id(ApiClient.nodeText(order_code.item(0).getChildNodes().item(0)));
		        		if(debug)
		        		Log.i("string","order id"+booking_details.get_ord_id());
		        		
		        		NodeList order_date=  eElement.getElementsByTagName("OrdDate");
		        		booking_details.set_ord_date(ApiClient.nodeText(order_date.item(0).getChildNodes().item(0)));
		        		if(debug)
		        		Log.i("ord","date"+booking_details.get_ord_date());
		        		NodeList consId=  eElement.getElementsByTagName("ConsId");
		        		booking_details.set_cons_id(ApiClient.nodeText(consId.item(0).getChildNodes().item(0)));
		        		// Added to the list created in onPreExecute, so that method must run
		        		// before this one.
		        		bookings.add(booking_details);
	        		 }
	        	}
	        	else
	        		noRecords = true;
	        	
	    	}
	    		else
	    			maintenance = true;
			} catch (ParserConfigurationException e) {
				
				// In any of these failures both flags stay false and showResult ends without
				// changing the list.
				e.printStackTrace();
			} catch (SAXException e) {
				
				e.printStackTrace();
			} catch (IOException e) {
				
				e.printStackTrace();
			} 
        	
		}

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            
            // Created here rather than at construction, so each execution starts with an empty
            // list.
            bookings = new ArrayList<>();
            // Stored on the activity so showResult can dismiss it later.
            progressDialog = new ProgressDialog(CancelBooking.this);
            progressDialog.setMessage("Loading Data...");
            progressDialog.show();
        }

        
        @Override
        protected Object doInBackground(Object... params) {
            // The cast works because execute was given a Void[], which becomes this varargs array
            // itself.
            return fetchBookings((Void[])params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showResult((String) result);
        }
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e) {
    	// Back closes this screen and opens home; every key returns false, including Back.
    	if(keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent= new Intent(context ,home.class);
    		finish();
			startActivity(intent);
    	}
		return false;
	}
}
