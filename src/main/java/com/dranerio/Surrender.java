/*
 * Runs the surrender-connection screen: a three-question form (two yes/no pairs and a four-way
 * reason), a side drawer whose rows open other screens, and an affidavit link download. onCreate
 * restores the session from "MyPref" into LoginActivity's static fields and, when connected,
 * starts FetchTask, which loads the current request when surrenderMode is "no" or posts the
 * answers when it is "yes". The worker methods only fill fields. showSurrenderStatus and
 * showSaveResult then post through handler to change views on the main thread, so handler must
 * exist before any FetchTask runs.
 */
package com.dranerio;

import net.simonvt.menudrawer.MenuDrawer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import com.dranerio.helper.AppState;
import com.dranerio.helper.LoginLauncher;
import com.dranerio.network.ApiClient;
import com.dranerio.network.NetworkChecker;

public class Surrender extends Activity {
	/**
	 * Disabled by FetchTask.onPreExecute and enabled again by both result methods, so the form
	 * cannot be sent twice while a request is running.
	 */
	Button submitButton;
	NetworkChecker networkChecker;
	private FetchTask fetchTask;
	/**
	 * Bound to the main looper and created again before each FetchTask starts; the result methods
	 * post their UI work through it from the worker thread.
	 */
	private Handler handler;
	SharedPreferences prefs;
	String userId = "", consumerConnection = "", distributorId = "";
	/**
	 * Filled by fetchSurrenderInfo from the reply and read later by showSurrenderStatus. An empty
	 * status matches no case there, so the form stays hidden.
	 */
	String status = "", consumerNumber = "", dealerName = "", answerQ1 = "", answerQ2 = "", answerQ3 = "", message = "";
	/**
	 * Set by fetchSurrenderInfo and saveSurrender on any exception other than
	 * UnknownHostException, and cleared only in FetchTask.onPreExecute, so each run starts without
	 * the previous run's error.
	 */
	Boolean hasError = false;
	/**
	 * debug gates every Log call in this class. noInfo becomes true when a fetched reply has no
	 * UserSurrenderInfo element, and nothing in this class sets it back to false.
	 */
	boolean debug = false, noInfo = false;
	TextView headingLabel, headingLabel2;

	RadioButton noRadio1, yesRadio1;
	RadioButton noRadio2, yesRadio2;
	RadioButton optionRadio1, optionRadio2, optionRadio3, optionRadio4;
	private ProgressDialog progressDialog;
	/**
	 * Only reasonAnswer has a starting value, "1"; subscriptAnswer and possessAnswer stay null
	 * until saveSurrender finds a checked button for their question.
	 */
	String subscriptAnswer, possessAnswer, reasonAnswer = "1".toString();
	Context context;
	/**
	 * Captured from noRadio1 in onCreate before the extra left padding is added.
	 * onConfigurationChanged rebuilds the padding of all eight buttons from these values, so
	 * repeated rotations do not add up.
	 */
	int defaultPaddingTop, defaultPaddingRight, defaultPaddingBottom, defaultPaddingLeft;
	/**
	 * Static, so it is shared by every instance of this screen. "no" makes FetchTask fetch and
	 * "yes" makes it save; onCreate resets it to "no" and the submit click sets "yes".
	 */
	static String surrenderMode = "no";
	/**
	 * A single dialog reused by showAffidavitDialog and showSurrenderDialog. Each call replaces
	 * its content view and the button listeners before showing it.
	 */
	Dialog dialog;
	/**
	 * Written by DownloadLinkTask from the two halves of the link reply; only downloadUrl is
	 * opened.
	 */
	String downloadUrl = "", alternateUrl = "";
	RelativeLayout homeLayout, bookInnerLayout, dbcInnerLayout, surrenderInnerLayout, preferInnerLayout,

	mechanicInnerLayout, profileInnerLayout, changeDistributorInnerLayout, logoutLayout;
	private MenuDrawer drawer;
	ImageView bookArrow, dbcArrow, surrenderArrow, mechanicArrow, preferArrow, profileArrow, changeArrow;
	LinearLayout surrenderFirstLayout;
	BroadcastReceiver downloadReceiver;
	long downloadId;
	DownloadManager downloadManager;

	public Surrender() {
		downloadUrl = "";
		alternateUrl = "";
		// Built in the constructor so it already exists when onCreate registers it for
		// ACTION_DOWNLOAD_COMPLETE. onKeyDown unregisters it when the back key is pressed.
		downloadReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// The id extra defaults to 0 when it is missing. Only a broadcast whose id equals
				// downloadId is looked up; every other completed download is ignored.
				long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
				if (id == downloadId) {
					DownloadManager.Query query = new DownloadManager.Query();
					query.setFilterById(downloadId);
					Cursor c = downloadManager.query(query);
					// When the query returns no row nothing is shown. A status other than
					// successful or failed, such as pending or paused, also falls through the
					// switch silently.
					if (c.moveToFirst()) {
						int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
						int status = c.getInt(columnIndex);
						int columnReason = c.getColumnIndex(DownloadManager.COLUMN_REASON);
						int reason = c.getInt(columnReason);
						switch (status) {
							case DownloadManager.STATUS_SUCCESSFUL:

								Toast.makeText(Surrender.this, "Download successful", Toast.LENGTH_SHORT).show();
								break;
							case DownloadManager.STATUS_FAILED:
								Toast.makeText(Surrender.this, "Download falied", Toast.LENGTH_SHORT).show();
								break;
						}
					}
				}
			};

		};
	}

	/**
	 * Each navigation listener from here on starts another screen of the app. onCreate attaches
	 * them to the rows of the side drawer.
	 */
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

	/**
	 * Starts the same PTD screen as ptdListener, but adds the int extra "mode" = 1, which
	 * ptdListener does not pass.
	 */
	View.OnClickListener prefTdListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, PTD.class);
			intent.putExtra("mode", 1);
			startActivity(intent);
		}
	};
	View.OnClickListener cancelDbcListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, CancelDBCRequest.class);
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
	/**
	 * Starts a fresh copy of this activity on top of the current one, so onCreate runs again:
	 * surrenderMode is reset to "no" and a new fetch starts.
	 */
	View.OnClickListener surrenderListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, Surrender.class);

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
	View.OnClickListener cancelChangeDistributorListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, CancelChangeDistributor.class);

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
	View.OnClickListener changeUsernameListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, ChangeUsername.class);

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
	View.OnClickListener cancelHotplateListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, CancelHotplateRequest.class);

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
	 * The static home.serviceType is set before LpgRefill starts, so that screen can tell a
	 * hotplate request ("hotplate") from a refill booking ("lpg", set by lpgBookListener).
	 */
	View.OnClickListener lpgHotplateListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			home.serviceType = "hotplate";
			Intent intent = new Intent(context, LpgRefill.class);

			startActivity(intent);

		}
	};
	View.OnClickListener cancelBookingListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, CancelBooking.class);

			startActivity(intent);

		}
	};
	View.OnClickListener hotplateHistoryListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, HotplateHistory.class);

			startActivity(intent);

		}
	};
	View.OnClickListener homeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, home.class);

			startActivity(intent);

		}
	};
	View.OnClickListener lpgBookListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			home.serviceType = "lpg";
			if (debug)
				Log.i("in", "new book listner");
			Intent intent = new Intent(context, LpgRefill.class);

			startActivity(intent);

		}
	};

	View.OnClickListener refillHistoryListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, RefillHistory.class);

			startActivity(intent);

		}
	};

	/**
	 * Each toggle listener flips one drawer section between GONE and VISIBLE and swaps its arrow.
	 * Because the test is against GONE, a section that is INVISIBLE counts as open and gets
	 * hidden.
	 */
	View.OnClickListener bookToggleListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (bookInnerLayout.getVisibility() == View.GONE) {
				bookInnerLayout.setVisibility(View.VISIBLE);

				bookArrow.setBackgroundResource(R.drawable.arrowup);
			} else {
				bookInnerLayout.setVisibility(View.GONE);
				bookArrow.setBackgroundResource(R.drawable.arrowdown);
			}
		}
	};
	View.OnClickListener profileToggleListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (profileInnerLayout.getVisibility() == View.GONE) {
				profileInnerLayout.setVisibility(View.VISIBLE);
				profileArrow.setBackgroundResource(R.drawable.arrowup);
			} else {
				profileInnerLayout.setVisibility(View.GONE);
				profileArrow.setBackgroundResource(R.drawable.arrowdown);
			}
		}
	};
	View.OnClickListener changeToggleListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (changeDistributorInnerLayout.getVisibility() == View.GONE) {
				changeDistributorInnerLayout.setVisibility(View.VISIBLE);
				changeArrow.setBackgroundResource(R.drawable.arrowup);
			} else {
				changeDistributorInnerLayout.setVisibility(View.GONE);
				changeArrow.setBackgroundResource(R.drawable.arrowdown);
			}
		}
	};
	View.OnClickListener dbcToggleListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (dbcInnerLayout.getVisibility() == View.GONE) {
				dbcInnerLayout.setVisibility(View.VISIBLE);
				dbcArrow.setBackgroundResource(R.drawable.arrowup);
			} else {
				dbcInnerLayout.setVisibility(View.GONE);
				dbcArrow.setBackgroundResource(R.drawable.arrowdown);
			}
		}
	};
	View.OnClickListener surrenderToggleListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (surrenderInnerLayout.getVisibility() == View.GONE) {
				surrenderInnerLayout.setVisibility(View.VISIBLE);
				surrenderArrow.setBackgroundResource(R.drawable.arrowup);
			} else {
				surrenderInnerLayout.setVisibility(View.GONE);
				surrenderArrow.setBackgroundResource(R.drawable.arrowdown);
			}
		}
	};
	View.OnClickListener preferToggleListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (preferInnerLayout.getVisibility() == View.GONE) {
				preferInnerLayout.setVisibility(View.VISIBLE);
				preferArrow.setBackgroundResource(R.drawable.arrowup);
			} else {
				preferInnerLayout.setVisibility(View.GONE);
				preferArrow.setBackgroundResource(R.drawable.arrowdown);
			}
		}
	};

	View.OnClickListener mechanicToggleListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mechanicInnerLayout.getVisibility() == View.GONE) {
				mechanicInnerLayout.setVisibility(View.VISIBLE);
				mechanicArrow.setBackgroundResource(R.drawable.arrowup);
			} else {
				mechanicInnerLayout.setVisibility(View.GONE);
				mechanicArrow.setBackgroundResource(R.drawable.arrowdown);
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
	 * Logs out by blanking the profile fields held in LoginActivity's statics and writing null for
	 * each stored key. On Android, putString with null removes that key, so onCreate's getString
	 * calls fall back to "" afterwards.
	 */
	View.OnClickListener logoutListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SharedPreferences sp = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
			SharedPreferences.Editor Ed = sp.edit();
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

			Ed.putBoolean("logout", true);
			Ed.putString("consumer_name", null);
			Ed.putString("consumer_no", null);
			Ed.putString("consumer_add", null);
			Ed.putString("consumer_email", null);
			Ed.putString("consumer_contact", null);
			Ed.putString("consumer_phone1", null);
			Ed.putString("consumer_phone2", null);
			Ed.putString("dist_name", null);
			Ed.putString("dist_add", null);
			Ed.putString("dist_email", null);
			Ed.putString("dist_contact", null);
			Ed.putString("dist_city", null);
			Ed.putBoolean("logout", true);
			Ed.putString("userid", null);

			Ed.putString("androidid", null);

			Ed.putString("hashkey", null);

			// commit writes synchronously, so the cleared values are stored before the login
			// screen starts. FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing
			// LoginActivity in the task, and finish closes this screen.
			Ed.commit();
			Intent i = new Intent(context, LoginActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);

			finish();
		}
	};
	View.OnClickListener drawerListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			drawer.toggleMenu();

		}
	};

	/**
	 * Joins the lines without separators, so "a\nb" becomes "ab". That keeps tag-to-tag XML
	 * parseable, but newlines inside element text are lost. An empty stream returns "". The stream
	 * is closed here.
	 */
	public String readStream(InputStream is) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		while ((line = reader.readLine()) != null) {
			sb.append(line);
		}
		is.close();

		return sb.toString();
	}

	/**
	 * Opened when the first question's "no" button is clicked. Download closes the dialog and
	 * starts DownloadLinkTask only if some network looks usable; Cancel just closes the dialog.
	 */
	public void showAffidavitDialog() {

		dialog.setContentView(R.layout.custom_dialog);
		TextView tv = (android.widget.TextView) dialog.findViewById(R.id.dialog_title);
		RelativeLayout rl = (RelativeLayout) dialog.findViewById(R.id.custom_dialog_first_rl);
		TextView dialogMessage = (TextView) dialog.findViewById(R.id.dialog_text_view);
		dialogMessage.setText(R.string.affidavit_string);

		// Alpha 220 out of 255 leaves the dialog's background slightly see-through.
		rl.getBackground().setAlpha(220);
		Button okButton = (Button) dialog.findViewById(R.id.dialoge_positive_button);
		Button cancelButton = (Button) dialog.findViewById(R.id.dialoge_negative_button);
		okButton.setText("Download");
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo ni_wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				NetworkInfo ni_mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

				NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
				boolean isavailable = activeNetwork != null && activeNetwork.isAvailable() && activeNetwork.isConnected();

				// All four conditions must hold before the offline toast is shown. A Wi-Fi radio
				// that reports available, even while not connected, is enough to go on to the
				// request.
				if (!ni_wifi.isAvailable() && !isavailable && !ni_mobile.isAvailable() && !ni_mobile.isConnected()) {

					Toast.makeText(Surrender.this, R.string.connection_error_message, Toast.LENGTH_SHORT).show();

				} else {
					new DownloadLinkTask().execute();
				}
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Reached from the submit click after all three questions are answered, so surrenderMode is
	 * already "yes" and the FetchTask started by OK takes the save branch.
	 */
	public void showSurrenderDialog() {

		dialog.setContentView(R.layout.custom_dialog);
		TextView tv = (android.widget.TextView) dialog.findViewById(R.id.dialog_title);
		RelativeLayout rl = (RelativeLayout) dialog.findViewById(R.id.custom_dialog_first_rl);
		TextView dialogMessage = (TextView) dialog.findViewById(R.id.dialog_text_view);
		dialogMessage.setText(R.string.surrender_connection_string);

		rl.getBackground().setAlpha(220);
		Button okButton = (Button) dialog.findViewById(R.id.dialoge_positive_button);
		Button cancelButton = (Button) dialog.findViewById(R.id.dialoge_negative_button);
		okButton.setText("OK");
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo ni_wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				NetworkInfo ni_mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

				NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
				boolean isavailable = activeNetwork != null && activeNetwork.isAvailable() && activeNetwork.isConnected();

				if (!ni_wifi.isAvailable() && !isavailable && !ni_mobile.isAvailable() && !ni_mobile.isConnected()) {

					Toast.makeText(Surrender.this, "Failed to connect to internet. Check internet connection!", Toast.LENGTH_SHORT).show();

				} else {
					// A new main-looper handler is created before the task, because showSaveResult
					// posts through it when the save finishes.
					handler = new Handler(Looper.getMainLooper());
					fetchTask = new FetchTask(Surrender.this);
					fetchTask.execute();
				}
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Loads the current surrender request and stores its fields both here and in AppState. It
	 * always returns true; failures are reported through hasError, noInfo and LoginActivity.lastReply,
	 * which showSurrenderStatus reads. When the "showSurrender" URL is missing or empty, no
	 * request is made and lastReply stays null, which shows as a connection error.
	 */
	public boolean fetchSurrenderInfo() {
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpContext localContext = new BasicHttpContext();
			String showSurrenderApi = prefs.getString("showSurrender", null);
			if (showSurrenderApi != null && showSurrenderApi.length() > 0) {

				if (debug) {
					Log.i("calling", "url" + showSurrenderApi);
				}
				HttpPost httpPost = new HttpPost(showSurrenderApi);
				// Every request in this class carries the stored "userid" as the token header and
				// the device's ANDROID_ID as deviceID.
				String token = prefs.getString("userid", "");
				httpPost.addHeader("token", token);

				String androidId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
				httpPost.addHeader("deviceID", androidId);

				// The multipart body carries hashKey, restored from preferences in onCreate, and
				// the access_token read from ApiClient's static encodedApiKey.
				MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				InputStream inputstream;
				if (debug)
					Log.i("sending", "userid" + LoginActivity.userId);
				reqEntity.addPart("hashKey", new StringBody(LoginActivity.hashKey));
				ApiClient apiClient = new ApiClient(this);
				reqEntity.addPart("access_token", new StringBody(ApiClient.encodedApiKey));
				httpPost.setEntity(reqEntity);
				HttpResponse response = httpclient.execute(httpPost, localContext);

				if (response != null) {
					inputstream = response.getEntity().getContent();
					// A 401 leaves lastReply unset and instead asks, on the main thread, for a new
					// login.
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
						handler = new Handler(Looper.getMainLooper());
						handler.post(new Runnable() {
							public void run() {
								new AlertDialog.Builder(Surrender.this, R.style.AppTheme_Dialog).setIcon(R.drawable.app_logo).setTitle("Invalid Access").setMessage("Invalid access! Please login again").setPositiveButton("Yes", new AlertDialog.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										LoginLauncher.openLoginScreen(Surrender.this, "Invalid access! Please login again");

									}
								}).show();
							}
						});
					} else
						if (inputstream != null) {

							// Stored in LoginActivity's static lastReply, not a field of this
							// class; showSurrenderStatus reads it from there to tell an empty
							// reply from a parsed one.
							LoginActivity.lastReply = readStream(inputstream);
							if (LoginActivity.lastReply != null && LoginActivity.lastReply.length() > 0) {
								DocumentBuilderFactory docBuilderfactory = DocumentBuilderFactory.newInstance();
								DocumentBuilder docbuilder = docBuilderfactory.newDocumentBuilder();
								Document doc = null;
								InputSource is = new InputSource();
								is.setCharacterStream(new StringReader(LoginActivity.lastReply));
								doc = docbuilder.parse(is);
								// normalize merges adjacent text nodes, so the first child of each
								// element read below holds its whole text.
								doc.getDocumentElement().normalize();
								NodeList nodeList = doc.getElementsByTagName("UserSurrenderInfo");
								if (nodeList != null && nodeList.getLength() > 0) {

									// All fields are overwritten on each pass, so when the reply
									// holds several UserSurrenderInfo elements the values of the
									// last one are the ones shown.
									for (int s = 0; s < nodeList.getLength(); s++) {
										Element fstElmnt = (Element) nodeList.item(s);

										// Status is required: without it item(0) is null, the
										// getChildNodes call throws, and the outer catch sets
										// hasError.
										NodeList statusElementList = fstElmnt.getElementsByTagName("Status");
										Element statusElement = (Element) statusElementList.item(0);
										NodeList textNList = statusElement.getChildNodes();
										status = ApiClient.nodeText(textNList.item(0));
										AppState.surrenderStatus = status;
										if (debug) {
											Log.i("status", "getted is" + status);
										}
										// "True" or "Cancelled" means a new request can be made,
										// so only the consumer number and dealer name are read,
										// both for the heading.
										if (status.equalsIgnoreCase("True") || status.equalsIgnoreCase("Cancelled")) {
											NodeList consumerNumberList = fstElmnt.getElementsByTagName("ConsumerNumber");
											Element consumerNumberElement = (Element) consumerNumberList.item(0);
											textNList = consumerNumberElement.getChildNodes();
											consumerNumber = ApiClient.nodeText(textNList.item(0));
											AppState.surrenderConsumerNumber = consumerNumber;

											NodeList dealerNameList = fstElmnt.getElementsByTagName("DealerName");
											Element dealerNameElement = (Element) dealerNameList.item(0);
											textNList = dealerNameElement.getChildNodes();
											dealerName = ApiClient.nodeText(textNList.item(0));
											AppState.surrenderDealerName = dealerName;

										}

										// "Submitted" or "Accepted" means a request exists, so its
										// saved answers and message are read for the read-only
										// view. A missing answer element sets hasError through the
										// catch below.
										if (status.equalsIgnoreCase("Submitted") || status.equalsIgnoreCase("Accepted")) {

											try {
												NodeList answerQ1List = fstElmnt.getElementsByTagName("answerQ1");
												Element answerQ1Element = (Element) answerQ1List.item(0);
												textNList = answerQ1Element.getChildNodes();
												answerQ1 = ApiClient.nodeText(textNList.item(0));
												if (debug) {
													Log.i("ans", "1" + answerQ1);
												}
												AppState.surrenderAnswerQ1 = answerQ1;
												NodeList answerQ2List = fstElmnt.getElementsByTagName("answerQ2");
												Element answerQ2Element = (Element) answerQ2List.item(0);
												textNList = answerQ2Element.getChildNodes();
												answerQ2 = ApiClient.nodeText(textNList.item(0));
												AppState.surrenderAnswerQ2 = answerQ2;
												if (debug) {
													Log.i("ans", "2" + answerQ2);
												}

												NodeList answerQ3List = fstElmnt.getElementsByTagName("answerQ3");
												Element answerQ3Element = (Element) answerQ3List.item(0);
												textNList = answerQ3Element.getChildNodes();
												answerQ3 = ApiClient.nodeText(textNList.item(0));
												AppState.surrenderAnswerQ3 = answerQ3;
												if (debug) {
													Log.i("ans", "3" + answerQ3);
												}
												// The message has its own try, so when only the
												// message is missing, the three answers read above
												// are kept, although hasError is still set.
												try {
													NodeList messageList = fstElmnt.getElementsByTagName("message");
													Element messageElement = (Element) messageList.item(0);
													textNList = messageElement.getChildNodes();

													message = ApiClient.nodeText(textNList.item(0));
													if (debug) {
														Log.i("surrender", "message" + message);
													}
													AppState.surrenderMessage = message;

												} catch (Exception e) {
													if (debug) {
														Log.i("in", "innersert exo");
													}
													if (!(e instanceof UnknownHostException)) {
														hasError = true;
													}
												}

											} catch (Exception e) {
												if (debug) {
													Log.i("in", "inner exp" + e.getMessage());
												}
												if (!(e instanceof UnknownHostException)) {
													hasError = true;
												}
											}
										}
									}
								} else {
									// A reply with no UserSurrenderInfo element produces the
									// maintenance toast in showSurrenderStatus.
									noInfo = true;
								}
							}
						} else {
							if (debug) {
								Log.i("in", "else");
							}
						}
				}
			}
		} catch (Exception e) {
			System.out.println("XML Pasing Excpetion = " + e.getMessage());
			// UnknownHostException leaves hasError false. With lastReply still null, the user then
			// sees the connection message instead of the generic error.
			if (!(e instanceof UnknownHostException)) {
				hasError = true;
			}
		}
		return true;
	}

	/**
	 * Runs on the main thread through handler, and submit is re-enabled first in every case. The
	 * checks run in order: hasError gives the generic error, an empty lastReply the connection
	 * message, and noInfo the maintenance message. Otherwise the status picks between an editable
	 * form and a read-only one.
	 */
	public void showSurrenderStatus() {

		handler.post(new Runnable() {
			public void run() {
				try {
					submitButton.setEnabled(true);
					if (hasError) {
						Toast.makeText(context, R.string.unexpected_string, Toast.LENGTH_SHORT).show();
					} else if (LoginActivity.lastReply != null && !LoginActivity.lastReply.isEmpty()) {
						if (!noInfo) {

							// Case-insensitive: "TRUE" or "cancelled" match as well. The heading
							// text comes from a string resource whose "@consumernumber" and
							// "@consumernamer" markers are replaced, and submit is shown.
							if (status.equalsIgnoreCase("True")

									|| status.equalsIgnoreCase("Cancelled")) {

								surrenderFirstLayout.setVisibility(View.VISIBLE);
								String headerString = getString(R.string.heading2);
								headerString = headerString.replace("@consumernumber", consumerNumber);

								headerString = headerString.replace("@consumernamer", dealerName);

								headingLabel.setText(headerString);
								submitButton.setVisibility(View.VISIBLE);

							} else if (status.equalsIgnoreCase("Submitted") || status.equalsIgnoreCase("Accepted")) {
								surrenderFirstLayout.setVisibility(View.VISIBLE);
								headingLabel.setText(message);
								submitButton.setVisibility(View.INVISIBLE);
								if (answerQ1.equalsIgnoreCase("0")) {
									noRadio1.setChecked(true);

								} else if (answerQ1.equalsIgnoreCase("1")) {
									yesRadio1.setChecked(true);

								}

								if (answerQ2.equalsIgnoreCase("0")) {
									noRadio2.setChecked(true);

								} else if (answerQ2.equalsIgnoreCase("1")) {
									yesRadio2.setChecked(true);

								}

								if (answerQ3.equalsIgnoreCase("1")) {
									optionRadio1.setChecked(true);

								} else if (answerQ3.equalsIgnoreCase("2")) {
									optionRadio2.setChecked(true);

								} else if (answerQ3.equalsIgnoreCase("3")) {
									optionRadio3.setChecked(true);

								} else if (answerQ3.equalsIgnoreCase("4")) {
									optionRadio4.setChecked(true);

								}


								noRadio1.setEnabled(false);

								yesRadio1.setEnabled(false);

								noRadio2.setEnabled(false);

								yesRadio2.setEnabled(false);

								optionRadio1.setEnabled(false);

								optionRadio2.setEnabled(false);

								optionRadio3.setEnabled(false);

								optionRadio4.setEnabled(false);

							}

						} else {


							Toast.makeText(context, R.string.maintaince_message, Toast.LENGTH_SHORT).show();
						}
					} else {

						Toast.makeText(context, R.string.connection_error_message, Toast.LENGTH_SHORT).show();

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

	}

	public boolean saveSurrender() {

		// Turns the checked buttons into the codes the server uses: "0" or "1" for the two yes/no
		// questions and "1" to "4" for the reason. A question with nothing checked keeps its
		// previous value.
		if (noRadio1.isChecked()) {
			subscriptAnswer = "0";
		} else if (yesRadio1.isChecked()) {
			subscriptAnswer = "1";
		}
		if (noRadio2.isChecked()) {
			possessAnswer = "0";
		} else if (yesRadio2.isChecked()) {
			possessAnswer = "1";
		}

		if (optionRadio1.isChecked()) {
			reasonAnswer = "1";
		} else if (optionRadio2.isChecked()) {
			reasonAnswer = "2";
		} else if (optionRadio3.isChecked()) {
			reasonAnswer = "3";
		} else if (optionRadio4.isChecked()) {
			reasonAnswer = "4";
		}

		if (noRadio1.isChecked() || yesRadio1.isChecked() && noRadio2.isChecked() || yesRadio2.isChecked() && optionRadio1.isChecked() || optionRadio2.isChecked() || optionRadio3.isChecked() || optionRadio4.isChecked()) {
			try {
				HttpClient httpclient = new DefaultHttpClient();
				// The save URL comes from the "savesurrender" preference. When it is missing or
				// empty no request is sent and saveResponse keeps its earlier value, initially "",
				// which shows as a connection error.
				String showSurrenderApi = prefs.getString("savesurrender", null);
				if (showSurrenderApi != null && showSurrenderApi.length() > 0) {
					HttpPost httpPost = new HttpPost(showSurrenderApi);
					String token = prefs.getString("userid", "");
					httpPost.addHeader("token", token);
					String androidId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
					httpPost.addHeader("deviceID", androidId);

					// Sent form-encoded rather than multipart: hashKey, surrender_submit = "save",
					// the three answer codes and access_token.
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					InputStream inputstream;

					nameValuePairs.add(new BasicNameValuePair("hashKey", LoginActivity.hashKey));
					nameValuePairs.add(new BasicNameValuePair("surrender_submit", "save"));
					nameValuePairs.add(new BasicNameValuePair("subscript", subscriptAnswer));
					nameValuePairs.add(new BasicNameValuePair("possess", possessAnswer));
					nameValuePairs.add(new BasicNameValuePair("reason", reasonAnswer));

					ApiClient apiClient = new ApiClient(this);
					nameValuePairs.add(new BasicNameValuePair("access_token", ApiClient.encodedApiKey));
					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					HttpResponse response = httpclient.execute(httpPost);
					HttpEntity responseEntity = response.getEntity();
					if (responseEntity != null) {
						inputstream = responseEntity.getContent();
						// If reading fails, saveResponse keeps its earlier value, and the stream
						// is still closed on the next line.
						try {
							saveResponse = readStream(inputstream);
						} catch (Exception e) {
							e.printStackTrace();
						}
						inputstream.close();

					}

				}

			} catch (Exception e) {
				if (!(e instanceof UnknownHostException)) {
					hasError = true;
				}
			}
		}
		return true;
	}

	/**
	 * Raw body of the last save reply. showSaveResult treats an empty value as a connection
	 * failure.
	 */
	String saveResponse = "";

	/**
	 * Runs on the main thread through handler and re-enables submit first. hasError gives the
	 * generic error and an empty reply the connection message. Otherwise, if all three questions
	 * are still answered, the reply text decides between a confirmation and the maintenance
	 * message.
	 */
	public void showSaveResult() {

		handler.post(new Runnable() {
			public void run() {

				submitButton.setEnabled(true);
				if (hasError) {
					Toast.makeText(context, R.string.unexpected_string, Toast.LENGTH_SHORT).show();
				} else if (saveResponse != null && !saveResponse.isEmpty()) {
					if (debug) {
						Log.i("res", "is" + saveResponse);
					}

					if ((noRadio1.isChecked() || yesRadio1.isChecked()) && (noRadio2.isChecked() || yesRadio2.isChecked()) && (optionRadio1.isChecked() || optionRadio2.isChecked() || optionRadio3.isChecked() || optionRadio4.isChecked())) {


						// Plain text search, not XML parsing: the reply must contain exactly
						// "<Status>Submitted</Status>", so any other status, or whitespace inside
						// that element, gives the maintenance toast.
						if (saveResponse.indexOf("<Status>Submitted</Status>") >= 0) {

							// 9 is the length of "<message>", so begin points just past that tag.
							// For "<message>Done</message>" at index 0, begin is 9, end is 13, and
							// the substring is "Done".
							int begin = saveResponse.indexOf("<message>") + 9;
							int end = saveResponse.indexOf("</message>");
							final String messageText = saveResponse.substring(begin, end);
							AlertDialog alertDialog = new AlertDialog.Builder(Surrender.this).create();
							alertDialog.setTitle("");
							alertDialog.setMessage(messageText);
							// OK locks the form the same way the read-only status view does, then
							// opens the home screen on top.
							alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									headingLabel.setText(messageText);
									submitButton.setVisibility(View.INVISIBLE);
									noRadio1.setEnabled(false);

									yesRadio1.setEnabled(false);

									noRadio2.setEnabled(false);

									yesRadio2.setEnabled(false);

									optionRadio1.setEnabled(false);

									optionRadio2.setEnabled(false);

									optionRadio3.setEnabled(false);

									optionRadio4.setEnabled(false);
									Intent intent = new Intent(Surrender.this, home.class);
									startActivity(intent);
								}
							});
							alertDialog.show();

						} else {
							Toast.makeText(context, R.string.maintaince_message, Toast.LENGTH_SHORT).show();
						}
					}
				} else {


					Toast.makeText(context, R.string.connection_error_message, Toast.LENGTH_SHORT).show();

				}
			}
		});

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (debug) {
			Log.i("in", "change");
		}
		Configuration config = getResources().getConfiguration();
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			final float scale = getResources().getDisplayMetrics().density;
			// Converts 10 dp to pixels, rounded to nearest: density 1.5 gives (int) 15.5 = 15, and
			// density 2.75 gives (int) 28.0 = 28.
			int pixels = (int) (10 * scale + 0.5f);
			// Landscape adds the extra amount to the left, top and bottom padding. The portrait
			// branch below adds it only on the left, matching what onCreate applies.
			noRadio1.setPadding(defaultPaddingLeft + pixels, defaultPaddingTop + pixels, defaultPaddingRight, defaultPaddingBottom + pixels);
			yesRadio1.setPadding(defaultPaddingLeft + pixels, defaultPaddingTop + pixels, defaultPaddingRight, defaultPaddingBottom + pixels);
			noRadio2.setPadding(defaultPaddingLeft + pixels, defaultPaddingTop + pixels, defaultPaddingRight, defaultPaddingBottom + pixels);
			yesRadio2.setPadding(defaultPaddingLeft + pixels, defaultPaddingTop + pixels, defaultPaddingRight, defaultPaddingBottom + pixels);
			optionRadio1.setPadding(defaultPaddingLeft + pixels, defaultPaddingTop + pixels, defaultPaddingRight, defaultPaddingBottom + pixels);
			optionRadio2.setPadding(defaultPaddingLeft + pixels, defaultPaddingTop + pixels, defaultPaddingRight, defaultPaddingBottom + pixels);
			optionRadio4.setPadding(defaultPaddingLeft + pixels, defaultPaddingTop + pixels, defaultPaddingRight, defaultPaddingBottom + pixels);
			optionRadio3.setPadding(defaultPaddingLeft + pixels, defaultPaddingTop + pixels, defaultPaddingRight, defaultPaddingBottom + pixels);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			final float scale = getResources().getDisplayMetrics().density;
			int pixels = (int) (10 * scale + 0.5f);
			noRadio1.setPadding(defaultPaddingLeft + pixels, defaultPaddingTop, defaultPaddingRight, defaultPaddingBottom);
			yesRadio1.setPadding(defaultPaddingLeft + pixels, defaultPaddingTop, defaultPaddingRight, defaultPaddingBottom);
			noRadio2.setPadding(defaultPaddingLeft + pixels, defaultPaddingTop, defaultPaddingRight, defaultPaddingBottom);
			yesRadio2.setPadding(defaultPaddingLeft + pixels, defaultPaddingTop, defaultPaddingRight, defaultPaddingBottom);
			optionRadio1.setPadding(defaultPaddingLeft + pixels, defaultPaddingTop, defaultPaddingRight, defaultPaddingBottom);
			optionRadio2.setPadding(defaultPaddingLeft + pixels, defaultPaddingTop, defaultPaddingRight, defaultPaddingBottom);
			optionRadio4.setPadding(defaultPaddingLeft + pixels, defaultPaddingTop, defaultPaddingRight, defaultPaddingBottom);
			optionRadio3.setPadding(defaultPaddingLeft + pixels, defaultPaddingTop, defaultPaddingRight, defaultPaddingBottom);
		}
	}

	@Override
	@SuppressLint("WrongViewCast") public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before any content view is set. The custom title
		// layout is then installed by setFeatureInt once the content exists.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.surrender);

		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_bar);

		// MenuDrawer is attached first, then given the surrender layout as content and the side
		// navigation as menu; every findViewById below runs after that.
		drawer = MenuDrawer.attach(this);
		drawer.setContentView(R.layout.surrender);
		drawer.setMenuView(R.layout.side_navigation);
		context = this;
		dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);

		headingLabel = (TextView) findViewById(R.id.headinglable);
		headingLabel2 = (TextView) findViewById(R.id.headinglable1);
		submitButton = (Button) findViewById(R.id.submit);

		noRadio1 = (RadioButton) findViewById(R.id.no1);
		// Checking "no" on the first question opens the affidavit dialog at once; the other
		// buttons have no click listeners.
		noRadio1.setOnClickListener(new View.OnClickListener() {

			@Override

			public void onClick(View v) {

				RadioButton radioButton = (RadioButton) v;

				if (radioButton.isChecked()) {
					showAffidavitDialog();
				}


			}

		});
		yesRadio1 = (RadioButton) findViewById(R.id.yes1);
		noRadio2 = (RadioButton) findViewById(R.id.no2);
		yesRadio2 = (RadioButton) findViewById(R.id.yes2);
		optionRadio1 = (RadioButton) findViewById(R.id.opt1);
		optionRadio2 = (RadioButton) findViewById(R.id.opt2);
		optionRadio3 = (RadioButton) findViewById(R.id.opt3);
		optionRadio4 = (RadioButton) findViewById(R.id.opt4);

		// The mode is static and a previous submit may have left it at "yes", so it is reset to
		// make the first FetchTask of this screen a fetch.
		surrenderMode = "no";
		ImageView drawerButton = (ImageView) findViewById(R.id.drawer_button);
		drawerButton.setOnClickListener(drawerListener);

		bookInnerLayout = (RelativeLayout) findViewById(R.id.book_inner_layout);
		RelativeLayout bookLayout = (RelativeLayout) findViewById(R.id.book_cyclinder_rl);
		bookLayout.setOnClickListener(bookToggleListener);

		RelativeLayout bookInnerLayout1 = (RelativeLayout) findViewById(R.id.book_inner_first_rl);
		RelativeLayout changeLayout = (RelativeLayout) findViewById(R.id.change_distributor_rl);
		changeLayout.setOnClickListener(changeToggleListener);

		changeDistributorInnerLayout = (RelativeLayout) findViewById(R.id.change_distributor_inner_layout);
		RelativeLayout dbcLayout = (RelativeLayout) findViewById(R.id.dbc_rl);
		dbcLayout.setOnClickListener(dbcToggleListener);

		dbcInnerLayout = (RelativeLayout) findViewById(R.id.dbc_inner_layout);
		RelativeLayout surrenderLayout = (RelativeLayout) findViewById(R.id.surrender_rl);
		surrenderLayout.setOnClickListener(surrenderToggleListener);

		surrenderInnerLayout = (RelativeLayout) findViewById(R.id.surrender_inner_layout);
		RelativeLayout preferLayout = (RelativeLayout) findViewById(R.id.prefer_rl);
		preferLayout.setOnClickListener(preferToggleListener);

		preferInnerLayout = (RelativeLayout) findViewById(R.id.prefer_inner_layout);
		RelativeLayout mechanicLayout = (RelativeLayout) findViewById(R.id.mechanic_rl);
		mechanicLayout.setOnClickListener(mechanicToggleListener);

		mechanicInnerLayout = (RelativeLayout) findViewById(R.id.mechanic_inner_layout);
		surrenderFirstLayout = (LinearLayout) findViewById(R.id.surrender_first_linear_layout);
		// The form stays hidden until showSurrenderStatus finds a status it knows.
		surrenderFirstLayout.setVisibility(View.GONE);

		IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		// Registered here for the lifetime of the screen; the matching unregisterReceiver call is
		// in onKeyDown.
		registerReceiver(downloadReceiver, intentFilter);

		RelativeLayout profileLayout = (RelativeLayout) findViewById(R.id.profile_rl);
		profileLayout.setOnClickListener(profileToggleListener);
		profileInnerLayout = (RelativeLayout) findViewById(R.id.profile_inner_layout);
		logoutLayout = (RelativeLayout) findViewById(R.id.logout_rl);
		logoutLayout.setOnClickListener(logoutListener);

		bookArrow = (ImageView) findViewById(R.id.down_arrow_book);
		changeArrow = (ImageView) findViewById(R.id.down_arrow_change);
		dbcArrow = (ImageView) findViewById(R.id.down_arrow_dbc);
		mechanicArrow = (ImageView) findViewById(R.id.down_arrow_mech);
		preferArrow = (ImageView) findViewById(R.id.down_arrow_prefer);
		profileArrow = (ImageView) findViewById(R.id.down_arrow_profile);
		surrenderArrow = (ImageView) findViewById(R.id.down_arrow_surender);

		homeLayout = (RelativeLayout) findViewById(R.id.home_rl);
		homeLayout.setOnClickListener(homeListener);

		// showSurrenderStatus treats a null or empty lastReply as a failed connection, and
		// fetchSurrenderInfo writes the response body into this same static field. Clearing it
		// here stops a body left over from an earlier screen being shown as this screen's result.
		LoginActivity.lastReply = null;

		// Highlights this screen's own row in the drawer: hover background, hover icon and white
		// text.
		surrenderLayout.setBackgroundResource(R.color.blue_hover);
		ImageView surerenderIcon = (ImageView) findViewById(R.id.surrender_icon);
		surerenderIcon.setBackgroundResource(R.drawable.surrender_connection_hov);
		TextView surrenderTextView = (TextView) findViewById(R.id.surrender_tv);
		surrenderTextView.setTextColor(Color.WHITE);
		bookInnerLayout1.setOnClickListener(lpgBookListener);

		RelativeLayout bookInnerLayout2 = (RelativeLayout) findViewById(R.id.book_inner_second_rl);
		bookInnerLayout2.setOnClickListener(refillHistoryListener);

		RelativeLayout bookInnerLayout3 = (RelativeLayout) findViewById(R.id.book_inner_third_rl);
		bookInnerLayout3.setOnClickListener(cancelBookingListener);

		RelativeLayout dbcInnerLayout1 = (RelativeLayout) findViewById(R.id.dbc_inner_first_rl);
		dbcInnerLayout1.setOnClickListener(dbcBookingListener);

		RelativeLayout surrenderInnerLayout1 = (RelativeLayout) findViewById(R.id.surrender_inner_first_rl);
		surrenderInnerLayout1.setOnClickListener(surrenderListener);

		RelativeLayout mechanicInnerLayout1 = (RelativeLayout) findViewById(R.id.mechanic_inner_first_rl);
		mechanicInnerLayout1.setOnClickListener(lpgHotplateListener);

		RelativeLayout mechanicInnerLayout2 = (RelativeLayout) findViewById(R.id.mechanic_inner_second_rl);
		mechanicInnerLayout2.setOnClickListener(hotplateHistoryListener);

		RelativeLayout profileInnerLayout1 = (RelativeLayout) findViewById(R.id.profile_inner_first_rl);
		profileInnerLayout1.setOnClickListener(profileListener);

		RelativeLayout surrenderInnerLayout2 = (RelativeLayout) findViewById(R.id.surrender_inner_second_rl);
		surrenderInnerLayout2.setOnClickListener(cancelSurrenderListener);

		RelativeLayout mechanicInnerLayout3 = (RelativeLayout) findViewById(R.id.mechanic_inner_third_rl);
		mechanicInnerLayout3.setOnClickListener(cancelHotplateListener);

		RelativeLayout profileInnerLayout2 = (RelativeLayout) findViewById(R.id.profile_inner_second_rl);
		profileInnerLayout2.setOnClickListener(changeUsernameListener);

		RelativeLayout profileInnerLayout3 = (RelativeLayout) findViewById(R.id.profile_inner_third_rl);
		profileInnerLayout3.setOnClickListener(changePasswordListener);

		RelativeLayout changeInnerButton1 = (RelativeLayout) findViewById(R.id.change_distributor_inner_first_rl);
		changeInnerButton1.setOnClickListener(changeDistributorListener);

		RelativeLayout changeInnerButton2 = (RelativeLayout) findViewById(R.id.change_distributor_inner_second_rl);
		changeInnerButton2.setOnClickListener(cancelChangeDistributorListener);

		RelativeLayout preferInnerButton1 = (RelativeLayout) findViewById(R.id.prefer_inner_first_rl);
		preferInnerButton1.setOnClickListener(ptdListener);

		RelativeLayout preferInnerButton2 = (RelativeLayout) findViewById(R.id.prefer_inner_second_rl);
		preferInnerButton2.setOnClickListener(ptdCancelListener);

		RelativeLayout contactButton = (RelativeLayout) findViewById(R.id.contact_rl);
		contactButton.setOnClickListener(contactListener);


		RelativeLayout dbcInnerButton2 = (RelativeLayout) findViewById(R.id.dbc_inner_second_rl);
		dbcInnerButton2.setOnClickListener(cancelDbcListener);

		RelativeLayout preferInnerButton3 = (RelativeLayout) findViewById(R.id.prefer_inner_third_rl);
		preferInnerButton3.setOnClickListener(prefTdListener);

		RelativeLayout bankSeed = (RelativeLayout) findViewById(R.id.bank_seed_rl);
		bankSeed.setOnClickListener(bankSeedListener);

		RelativeLayout aadharSeed = (RelativeLayout) findViewById(R.id.aadhar_seed_rl);
		aadharSeed.setOnClickListener(aadharSeedListener);


		TextView titleTextView = (TextView) findViewById(R.id.title_tv);
		titleTextView.setText("Surrender Connection");
		// Only noRadio1's padding is saved; onConfigurationChanged uses it for all eight buttons,
		// so they are expected to share the same default padding.
		defaultPaddingTop = noRadio1.getPaddingTop();
		defaultPaddingRight = noRadio1.getPaddingRight();
		defaultPaddingBottom = noRadio1.getPaddingBottom();
		defaultPaddingLeft = noRadio1.getPaddingLeft();
		// On API 16 and up each button gets 10 dp more left padding, using the same rounding as
		// onConfigurationChanged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			final float scale = getResources().getDisplayMetrics().density;
			int pixels = (int) (10 * scale + 0.5f);
			noRadio1.setPadding(noRadio1.getPaddingLeft() + pixels, noRadio1.getPaddingTop(), noRadio1.getPaddingRight(), noRadio1.getPaddingBottom());
			yesRadio1.setPadding(yesRadio1.getPaddingLeft() + pixels, yesRadio1.getPaddingTop(), yesRadio1.getPaddingRight(), yesRadio1.getPaddingBottom());
			noRadio2.setPadding(noRadio2.getPaddingLeft() + pixels, noRadio2.getPaddingTop(), noRadio2.getPaddingRight(), noRadio2.getPaddingBottom());
			yesRadio2.setPadding(yesRadio2.getPaddingLeft() + pixels, yesRadio2.getPaddingTop(), yesRadio2.getPaddingRight(), yesRadio2.getPaddingBottom());


			optionRadio1.setPadding(optionRadio1.getPaddingLeft() + pixels, optionRadio1.getPaddingTop(), optionRadio1.getPaddingRight(), optionRadio1.getPaddingBottom());
			optionRadio2.setPadding(optionRadio2.getPaddingLeft() + pixels, optionRadio2.getPaddingTop(), optionRadio2.getPaddingRight(), optionRadio2.getPaddingBottom());
			optionRadio4.setPadding(optionRadio4.getPaddingLeft() + pixels, optionRadio4.getPaddingTop(), optionRadio4.getPaddingRight(), optionRadio4.getPaddingBottom());
			optionRadio3.setPadding(optionRadio3.getPaddingLeft() + pixels, optionRadio3.getPaddingTop(), optionRadio3.getPaddingRight(), optionRadio3.getPaddingBottom());
		}

		networkChecker = new NetworkChecker(this);
		// Restores the session saved at login into LoginActivity's static fields; the requests in
		// this class read hashKey and userId from there and the token from preferences.
		prefs = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
		LoginActivity.consumerAddress = prefs.getString("consumer_add", "");
		LoginActivity.consumerContactType = prefs.getString("consumer_contact", "");
		LoginActivity.consumerEmail = prefs.getString("consumer_email", "");
		LoginActivity.consumerName = prefs.getString("consumer_name", "");
		LoginActivity.consumerNumber = prefs.getString("consumer_no", "");
		LoginActivity.consumerPhone1 = prefs.getString("consumer_phone1", "");
		LoginActivity.consumerPhone2 = prefs.getString("consumer_phone2", "");
		LoginActivity.distributorAddress = prefs.getString("dist_add", "");
		LoginActivity.distributorCity = prefs.getString("dist_name", "");
		LoginActivity.distributorContact = prefs.getString("dist_contact", "");
		LoginActivity.distributorEmail = prefs.getString("dist_email", "");
		LoginActivity.distributorName = prefs.getString("dist_name", "");
		LoginActivity.userId = prefs.getString("userid", "");

		LoginActivity.androidId = prefs.getString("androidid", "");

		LoginActivity.hashKey = prefs.getString("hashkey", "");


		// With a connection, the fetch starts. Without one, a toast is shown, the main thread
		// waits one second and the screen closes.
		if (networkChecker.isConnected()) {
			if (debug) {
				Log.i("calling", "tp");
			}
			handler = new Handler(Looper.getMainLooper());
			fetchTask = new FetchTask(this);
			fetchTask.execute();
		} else {
			Toast.makeText(this, R.string.connection_error_message, Toast.LENGTH_SHORT).show();
			try {
				Thread.sleep(1000);
				finish();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// Sets the mode before checking the answers. When a question is still blank, only the
		// toast appears and nothing is sent; the save starts only from the confirmation dialog's
		// OK.
		submitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				surrenderMode = "yes";

				if ((noRadio1.isChecked() || yesRadio1.isChecked()) && (noRadio2.isChecked() || yesRadio2.isChecked()) && (optionRadio1.isChecked() || optionRadio2.isChecked() || optionRadio3.isChecked() || optionRadio4.isChecked())) {
					showSurrenderDialog();
				} else {
					Toast.makeText(context, "All Fields Are Mandatory !!", Toast.LENGTH_SHORT).show();
				}


			}
		});


	}

	/**
	 * Back closes this screen, unregisters the download receiver and opens the home screen. The
	 * method returns false for every key without calling the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			finish();
			unregisterReceiver(downloadReceiver);

			startActivity(new Intent(context, home.class));
		}
		return false;
	}

	/**
	 * Worker for both the fetch and the save. The mode read in doInBackground and again in
	 * finishFetch picks which network method runs and which result method is posted.
	 */
	public class FetchTask extends AsyncTask<Object, Void, Void> {

		private Activity activity;

		public FetchTask(Activity activity) {

			this.activity = activity;

		}


		@Override
		protected Void doInBackground(Object... parameters) {
			if (debug) {
				Log.i("in", "background" + surrenderMode);
			}
			// "no" fetches and "yes" saves. Both methods return true, so finishFetch runs after
			// them; any other mode value returns before finishFetch.
			if (surrenderMode.equalsIgnoreCase("no")) {

				if (debug) {
					Log.i("calling", "msg lis");
				}
				if (!fetchSurrenderInfo()) {
					return null;

				}

			} else if (!surrenderMode.equalsIgnoreCase("yes") || !saveSurrender()) {
				return null;
			}

			finishFetch();
			return null;
		}

		/**
		 * Runs on the worker thread, so the result methods post to handler instead of touching
		 * views themselves. It then dismisses the progress dialog opened in onPreExecute.
		 */
		protected void finishFetch() {
			if (surrenderMode.equalsIgnoreCase("no")) {
				showSurrenderStatus();
			}
			if (surrenderMode.equalsIgnoreCase("yes")) {
				showSaveResult();
			}

			progressDialog.dismiss();
		}

		@Override
		protected void onPreExecute() {

			// Runs on the main thread before the worker: clears the last run's error, disables
			// submit and shows a progress dialog stored in the field that finishFetch dismisses.
			hasError = false;

			progressDialog = new ProgressDialog(activity);
			progressDialog.setMessage("Loading Data...");
			submitButton.setEnabled(false);
			progressDialog.show();
		}

	}

	/**
	 * Fetches the affidavit link in the background and, on the main thread, opens it in a browser
	 * chooser or reports why it could not.
	 */
	class DownloadLinkTask extends AsyncTask<Void, Void, Void> {

		String response = "";
		boolean failed = false;

		@Override
		protected Void doInBackground(Void... params) {

			ApiClient rc = new ApiClient(context);

			// The target URL comes from the "get_other_links" preference. keys holds the single
			// name and value pair action = "getSurrenderAffidavit", and headers holds token then
			// deviceID, each name followed by its value.
			String targetUrl = prefs.getString("get_other_links", null);
			ArrayList<String> keys = new ArrayList<String>();
			keys.add("action");
			keys.add("getSurrenderAffidavit");
			SharedPreferences sp = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
			ArrayList<String> headers = new ArrayList<String>();
			headers.add("token");
			headers.add(sp.getString("userid", ""));
			headers.add("deviceID");
			String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			headers.add(androidId);
			response = rc.postRequest(targetUrl, keys, headers, Surrender.this);

			// A null or empty response leaves failed false and both URLs unchanged; onPostExecute
			// then shows nothing unless ApiClient reported a problem.
			if (response != null && !response.isEmpty()) {
				if (response.contains("#$#")) {
					// "$" is a regex anchor, so the separator is escaped. "u1#$#u2" gives
					// downloadUrl "u1" and alternateUrl "u2" ("u1#$#" an empty alternateUrl), and a
					// response without the separator marks the task failed.
					String[] parts = response.split("\\#\\$\\#", -1);
					downloadUrl = parts[0];
					alternateUrl = parts[1];
					failed = false;
				} else {
					failed = true;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			// ApiClient's static hasError or a reply without the separator gives the generic
			// error, and ApiClient.paramsAdded gives the connection message. Otherwise a non-empty
			// reply either opens downloadUrl or, when that part is empty as in "#$#u2", asks for a
			// new login.
			if (!ApiClient.hasError && !failed) {
				if (!ApiClient.paramsAdded) {
					if (response != null && !response.isEmpty()) {

						dialog.dismiss();

						if (downloadUrl != null && !downloadUrl.isEmpty()) {

							if (debug)
								Log.i("down", "link" + downloadUrl);

							// ACTION_VIEW with CATEGORY_BROWSABLE and the parsed URL lets any
							// browser-capable app open the link, and the chooser lets the user
							// pick one.
							Intent intent = new Intent();
							intent.setAction(android.content.Intent.ACTION_VIEW);
							intent.addCategory(Intent.CATEGORY_BROWSABLE);
							intent.setData(Uri.parse(downloadUrl));
							Intent chooserIntent = Intent.createChooser(intent, "Complete action using");
							startActivity(chooserIntent);
						} else {
							new AlertDialog.Builder(Surrender.this, R.style.AppTheme_Dialog).setIcon(R.drawable.app_logo).setTitle("Invalid Access").setMessage("Invalid access! Please login again").setPositiveButton("Yes", new AlertDialog.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									LoginLauncher.openLoginScreen(Surrender.this, "Invalid access! Please login again");

								}
							}).show();

						}
					}
				} else {
					Toast.makeText(context, R.string.connection_error_message, Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(context, R.string.unexpected_string, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

			// Replaces the progressDialog field that FetchTask also uses; onPostExecute dismisses
			// it only if it is still showing.
			progressDialog = new ProgressDialog(Surrender.this);
			progressDialog.setMessage("Fetching download link ...");
			progressDialog.show();

		}
	}


}
