/*
 * Lists bookings that can be cancelled, one row each with reference number, order date and a
 * cancel button. A tap checks connectivity, asks for confirmation in a custom dialog, and on OK
 * starts a CancelBookingTask for that row. The task posts the booking's ids to a URL stored in the
 * "MyPref" preferences and parses the XML reply into a status and a message. Back on the UI thread
 * it shows the message and opens the home screen when the status is "true". The adapter's
 * progressDialog field is shared with the task, which creates it before the request and dismisses
 * it afterwards.
 */
package com.dranerio.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranerio.LoginActivity;
import com.dranerio.R;
import com.dranerio.network.ApiClient;
import com.dranerio.network.NetworkChecker;
import com.dranerio.home;
import com.dranerio.model.CancelBookingModel;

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

public class CancelBookingAdapter extends BaseAdapter{

	ArrayList<CancelBookingModel>bookings ;
	Activity activity;
	/**
	 * Reassigned on every getView call, so it only ever points at the holder of the row bound
	 * last; click handlers read the position from the button tag instead.
	 */
	CancelViewHolder holder=null;
	LayoutInflater inflater;
	ProgressDialog progressDialog;
	NetworkChecker connectionChecker;
	SharedPreferences preferences;
	public CancelBookingAdapter(ArrayList<CancelBookingModel> bookings, Activity activity) {
		this.bookings = bookings;
		this.activity = activity;
		// This preference file supplies both the cancel URL and the user id.
		preferences = this.activity.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
		inflater =(LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		connectionChecker = new NetworkChecker(this.activity);
	}

	/**
	 * The position and button are passed on to the task, which uses the position to pick the
	 * booking and the button to lock the row while the request runs.
	 */
	public void showCancelDialog(final int position, final Button cancelButton){
		final Dialog dialog;
		dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.custom_dialog);
		TextView dialogTopicTextView = (TextView) dialog.findViewById(R.id.dialog_title);
		final RelativeLayout rl = (RelativeLayout) dialog.findViewById(R.id.custom_dialog_first_rl);
		TextView dialogTextView = (TextView) dialog.findViewById(R.id.dialog_text_view);
		dialogTextView.setText(R.string.cancel_booking_msg);
		// Drawable alpha runs from 0 to 255, so 225 leaves the dialog background nearly opaque.
		rl.getBackground().setAlpha(225);

		Button positiveButton = (Button) dialog.findViewById(R.id.dialoge_positive_button); 
		Button negativeButton = (Button) dialog.findViewById(R.id.dialoge_negative_button); 
		positiveButton.setText("OK");
		positiveButton.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Connectivity is checked both before the dialog opens and again here, when OK is
				// pressed.
				if(connectionChecker.isConnected()){
					new CancelBookingTask(position, cancelButton).execute();
					
				}else{
					Toast.makeText(activity, R.string.connection_error_message, Toast.LENGTH_SHORT).show();
				}
			}
		});
		negativeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
		dialog.show();

	}

	@Override
	public int getCount() {
		return bookings.size();
	}

	@Override
	public Object getItem(int arg0) {
		return bookings.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The item id is simply the list position.
		return arg0;
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		View rowView = v;
		if (rowView == null) {
			holder = new CancelViewHolder();
			rowView = inflater.inflate(R.layout.cancel_booking_item, null);
			holder.refNoView = (TextView) rowView.findViewById(R.id.ref_no_val);
			holder.orderDateView = (TextView) rowView.findViewById(R.id.ord_date_val);
			holder.cancelButton = (Button) rowView.findViewById(R.id.cancel_button);
			rowView.setTag(holder);
		}else{
			holder = (CancelViewHolder) rowView.getTag();
		}
		// The row's current position is stored on the button, so a recycled row reports its new
		// position when clicked.
		holder.cancelButton.setTag(position);
		holder.orderDateView.setText(bookings.get(position).get_ord_date());
		holder.refNoView.setText(bookings.get(position).get_ref_no());

		holder.cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int pos = (Integer) v.getTag();
				if(connectionChecker.isConnected()){

					showCancelDialog(pos, (Button) v);
				}else{
					Toast.makeText(activity, R.string.connection_error_message, Toast.LENGTH_SHORT).show();
				}

			}
		});
		return rowView;
	}
	class CancelViewHolder {

		TextView refNoView;
		TextView orderDateView;
		Button cancelButton;
	}


	/**
	 * Runs one cancel request. status, message and noBookingData are written by the background
	 * work and read later in showResult on the UI thread; a new instance is created for every OK
	 * press.
	 */
	class CancelBookingTask extends AsyncTask<Void, Void, String>{

		String response;
		boolean noBookingData = false;
		boolean resultShown=false;
		int position;String status;String message;
		Button cancelButton;
		public CancelBookingTask(int pos, Button button) {
			position=pos;
			cancelButton=button;
		}
		ArrayList<CancelBookingModel>bookings;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			bookings = new ArrayList<CancelBookingModel>();
			progressDialog = new ProgressDialog(activity);
			progressDialog.setMessage("Loading Data...");
			// The button stays disabled until showResult re-enables it, so a second tap on this
			// row cannot start another request while the first is running.
			cancelButton.setEnabled(false);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			return cancelBooking();
		}

		@Override
		protected void onPostExecute(String result) {
			showResult(result);
		}

		/**
		 * Returns the raw reply, or null when no cancel URL is stored. In that case noBookingData
		 * is set, but showResult sees a null result and shows the connection error whenever
		 * ApiClient.hasError is false.
		 */
		String cancelBooking(){
			String url = preferences.getString("booking_cancel", null);
			if(url != null){
				// The post parameters, names and values in alternating order: device id, user id,
				// booking id, consumer id, and the mode "Cancel".
				ArrayList<String>postParams = new ArrayList<String>();
				postParams.add(LoginActivity.androidIdParamName);
				postParams.add(LoginActivity.androidId);
				postParams.add(LoginActivity.userIdParamName);
				postParams.add(LoginActivity.userId);
				postParams.add("bookingId");
				// The explicit outer reference reaches the adapter's list, because this task
				// declares its own bookings field with the same name.
				postParams.add(CancelBookingAdapter.this.bookings.get(position).get_ord_id());
				postParams.add("consumerId");
				postParams.add(CancelBookingAdapter.this.bookings.get(position).get_cons_id());
				postParams.add("mode");
				postParams.add("Cancel");

				ArrayList<String>headers = new ArrayList<String>();
				headers.add("userId");
				// The header's user id comes from the "userid" preference, defaulting to an empty
				// string, while the post body uses LoginActivity.userId.
				headers.add(preferences.getString("userid", ""));
				ApiClient client = new ApiClient(activity);
				response = client.postRequest(url, postParams, headers, activity);


				// Replies of length 0 or 1 are not parsed, so status and message stay null for
				// them.
				if(response != null && response.length() > 1){
					//parse
					parseResponse(response);
				}
			}else{
				noBookingData = true;
			}
			return response;
		}   
		/**
		 * Always dismisses the progress dialog and re-enables the button first, then picks one
		 * message. ApiClient.hasError gives the unexpected error; a null or empty result gives the
		 * connection error; noBookingData gives the unexpected error. Otherwise the server message
		 * is shown, and the home screen opens if the status equals "true" ignoring case.
		 */
		protected void showResult(String result){
			super.onPostExecute(result);
			if(progressDialog != null && progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			cancelButton.setEnabled(true);
			if(!ApiClient.hasError){
				if(result == null || result.isEmpty()){
					Toast.makeText(activity, R.string.connection_error_message, Toast.LENGTH_SHORT).show();
				}else{
					if(!noBookingData){

						
						Toast.makeText(activity,  message, Toast.LENGTH_SHORT).show();
						if("true".equalsIgnoreCase(status)){
							Intent intent=new Intent(activity,home.class);
							activity.startActivity(intent);
						}
					}else{
						Toast.makeText(activity, R.string.unexpected_string, Toast.LENGTH_SHORT).show();
					}
				}
			}else{
				Toast.makeText(activity, R.string.unexpected_string, Toast.LENGTH_SHORT).show();
			}


		}
		/**
		 * Keeps the Status and Message of the last BookingDetails element, since each pass
		 * overwrites them. If there is no BookingDetails element, or the last one lacks Status or
		 * Message, noBookingData is set instead.
		 */
		void parseResponse(String response){
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// refuse DOCTYPE declarations where the parser supports it, so no external entity is loaded
			try {
				dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				// the parser does not support this feature
			}
			try {
				DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

				InputSource source = new InputSource();
				source.setCharacterStream(new StringReader(response));
				Document doc = dBuilder.parse(source);

				doc.getDocumentElement().normalize();
				NodeList nList = doc.getElementsByTagName("BookingDetails");
				if(nList != null && nList.getLength() > 0){
					for (int temp = 0; temp < nList.getLength(); temp++) {

						Element eElement = (Element) nList.item(temp);


						Element child = (Element) eElement.getElementsByTagName("Status").item(0);
						status =  child == null ? null : ApiClient.nodeText(child.getChildNodes().item(0));
						child = (Element) eElement.getElementsByTagName("Message").item(0);
						message =  child == null ? null : ApiClient.nodeText(child.getChildNodes().item(0));
					}
					noBookingData = status == null || message == null;

				}else{
					noBookingData = true;
				}
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
