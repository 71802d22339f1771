/*
 * Shows the user's open mechanic service requests and cancels a chosen one. onCreate builds the
 * drawer layout and starts FetchRequestsTask, which parses the XML reply into CancelBookingModel
 * rows and hands them to RequestAdapter. A row's Cancel button opens showCancelDialog, and its OK
 * starts CancelRequestTask with that row's ids. Both tasks share the progressDialog field, the
 * headers() list and the static parse and text helpers. Each task sets fields in doInBackground
 * that its onPostExecute reads to choose one outcome.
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
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranerio.helper.LoginLauncher;
import com.dranerio.model.CancelBookingModel;
import com.dranerio.network.ApiClient;
import com.dranerio.network.NetworkChecker;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Lists the user's mechanic service requests that can be cancelled, from the URL stored under
 * "hotplate_cancel" in "MyPref" (mode=View), and cancels one of them through the same URL
 * (mode=Cancel) after a confirm.
 */
public class CancelHotplateRequest extends Activity {
	private MenuDrawer drawer;
	Context context;
	ListView requestList;
	SharedPreferences preferences;
	NetworkChecker connectionChecker;
	/**
	 * Shared by both tasks: each onPreExecute puts a new dialog here, and its onPostExecute
	 * dismisses whichever dialog the field holds at that moment.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, and setFeatureInt after it, or
		// the custom title bar cannot be applied.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.cancel_booking);
		context = this;
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_bar);
		// The drawer gets the same content layout again, so the views looked up below are found
		// inside the drawer's content.
		drawer = MenuDrawer.attach(this);
		drawer.setContentView(R.layout.cancel_booking);
		drawer.setMenuView(R.layout.side_navigation);
		requestList = (ListView) findViewById(R.id.booking_list);
		connectionChecker = new NetworkChecker(this);
		preferences = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
		// Reloads the session statics from the stored login because CancelRequestTask posts
		// LoginActivity.userId and androidId; a missing key gives an empty string.
		LoginActivity.userId = preferences.getString("userid", "");
		LoginActivity.androidId = preferences.getString("androidid", "");

		TextView txtTitle = (TextView) findViewById(R.id.title_tv);
		txtTitle.setText("Mechanic Service > Cancel");
		ImageView drawerButton = (ImageView) findViewById(R.id.drawer_button);
		drawerButton.setOnClickListener(drawerClickListener);
		// Highlights the mechanic entry in the side menu as the current section.
		RelativeLayout mechanicRl = (RelativeLayout) findViewById(R.id.mechanic_rl);
		mechanicRl.setBackgroundResource(R.color.blue_hover);
		ImageView mechanicImg = (ImageView) findViewById(R.id.mechanic_icon);
		mechanicImg.setBackgroundResource(R.drawable.mechanic_servcie_hov);
		TextView mechanicTv = (TextView) findViewById(R.id.mechanic_tv);
		mechanicTv.setTextColor(Color.WHITE);

		// The instance is not kept; only its construction matters here.
		new NavigationMenu(this);

		// The list stays empty until this task's onPostExecute sets an adapter.
		new FetchRequestsTask().execute();
	}

	View.OnClickListener drawerClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			drawer.toggleMenu();
		}
	};

	/** The headers of every call: token = user id, deviceID = ANDROID_ID. */
	ArrayList<String> headers() {
		// A flat list of alternating name and value: index 0 is "token", 1 its value, 2
		// "deviceID", 3 its value. The token is read from prefs on every call, so a missing userid
		// sends an empty token.
		ArrayList<String> head = new ArrayList<String>();
		head.add("token");
		head.add(preferences.getString("userid", ""));
		head.add("deviceID");
		head.add(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
		return head;
	}

	/**
	 * The reply goes in as a character stream, so the parser reads the Java string directly.
	 * normalize merges adjacent text nodes, so text() can read the first child alone. Malformed
	 * XML throws, and both callers catch it.
	 */
	static Document parse(String response) throws Exception {
		InputSource is = new InputSource();
		is.setCharacterStream(new StringReader(response));
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
		doc.getDocumentElement().normalize();
		return doc;
	}

	/**
	 * Reads the first element named tag anywhere under element and passes its first child to
	 * nodeText. When the tag is absent, item(0) is null and the chained call throws
	 * NullPointerException, which both tasks catch as Exception. An empty element passes null to
	 * nodeText.
	 */
	static String text(Element element, String tag) {
		return ApiClient.nodeText(element.getElementsByTagName(tag).item(0)
				.getChildNodes().item(0));
	}

	/**
	 * Yes hands this activity and the message to LoginLauncher.openLoginScreen; the dialog has no
	 * other button.
	 */
	void showInvalidAccess() {
		new AlertDialog.Builder(CancelHotplateRequest.this, R.style.AppTheme_Dialog)
				.setIcon(R.drawable.app_logo)
				.setTitle("Invalid Access")
				.setMessage("Invalid access! Please login again")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						LoginLauncher.openLoginScreen(CancelHotplateRequest.this,
								"Invalid access! Please login again");
					}
				}).show();
	}

	/**
	 * Fetches the open requests: a BookingDetails element holding Records, plus Refill elements
	 * each with RefNo, OrdId, OrdDate and ConsId.
	 */
	class FetchRequestsTask extends AsyncTask<Void, Void, String> {
		/**
		 * Written in doInBackground and read in onPostExecute; at most one of the three flags is
		 * set on a given run.
		 */
		ArrayList<CancelBookingModel> requests = new ArrayList<CancelBookingModel>();
		boolean noRecords = false;
		boolean maintenance = false;
		boolean parseError = false;

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(CancelHotplateRequest.this);
			progressDialog.setMessage("Loading Data...");
			progressDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			// A missing URL skips the request and returns null. onPostExecute then shows invalid
			// access, unless ApiClient.hasError is already set.
			String url = preferences.getString("hotplate_cancel", null);
			if (url == null)
				return null;
			ArrayList<String> param = new ArrayList<String>();
			param.add("mode");
			param.add("View");
			String response = new ApiClient(CancelHotplateRequest.this).postRequest(url, param,
					headers(), CancelHotplateRequest.this);
			// A reply of zero or one character is returned without parsing. A one-character reply
			// then matches no branch in onPostExecute, so nothing is shown.
			if (response != null && response.length() > 1) {
				try {
					Document doc = parse(response);
					NodeList details = doc.getElementsByTagName("BookingDetails");
					// A reply with no BookingDetails at all is reported as maintenance.
					if (details.getLength() > 0) {
						String no = text((Element) details.item(0), "Records");
						// An empty Records counts as 0. A non-numeric one throws
						// NumberFormatException and sets parseError. For example, Records "2" with
						// three Refill elements still reads all three, because the count only
						// gates the loop.
						int records = no.isEmpty() ? 0 : Integer.parseInt(no);
						if (records > 0) {
							// Refill elements are collected from the whole document, not only from
							// inside BookingDetails.
							NodeList nList = doc.getElementsByTagName("Refill");
							for (int i = 0; i < nList.getLength(); i++) {
								Element element = (Element) nList.item(i);
								CancelBookingModel request = new CancelBookingModel();
								request.set_ref_no(text(element, "RefNo"));
								request.set_order_id(text(element, "OrdId"));
								request.set_ord_date(text(element, "OrdDate"));
								request.set_cons_id(text(element, "ConsId"));
								requests.add(request);
							}
						} else
							noRecords = true;
					} else
						maintenance = true;
				} catch (Exception e) {
					e.printStackTrace();
					parseError = true;
				}
			}
			return response;
		}

		@Override
		protected void onPostExecute(String response) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// The order decides the message. A network error flag or parse failure wins first,
			// then a null or empty reply means invalid access, then maintenance, then no records.
			// The adapter is set only when at least one row was read.
			if (ApiClient.hasError || parseError) {
				Toast.makeText(context, R.string.unexpected_string, Toast.LENGTH_SHORT).show();
			} else if (response == null || response.isEmpty()) {
				showInvalidAccess();
			} else if (maintenance) {
				Toast.makeText(context, R.string.maintaince_message, Toast.LENGTH_SHORT).show();
			} else if (noRecords) {
				Toast.makeText(context, "No record found.", Toast.LENGTH_SHORT).show();
			} else if (requests.size() > 0) {
				requestList.setAdapter(new RequestAdapter(requests));
			}
		}
	}

	/** One row per open request (cancel_booking_item), each with its Cancel button. */
	class RequestAdapter extends BaseAdapter {
		ArrayList<CancelBookingModel> requests;
		LayoutInflater inflater;

		/**
		 * Keeps the task's list by reference; getView reads it by position.
		 */
		RequestAdapter(ArrayList<CancelBookingModel> requests) {
			this.requests = requests;
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return requests.size();
		}

		@Override
		public Object getItem(int position) {
			return requests.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View rowView, ViewGroup parent) {
			// A recycled row is reused, so the texts, the tag and the listener are all set again
			// for the new position.
			if (rowView == null)
				rowView = inflater.inflate(R.layout.cancel_booking_item, null);
			((TextView) rowView.findViewById(R.id.ref_no_val))
					.setText(requests.get(position).get_ref_no());
			((TextView) rowView.findViewById(R.id.ord_date_val))
					.setText(requests.get(position).get_ord_date());
			Button cancelButton = (Button) rowView.findViewById(R.id.cancel_button);
			// The listener reads the position back from the button's tag, so a reused button
			// points at the row it currently shows.
			cancelButton.setTag(position);
			cancelButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Connectivity is checked here before the confirm, and again when OK is
					// pressed.
					if (connectionChecker.isConnected()) {
						showCancelDialog(requests.get((Integer) v.getTag()));
					} else {
						Toast.makeText(context, R.string.connection_error_message,
								Toast.LENGTH_SHORT).show();
					}
				}
			});
			return rowView;
		}
	}

	public void showCancelDialog(final CancelBookingModel request) {
		// A translucent, title-less dialog that holds the custom confirm layout.
		final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.custom_dialog);
		RelativeLayout rl = (RelativeLayout) dialog.findViewById(R.id.custom_dialog_first_rl);
		TextView dialogTextView = (TextView) dialog.findViewById(R.id.dialog_text_view);
		dialogTextView.setText(R.string.cancel_hotplate_msg);
		// Alpha 225 on the 0 to 255 scale leaves the box background about 88% opaque.
		rl.getBackground().setAlpha(225);
		Button positiveButton = (Button) dialog.findViewById(R.id.dialoge_positive_button);
		Button negativeButton = (Button) dialog.findViewById(R.id.dialoge_negative_button);
		positiveButton.setText("OK");
		positiveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog closes first, whether or not the request then starts.
				dialog.dismiss();
				if (connectionChecker.isConnected()) {
					new CancelRequestTask(request).execute();
				} else {
					Toast.makeText(context, R.string.connection_error_message,
							Toast.LENGTH_SHORT).show();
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

	/**
	 * Cancels one request. The reply's BookingDetails holds Status and Message; the message is
	 * shown, and a "true" status opens home.
	 */
	class CancelRequestTask extends AsyncTask<Void, Void, String> {
		CancelBookingModel request;
		/**
		 * Both stay null unless a BookingDetails reply was parsed.
		 */
		String status;
		String message;
		boolean noDetails = false;

		CancelRequestTask(CancelBookingModel request) {
			this.request = request;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(CancelHotplateRequest.this);
			progressDialog.setMessage("Loading Data...");
			progressDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			String url = preferences.getString("hotplate_cancel", null);
			if (url == null)
				return null;
			ArrayList<String> param = new ArrayList<String>();
			// Name and value pairs in order. The booking id comes from get_ord_id and the consumer
			// id from get_cons_id of the chosen row.
			param.add(LoginActivity.androidIdParamName);
			param.add(LoginActivity.androidId);
			param.add(LoginActivity.userIdParamName);
			param.add(LoginActivity.userId);
			param.add("bookingId");
			param.add(request.get_ord_id());
			param.add("consumerId");
			param.add(request.get_cons_id());
			param.add("mode");
			param.add("Cancel");
			String response = new ApiClient(CancelHotplateRequest.this).postRequest(url, param,
					headers(), CancelHotplateRequest.this);
			if (response != null && response.length() > 1) {
				try {
					NodeList nList = parse(response).getElementsByTagName("BookingDetails");
					if (nList.getLength() > 0) {
						Element element = (Element) nList.item(0);
						status = text(element, "Status");
						message = text(element, "Message");
					} else
						noDetails = true;
				} catch (Exception e) {
					e.printStackTrace();
					// A parse failure or a missing tag is reported the same way as a reply without
					// BookingDetails.
					noDetails = true;
				}
			}
			return response;
		}

		@Override
		protected void onPostExecute(String response) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// The error flags are checked before the empty reply. Otherwise the server's message
			// is shown whatever the status. A status of "true", in any case, starts home without
			// finishing this screen. A null status never matches, because the literal is on the
			// left.
			if (ApiClient.hasError || noDetails) {
				Toast.makeText(context, R.string.unexpected_string, Toast.LENGTH_SHORT).show();
			} else if (response == null || response.isEmpty()) {
				Toast.makeText(context, R.string.connection_error_message, Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				if ("true".equalsIgnoreCase(status)) {
					startActivity(new Intent(context, home.class));
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e) {
		// Back finishes this screen before starting home, so it is not left under home on the
		// stack.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(context, home.class);
			finish();
			startActivity(intent);
		}
		return false;
	}
}
