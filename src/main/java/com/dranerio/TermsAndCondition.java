/*
 * Loads terms and conditions from the server and lists them on the screen, numbered. onCreate sets
 * up the title bar with a back arrow and starts TermsLoader. The loader posts the stored user id
 * and device id, parses the children of the TermsandConditions element into a list, and records
 * parse failures in hasError. onPostExecute then shows a maintenance toast, an invalid-access
 * dialog, an error toast, or the numbered terms.
 */
package com.dranerio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranerio.helper.LoginLauncher;
import com.dranerio.network.ApiClient;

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

public class TermsAndCondition extends Activity {
	/**
	 * Written by the loader in the background; onPostExecute reads it to tell an empty reply from
	 * a parsed one.
	 */
	String termsResponse = "";
	TermsLoader termsTask = null;
	LinearLayout termsContainer;
	/**
	 * Set when parsing fails or the TermsandConditions element is missing; it is checked before
	 * anything else after loading.
	 */
	Boolean hasError = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		this.setContentView(R.layout.activity_tnc);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title_bar_with_backbutton);
		ImageView backArrow = (ImageView) this.findViewById(R.id.drawer_button);
		backArrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TermsAndCondition.this.onBackPressed();
			}
		});
		termsTask = new TermsLoader(this);
		termsTask.execute();
	}

	public class TermsLoader extends AsyncTask<String, Void, Void> {
		private Activity activity;
		private ProgressDialog progressDialog;
		/**
		 * Filled in doInBackground and read in onPostExecute; AsyncTask runs the second only after
		 * the first returns.
		 */
		ArrayList<String> terms = new ArrayList<String>();

		public TermsLoader(Activity activity) {
			this.activity = activity;
		}

		protected void onPreExecute() {
			progressDialog = new ProgressDialog(activity);
			progressDialog.setMessage("Sending SMS...");
			// Not cancelable, so the dialog stays until onPostExecute dismisses it.
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(String... params) {
			ApiClient client = new ApiClient(TermsAndCondition.this);
			// No form fields are sent; only the token pairs go with the request.
			ArrayList<String> args = new ArrayList<String>();

			SharedPreferences myPrefs = getSharedPreferences("MyPref",
					MODE_PRIVATE);

			ArrayList<String> tokens = new ArrayList<String>();
			tokens.add("token");
			tokens.add(myPrefs.getString("userid",""));
			tokens.add("deviceID");
			tokens.add(Settings.Secure.getString(getContentResolver(),
					Settings.Secure.ANDROID_ID));

			// This local shadows the field, so it is copied to the outer field on the next line
			// for onPostExecute.
			String termsResponse = client.postTermsAndConditions(args, tokens,
					TermsAndCondition.this);
			TermsAndCondition.this.termsResponse = termsResponse;
			if (termsResponse != null) {
				// parse the xml response
				if (termsResponse.length() > 0) {
					DocumentBuilderFactory dbf = DocumentBuilderFactory
							.newInstance();

					try {
						DocumentBuilder db = dbf.newDocumentBuilder();
						InputSource is = new InputSource();
						is.setCharacterStream(new StringReader(termsResponse));

						Document doc = db.parse(is);
						doc.getDocumentElement().normalize();

						NodeList docElementNodeList = doc
								.getElementsByTagName("TermsandConditions");

						if (docElementNodeList != null
								&& docElementNodeList.getLength() > 0) {
							NodeList termsDetailList = docElementNodeList
									.item(0).getChildNodes();
							for (int i = 0; i < docElementNodeList.item(0)
									.getChildNodes().getLength(); i++) {
								// whitespace between the terms is no term
								if (termsDetailList.item(i).getNodeType() != Node.ELEMENT_NODE)
									continue;
								Element termElement = (Element) termsDetailList
										.item(i);
								
								// Only the first child's text is taken: a term element containing
								// "Pay on time" adds "Pay on time".
								String term = termElement.getFirstChild()
										.getNodeValue();
								terms.add(term);
							}

						} else
							hasError = true;
					} catch (ParserConfigurationException e) {
						hasError = true;
						e.printStackTrace();
					} catch (SAXException e) {
						hasError = true;
						e.printStackTrace();
					} catch (IOException e) {
						hasError = true;
						e.printStackTrace();
					}
				}

			}
			return null;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			// The order of checks is: parse error, then an empty or null reply (treated as a
			// rejected login), then ApiClient's shared error flag, and only then the terms list.
			if (hasError)
				Toast.makeText(TermsAndCondition.this,
						R.string.maintaince_message, Toast.LENGTH_SHORT).show();
			else {
				if (termsResponse == null || termsResponse.isEmpty()) {

					Handler mainHandler = new Handler(Looper.getMainLooper());
					mainHandler.post(new Runnable() {

						@Override
						public void run() {

							new AlertDialog.Builder(TermsAndCondition.this, R.style.AppTheme_Dialog)
									.setIcon(R.drawable.app_logo)
											.setTitle("Invalid Access")
											.setMessage(
													"Invalid access! Please login again")
													.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
												
														@Override
														public void onClick(DialogInterface dialog, int which) {
															
															LoginLauncher.openLoginScreen(TermsAndCondition.this, "Invalid access! Please login again");
														}
													}).show();
						}
					});
				} else {
					if (ApiClient.hasError)
						Toast.makeText(TermsAndCondition.this,
								R.string.unexpected_string, Toast.LENGTH_SHORT)
								.show();
					else {
						termsContainer = (LinearLayout) findViewById(R.id.ll_term);
						for (int i = 0; i < terms.size(); i++) {
							TextView termTextView = new TextView(
									TermsAndCondition.this);
							// i + 1 is added as integers before the string is joined, so the first
							// term (i = 0) reads "1. ...".
							termTextView.setText(i + 1 + ". " + terms.get(i));
							// Padding values are in pixels.
							termTextView.setPadding(10, 5, 10, 5);
							termTextView.setTextColor(getResources().getColor(
									android.R.color.black));
							termsContainer.addView(termTextView);
						}
					}
				}
			}
		}
	};
}
