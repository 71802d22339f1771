/*
 * Shows one consumer's details and linked Aadhaar details, then submits the Aadhaar seeding to the
 * server after the user confirms. onCreate copies intent extras into static fields, and
 * populateViews fills the screen from them and wires the save button. Save checks connectivity and
 * opens showConfirmDialog; its OK button checks again and calls submitSeeding. submitSeeding posts
 * name/value pairs in the background, reads Status and Message from the XML reply, and chooses the
 * toast or dialog to show. A logout area clears the Aadhaar preferences and returns to
 * LoginActivity.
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
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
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

public class QRActivity extends Activity {

	/**
	 * When true, the Log calls below print request and view values; no other behaviour depends on
	 * it.
	 */
	boolean debug = false;
	private TextView consumerNoView, nameView;
	Button saveButton;
	Context context;
	SharedPreferences myPrefs, aadhaarPrefs;
	NetworkChecker connectionChecker;
	public static String serviceUrl = "http://gas-service.example/mobile_api_coded/aadhaar_seeding_dummy/";
	/**
	 * Static, so these values outlive the activity instance; each onCreate overwrites them from
	 * the new intent, and both populateViews and the background task read them.
	 */
	static String consumerNo, consumerName, addressPart1, addressPart2, addressPart3, addressPart4, addedBy, aadhaarNo, mobileNo, aadhaarName, aadhaarAddress;
	/**
	 * Set only in populateViews: true when addedBy is "2" after trimming, false otherwise.
	 */
	private boolean addedByAgent = false;

	/**
	 * Must run after onCreate has filled the static fields and set context and connectionChecker,
	 * because the save listener uses both. A missing added_by extra makes addedBy.trim() throw;
	 * the catch below swallows it, so no view is filled and the save button gets no listener.
	 */
	private void populateViews() {
		try {

			if (addedBy.trim().equals("2")) {

				addedByAgent = true;
			}
			else {

				addedByAgent = false;
			}

			TextView userNametv = (TextView) findViewById(R.id.username_tv);
			userNametv.setText("QR Scanning");

			consumerNoView = (TextView) findViewById(R.id.ConsumerNOValue);
			consumerNoView.setText(consumerNo);
			nameView = (TextView) findViewById(R.id.NameValue);
			nameView.setText(consumerName);

			TextView aadhaarAddressView = (TextView) findViewById(R.id.AddressValue);
			aadhaarAddressView.setText(aadhaarAddress);

			TextView AadharNoView = (TextView) findViewById(R.id.AadharNoValue);
			AadharNoView.setText(aadhaarNo);

			TextView AadharNameView = (TextView) findViewById(R.id.AadharNameValue);
			AadharNameView.setText(aadhaarName);

			TextView consumerAddressView = (TextView) findViewById(R.id.AddrValue);
			// An empty first part switches to parts 2, 3 and 4; otherwise parts 1, 2 and 4 are
			// used and part 3 is dropped. For example, parts "12", "Main St", "Block B", "Pune"
			// give "12 Main St ,Pune".
			String address = addressPart1.equals("") ? (addressPart2 + " " + addressPart3 + " ," + addressPart4) : (addressPart1 + " " + addressPart2 + " ," + addressPart4);
			consumerAddressView.setText(address);
			if (debug)
				Log.i("setted", "addres" + consumerAddressView.getText().toString().trim());

			// ---save button click----

			saveButton = (Button) findViewById(R.id.SaveBtn);

			saveButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View arg0) {
					// Connectivity is checked here before the dialog opens, and checked again when
					// the dialog's OK is pressed.
					if (connectionChecker.isConnected()) {
						showConfirmDialog();
					}
					else {
						Toast.makeText(context, R.string.connection_error_message, Toast.LENGTH_SHORT).show();
					}

				}
			});

		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Custom title features must be requested before setContentView, and setFeatureInt only
		// works after it; swapping these calls breaks the title bar.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.qrcode);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_bar);
		Intent intent = getIntent();
		// These preferences are wiped by the logout handler below.
		aadhaarPrefs = getSharedPreferences("com.indane.aadhar",MODE_PRIVATE);
		
		consumerNo = intent.getStringExtra("cons_no");
		consumerName = intent.getStringExtra("cons_name");
		addressPart1 = intent.getStringExtra("cons_add");
		addressPart2 = intent.getStringExtra("cons_add1");
		addressPart3 = intent.getStringExtra("cons_add2");
		addressPart4 = intent.getStringExtra("cons_add3");
		addedBy = intent.getStringExtra("added_by");
		aadhaarNo = intent.getStringExtra("aadhar_no");
		aadhaarName = intent.getStringExtra("aadhar_name");
		aadhaarAddress = intent.getStringExtra("aadhar_add");
		myPrefs = getSharedPreferences("MyPref", MODE_PRIVATE);
		// Copies the stored login identity into LoginActivity's static fields, with "" when
		// nothing is stored.
		LoginActivity.userId = myPrefs.getString("userid", "");
		LoginActivity.androidId = myPrefs.getString("androidid", "");
		context = this;
		connectionChecker = new NetworkChecker(context);
		if(debug)
			Log.i("aadhar", "no"+aadhaarNo+"address is"+aadhaarAddress);

		mobileNo = intent.getStringExtra("mob_no");

		RelativeLayout logoutLayout = (RelativeLayout) findViewById(R.id.logout_wrapper);
		logoutLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Clears every key in the Aadhaar preference file, then starts login and finishes
				// this screen so back does not return here.
				SharedPreferences.Editor editor = getSharedPreferences("com.indane.aadhar", Context.MODE_PRIVATE).edit();
				editor.clear();
				editor.commit();

				Intent intent = new Intent(QRActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
			}
		});

		// Called last, so all the fields the views and listeners need are already set.
		populateViews();
	}

	/**
	 * Runs the save request off the main thread. The anonymous task keeps status, message and
	 * maintenance between doInBackground and onPostExecute.
	 */
	private void submitSeeding() {
		
		new AsyncTask<Void, Void, Void>() {
			
			private ProgressDialog progressDialog;
			// Becomes true when the reply parses as XML but has no AadhaarSeeding element;
			// onPostExecute then shows the maintenance toast.
			boolean maintenance = false;
			String status="", response, message;
			protected void onPreExecute() {

				super.onPreExecute();
				progressDialog = new ProgressDialog(QRActivity.this);
				progressDialog.setTitle(getString(R.string.app_name));
				progressDialog.setMessage("Please Wait...");
				progressDialog.show();
				// Stops a second submission while this one runs; onPostExecute enables the button
				// again.
				saveButton.setEnabled(false);
			}

			protected Void doInBackground(Void... params) {
				try {

					ApiClient client = new ApiClient(context);
					
					// The endpoint is read from preferences under "aadhaar_seeding" and is null if
					// that key was never stored.
					String url = myPrefs.getString("aadhaar_seeding", null);
					
					// A flat list of alternating field names and values; the value must follow its
					// name.
					ArrayList<String> args = new ArrayList<String>();
					args.add("mode");
					args.add("Save");
					
					args.add("adhar_no");
					args.add(aadhaarNo);
					
					args.add("txtAdhaarName");
					args.add(aadhaarName);
					
					// The third field takes every part after the second, joined by ",".
					String[] addressArray = aadhaarAddress.split(", ", 3);
					
					args.add("txtAdhaarAddress");
					args.add(addressArray[0]);
					
					args.add("txtAdhaarAddress2");
					args.add(addressArray.length > 1 ? addressArray[1] : "");
					
					args.add("txtAdhaarAddress3");
					// For "A, B, C, D" the split gives "A", "B" and "C, D", so the three fields
					// are "A", "B" and "C,D". With fewer parts the missing fields are sent as "".
					args.add(addressArray.length > 2 ? addressArray[2].replace(", ", ",") : "");
					if(debug)
						Log.i("add", "parts" + java.util.Arrays.toString(addressArray));
					
					args.add("mobile_no");
					args.add(mobileNo);
					

					// Sent separately from the form fields as name/value pairs: the stored user
					// id, and the device's ANDROID_ID as deviceID.
					ArrayList<String> tokens = new ArrayList<String>();
					tokens.add("token");
					tokens.add(myPrefs.getString("userid",""));
					tokens.add("deviceID");
					tokens.add(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));

					response = client.postRequest(url, args, tokens, QRActivity.this);

					if (response != null) {

						// parse the xml response
						if (response.length() > 0) {
							DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

							try {
								DocumentBuilder db = dbf.newDocumentBuilder();
								InputSource is = new InputSource();
								is.setCharacterStream(new StringReader(response));

								Document doc = db.parse(is);
								doc.getDocumentElement().normalize();
								
								// Only the first AadhaarSeeding element is read; if it lacks a
								// Status or Message child, item(0) is null, and the exception
								// falls to the outer catch, which sets ApiClient.hasError.
								NodeList docElementNodeList = doc.getElementsByTagName("AadhaarSeeding");
								
								if(docElementNodeList != null && docElementNodeList.getLength() > 0) {
									
									Element docNode = (Element)docElementNodeList.item(0);
									
									Element statusElement = (Element) docNode.getElementsByTagName("Status").item(0);
									status = ApiClient.nodeText(statusElement.getChildNodes().item(0));
									
									Element messageElement = (Element) docNode.getElementsByTagName("Message").item(0);
									message = ApiClient.nodeText(messageElement.getChildNodes().item(0));
								}
								else
									maintenance = true;
							}
							catch (ParserConfigurationException e) {
			
								e.printStackTrace();
							}
							catch (SAXException e) {
								
								e.printStackTrace();
							}
							catch (IOException e) {
		
								e.printStackTrace();
							}
						}
					}					
				}
				catch (Exception e) {
					// Any other failure, such as a null aadhaarAddress during the split, is
					// recorded in ApiClient's static flag, which onPostExecute checks first.
					ApiClient.hasError = true;
					e.printStackTrace();
				}
				
				return null;
			}
			
			protected void onPostExecute(Void result) {

				super.onPostExecute(result);
				try {
					progressDialog.dismiss();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				finally {
					// The finally repeats the dismiss, so the dialog is dismissed again even if
					// the first call threw.
					progressDialog.dismiss();
				}
				
				if(debug)
					Log.i("res","is"+response);
				
				saveButton.setEnabled(true);
				// The checks run in this order: shared error flag, then an empty or null reply
				// (treated as a rejected login), then maintenance, then Status.
				if(ApiClient.hasError) {
					Toast.makeText(context, R.string.unexpected_string, Toast.LENGTH_SHORT).show();
				}
				else if(response == null || response.isEmpty()) {
					
					// Shows the dialog from a Runnable posted to the main looper, so it appears on
					// a later pass of the main thread.
					Handler mainHandler = new Handler(Looper.getMainLooper());
					mainHandler.post(new Runnable() {

						@Override
						public void run() {

							new android.support.v7.app.AlertDialog.Builder(QRActivity.this, R.style.AppTheme_Dialog)
															.setIcon(R.drawable.app_logo)
															.setTitle("Invalid Access")
															.setMessage("Invalid access! Please login again")
															.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

																@Override
																public void onClick(DialogInterface dialog, int which) {

																	// The "Yes" button sends the user back to the login
																	// screen with the same message.
																	LoginLauncher.openLoginScreen(QRActivity.this, "Invalid access! Please login again");
																}
															})
															.show();
						}
					});
				}
				else {
					
					if(maintenance)
						Toast.makeText(context, R.string.maintaince_message, Toast.LENGTH_SHORT).show();
					else {
						
						// Success needs Status to equal "true", ignoring case. That dialog cannot
						// be cancelled, and its Ok button leaves the screen through onBackPressed.
						if(status != null && status.equalsIgnoreCase("true"))
							new AlertDialog.Builder(QRActivity.this)
									.setTitle(getString(R.string.app_name))
									.setMessage(message)
									.setCancelable(false)
									.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	
										@Override
										public void onClick(DialogInterface dialog, int which) {
	
											onBackPressed();
										}
									})
									.show();
						else
							new AlertDialog.Builder(QRActivity.this)
									.setTitle(getString(R.string.app_name))
									.setMessage(message)
									.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	
										@Override
										public void onClick(DialogInterface dialog, int which) {
	
										}
									})
									.show();
					}
				}
			};
		}.execute();
	}
	
	

	/**
	 * Builds a translucent confirmation dialog from a custom layout; the submit happens only from
	 * its positive button.
	 */
	public void showConfirmDialog() {

		final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.custom_dialog);

		RelativeLayout dialogLayout = (RelativeLayout) dialog.findViewById(R.id.custom_dialog_first_rl);
		TextView txtview = (TextView) dialog.findViewById(R.id.dialog_text_view);

		txtview.setText(R.string.aadhar_seed_msg);

		// Sets the background alpha to 225 out of 255, making it almost opaque.
		dialogLayout.getBackground().setAlpha(225);
		Button positive_btn = (Button) dialog.findViewById(R.id.dialoge_positive_button);
		Button negative_btn = (Button) dialog
				.findViewById(R.id.dialoge_negative_button);

		positive_btn.setText("OK");

		positive_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {

				dialog.dismiss();
				// Connectivity is checked again here because it may have changed while the dialog
				// was open.
				if (connectionChecker.isConnected()) {
					
					submitSeeding();

				}
				else {
					Toast.makeText(context, R.string.connection_error_message,
							Toast.LENGTH_SHORT).show();

				}

			}
		});

		negative_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

		dialog.show();

	}

}
