/*
 * Lets a signed-in user submit a new username to a server, inside a slide-out navigation drawer
 * that links to the app's other screens. onCreate copies session values from the "MyPref" shared
 * preferences into LoginActivity's static fields and wires every drawer row, the drawer button and
 * the submit button to listeners. Submit trims the input and shows a confirmation dialog. Its OK
 * button starts UsernameCheckTask in change mode, which posts the name with stored ids and a token
 * header, reads Status and Message from the XML reply, and then goes to home, shows the server
 * message, or asks the user to log in again. The listeners and the task share the fields
 * newUsername, prefs, progressDialog and submitButton, so onCreate must run before any of them
 * fires.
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
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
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
 * Every view and helper field below is assigned in onCreate, and the anonymous listeners and the
 * inner task read them from there, so none can be used earlier.
 */
public class ChangeUsername extends Activity {
	/**
	 * Drawer attached to this activity; drawerListener opens and closes it.
	 */
	private MenuDrawer slidingMenu;
	/**
	 * Set to this in onCreate and used for intents, toasts, dialogs and preference access; it is
	 * null until then.
	 */
	Context context;

	EditText usernameInput;
	RelativeLayout homeLayout, bookInnerLayout, changeDistributorInnerLayout,
			dbcInnerLayout, surrenderInnerLayout, preferInnerLayout, profileInnerLayout, mechanicInnerLayout, logoutRelativeLayout;
	ImageView bookArrow, dbcArrow, surrenderArrow, preferArrow, mechanicArrow, changeArrow, profileArrow;
	ProgressDialog progressDialog;
	NetworkChecker networkChecker;
	SharedPreferences prefs;

	/**
	 * Trimmed input captured by submitListener; the background task reads this copy, so text typed
	 * after the last submit is not what gets sent.
	 */
	String newUsername;
	/**
	 * Written only by the check-mode branch of onPostExecute: true when the server returned 1 and
	 * false otherwise.
	 */
	boolean usernameAvailable = false;
	Button submitButton;

	/**
	 * Builds a full-screen translucent dialog from a custom layout with a fixed confirmation
	 * message. OK dismisses it and starts the change request; Cancel only dismisses it.
	 */
	public void showConfirmDialog() {
		final Dialog dialog = new Dialog(context,
				android.R.style.Theme_Translucent_NoTitleBar);

		dialog.setContentView(R.layout.custom_dialog);

		TextView txtTtle = (TextView) dialog.findViewById(R.id.dialog_title);

		RelativeLayout dialogBox = (RelativeLayout) dialog
				.findViewById(R.id.custom_dialog_first_rl);

		TextView dialogText = (TextView) dialog
				.findViewById(R.id.dialog_text_view);

		dialogText.setText(R.string.change_username_msg);

		// Alpha runs from 0 to 255, so 225 leaves the dialog box background about 88 percent
		// opaque.
		dialogBox.getBackground().setAlpha(225);

		Button ok = (Button) dialog
				.findViewById(R.id.dialoge_positive_button);
		Button cancel = (Button) dialog
				.findViewById(R.id.dialoge_negative_button);

		ok.setText("OK");

		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

				// Connectivity is checked again because time can pass between the submit tap and
				// the OK tap.
				if (networkChecker.isConnected()) {
					// Mode 1 selects the change branch of doInBackground; a fresh task object is
					// needed for each run because an AsyncTask executes only once.
					new UsernameCheckTask(1).execute();
				} else {
					Toast.makeText(context, R.string.connection_error_message,
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A window feature must be requested before content is set, otherwise the framework
		// throws, so this comes before setContentView.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.change_username);
		// The custom title bar layout can only be installed after the content view exists, which
		// is why this follows setContentView.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title_bar);
		context = this;

		DisplayMetrics metrics = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int screenWidth = metrics.widthPixels;

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			slidingMenu = MenuDrawer.attach(this);
		else
			slidingMenu = MenuDrawer.attach(this);
		slidingMenu = MenuDrawer.attach(this);
		// The drawer hosts both the screen layout and the side navigation layout; the rows looked
		// up below come from these two.
		slidingMenu.setContentView(R.layout.change_username);
		slidingMenu.setMenuView(R.layout.side_navigation);// set the menu
															// layout

		prefs = getSharedPreferences("MyPref", MODE_PRIVATE);
		// Missing keys fall back to "", so each static field is non-null after this block. Logout
		// writes null, which removes the key, so after a logout these reads return "".
		LoginActivity.consumerAddress = prefs.getString("consumer_add",
				"");
		LoginActivity.consumerContactType = prefs.getString(
				"consumer_contact", "");
		LoginActivity.consumerEmail = prefs.getString("consumer_email",
				"");
		LoginActivity.consumerName = prefs.getString("consumer_name", "");
		LoginActivity.consumerNumber = prefs.getString("consumer_no", "");
		LoginActivity.consumerPhone1 = prefs.getString("consumer_phone1",
				"");
		LoginActivity.consumerPhone2 = prefs.getString("consumer_phone2",
				"");

		LoginActivity.distributorAddress = prefs.getString("dist_add", "");
		LoginActivity.distributorCity = prefs.getString("dist_name", "");
		LoginActivity.distributorContact = prefs
				.getString("dist_contact", "");
		LoginActivity.distributorEmail = prefs.getString("dist_email", "");
		LoginActivity.distributorName = prefs.getString("dist_name", "");

		// userId, androidId and hashKey are the session values that the change request later sends
		// as parameters and as the token header.
		LoginActivity.userId = prefs.getString("userid", "");
		LoginActivity.androidId = prefs.getString("androidid", "");
		LoginActivity.hashKey = prefs.getString("hashkey", "");

		// Shared by the submit listener and the dialog's OK button to test connectivity before a
		// request.
		networkChecker = new NetworkChecker(context);


		ImageView drawerButton = (ImageView) findViewById(R.id.drawer_button);
		// The drawer button also hides the soft keyboard before it toggles the menu.
		drawerButton.setOnClickListener(drawerListener);

		bookInnerLayout = (RelativeLayout) findViewById(R.id.book_inner_layout);
		RelativeLayout bookLayout = (RelativeLayout) findViewById(R.id.book_cyclinder_rl);
		// Each top-level drawer row expands or collapses its inner layout and flips its arrow; the
		// inner rows, wired further down, open the matching screens.
		bookLayout.setOnClickListener(bookToggleListener);

		RelativeLayout bookInnerFirstLayout = (RelativeLayout) findViewById(R.id.book_inner_first_rl);

		RelativeLayout changeDistributorLayout = (RelativeLayout) findViewById(R.id.change_distributor_rl);
		changeDistributorLayout.setOnClickListener(changeDistributorToggleListener);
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

		RelativeLayout profileLayout = (RelativeLayout) findViewById(R.id.profile_rl);
		profileLayout.setOnClickListener(profileToggleListener);
		profileInnerLayout = (RelativeLayout) findViewById(R.id.profile_inner_layout);

		logoutRelativeLayout = (RelativeLayout) findViewById(R.id.logout_rl);
		logoutRelativeLayout.setOnClickListener(logoutListener);

		bookArrow = (ImageView) findViewById(R.id.down_arrow_book);
		changeArrow = (ImageView) findViewById(R.id.down_arrow_change);
		dbcArrow = (ImageView) findViewById(R.id.down_arrow_dbc);
		mechanicArrow = (ImageView) findViewById(R.id.down_arrow_mech);
		preferArrow = (ImageView) findViewById(R.id.down_arrow_prefer);
		profileArrow = (ImageView) findViewById(R.id.down_arrow_profile);
		surrenderArrow = (ImageView) findViewById(R.id.down_arrow_surender);

		homeLayout = (RelativeLayout) findViewById(R.id.home_rl);
		homeLayout.setOnClickListener(homeListener);

		// Marks the Profile section as the current one with a highlighted background, icon and
		// white text.
		profileLayout.setBackgroundResource(R.color.blue_hover);
		ImageView profileIcon = (ImageView)findViewById(R.id.profile_rl_icon);
		profileIcon.setBackgroundResource(R.drawable.profile_hov);
		TextView profileText = (TextView)findViewById(R.id.profile_tv);
		profileText.setTextColor(Color.WHITE);

		bookInnerFirstLayout.setOnClickListener(lpgRefillListener);

		RelativeLayout bookInnerSecondLayout = (RelativeLayout) findViewById(R.id.book_inner_second_rl);
		bookInnerSecondLayout.setOnClickListener(refillHistoryListener);

		RelativeLayout bookInnerThirdLayout = (RelativeLayout) findViewById(R.id.book_inner_third_rl);
		bookInnerThirdLayout.setOnClickListener(cancelBookingListener);

		RelativeLayout disInnerFirstLayout = (RelativeLayout) findViewById(R.id.dbc_inner_first_rl);
		disInnerFirstLayout.setOnClickListener(dbcBookingListener);

		RelativeLayout surInnerFirstLayout = (RelativeLayout) findViewById(R.id.surrender_inner_first_rl);
		surInnerFirstLayout.setOnClickListener(surrenderListener);

		RelativeLayout mechInnerFirstLayout = (RelativeLayout) findViewById(R.id.mechanic_inner_first_rl);
		mechInnerFirstLayout.setOnClickListener(hotplateRefillListener);

		RelativeLayout mechInnerSecondLayout = (RelativeLayout) findViewById(R.id.mechanic_inner_second_rl);
		mechInnerSecondLayout.setOnClickListener(hotplateHistoryListener);

		RelativeLayout proInnerFirstLayout = (RelativeLayout) findViewById(R.id.profile_inner_first_rl);
		proInnerFirstLayout.setOnClickListener(profileListener);

		RelativeLayout surInnerSecondLayout = (RelativeLayout) findViewById(R.id.surrender_inner_second_rl);
		surInnerSecondLayout.setOnClickListener(cancelSurrenderListener);

		RelativeLayout mechInnerThirdLayout = (RelativeLayout) findViewById(R.id.mechanic_inner_third_rl);
		mechInnerThirdLayout.setOnClickListener(cancelHotplateListener);

		RelativeLayout proInnerSecondLayout = (RelativeLayout) findViewById(R.id.profile_inner_second_rl);
		// This row starts another instance of this same screen on top of the current one.
		proInnerSecondLayout.setOnClickListener(changeUsernameListener);

		RelativeLayout proInnerThirdLayout = (RelativeLayout) findViewById(R.id.profile_inner_third_rl);
		proInnerThirdLayout.setOnClickListener(changePasswordListener);

		RelativeLayout chnDisInnerFirstLayout = (RelativeLayout) findViewById(R.id.change_distributor_inner_first_rl);
		chnDisInnerFirstLayout.setOnClickListener(changeDistributorListener);

		RelativeLayout chnDisInnerSecondLayout = (RelativeLayout) findViewById(R.id.change_distributor_inner_second_rl);
		chnDisInnerSecondLayout.setOnClickListener(cancelChangeDistributorListener);

		RelativeLayout pteInnerFirstLayout = (RelativeLayout) findViewById(R.id.prefer_inner_first_rl);
		pteInnerFirstLayout.setOnClickListener(ptdListener);

		RelativeLayout pteInnerSecondLayout = (RelativeLayout) findViewById(R.id.prefer_inner_second_rl);
		pteInnerSecondLayout.setOnClickListener(ptdCancelListener);

		RelativeLayout contactLayout = (RelativeLayout) findViewById(R.id.contact_rl);
		contactLayout.setOnClickListener(contactListener);

		RelativeLayout disInnerSecondLayout = (RelativeLayout) findViewById(R.id.dbc_inner_second_rl);
		disInnerSecondLayout.setOnClickListener(dbcCancelListener);


		RelativeLayout pteInnerThirdLayout = (RelativeLayout) findViewById(R.id.prefer_inner_third_rl);
		pteInnerThirdLayout.setOnClickListener(preferPtdListener);

		RelativeLayout bankSeedLayout = (RelativeLayout) findViewById(R.id.bank_seed_rl);
		bankSeedLayout.setOnClickListener(bankSeedListener);

		RelativeLayout aadharSeedLayout = (RelativeLayout) findViewById(R.id.aadhar_seed_rl);
		aadharSeedLayout.setOnClickListener(aadharSeedListener);


		// Submit validates the input and, if it passes, opens the confirmation dialog.
		submitButton = (Button)findViewById(R.id.submit_button);
		submitButton.setOnClickListener(submitListener);

		usernameInput = (EditText)findViewById(R.id.change_username);

		TextView titleTextView = (TextView) findViewById(R.id.title_tv);
		titleTextView.setText("Change Username");


		// On API 16 and above, adds 10dp to the input's left padding. With density 2.0, px is 20,
		// and (int)(left + 20 + 0.5) rounds to the nearest pixel, so a left padding of 8 becomes
		// 28.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
			Resources r = getResources();
			float px = 10 * (r.getDisplayMetrics().density);
			usernameInput.setPadding((int)(usernameInput.getPaddingLeft() + px + 0.5f),usernameInput.getPaddingTop()
					, usernameInput.getPaddingRight(), usernameInput.getPaddingBottom());
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

											finish();
			startActivity(new Intent(context, home.class));

		}
		return false;
	}

	@Override
	@Deprecated
	public Object onRetainNonConfigurationInstance() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Opens the bank seeding screen through the stored context.
	 */
	View.OnClickListener bankSeedListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(context, BankSeeding.class);
			context.startActivity(intent);
		}
	};

	View.OnClickListener aadharSeedListener = new View.OnClickListener() {
		public void onClick(View v) {

		}
	};

	/**
	 * Opens PTD with the extra "mode" set to 1; ptdListener below opens the same screen with no
	 * extra.
	 */
	View.OnClickListener preferPtdListener = new View.OnClickListener() {
		public void onClick(View v) {

			Intent intent = new Intent(context, PTD.class);
			intent.putExtra("mode",1);
			startActivity(intent);

		}
	};

	/**
	 * Each listener from here down to contactListener, except the section toggles, starts a single
	 * screen.
	 */
	View.OnClickListener dbcCancelListener = new View.OnClickListener() {
		public void onClick(View v) {

			Intent intent = new Intent(context, CancelDBCRequest.class);
			startActivity(intent);

		}
	};



	View.OnClickListener dbcBookingListener = new View.OnClickListener() {
		public void onClick(View v) {

			Intent intent = new Intent(context, DBCBooking.class);
			startActivity(intent);

		}
	};


	View.OnClickListener surrenderListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(context, Surrender.class);
			startActivity(intent);

		}
	};

	View.OnClickListener changeDistributorListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(context, ChangeDistributor.class);
			startActivity(intent);

		}
	};

	View.OnClickListener ptdListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(context, PTD.class);
			startActivity(intent);

		}
	};

	View.OnClickListener ptdCancelListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(context, PTDcancel.class);
			startActivity(intent);

		}
	};

	View.OnClickListener cancelChangeDistributorListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(context, CancelChangeDistributor.class);
			startActivity(intent);

		}
	};

	View.OnClickListener changePasswordListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(context, ChangePassword.class);
			startActivity(intent);

		}
	};

	View.OnClickListener changeUsernameListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(context, ChangeUsername.class);
			startActivity(intent);

		}
	};

	View.OnClickListener cancelSurrenderListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(context, CancelSurrenderConnection.class);
			startActivity(intent);

		}
	};

	View.OnClickListener cancelHotplateListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(context, CancelHotplateRequest.class);
			startActivity(intent);

		}
	};

	View.OnClickListener profileListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(context, profile.class);
			startActivity(intent);

		}
	};

	/**
	 * Sets the static home.serviceType to "hotplate" before opening LpgRefill; lpgRefillListener
	 * opens the same screen with "lpg", so the value must be set before the start call.
	 */
	View.OnClickListener hotplateRefillListener = new View.OnClickListener() {
		public void onClick(View v) {
			home.serviceType = "hotplate";
			Intent intent = new Intent(context, LpgRefill.class);
			startActivity(intent);

		}
	};

	View.OnClickListener cancelBookingListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(context, CancelBooking.class);
			startActivity(intent);

		}
	};

	View.OnClickListener hotplateHistoryListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(context, HotplateHistory.class);
			startActivity(intent);

		}
	};

	View.OnClickListener homeListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(context, home.class);
			startActivity(intent);

		}
	};

	View.OnClickListener lpgRefillListener = new View.OnClickListener() {
		public void onClick(View v) {
			home.serviceType = "lpg";
			Intent intent = new Intent(context, LpgRefill.class);
			startActivity(intent);

		}
	};

	View.OnClickListener refillHistoryListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(context, RefillHistory.class);
			startActivity(intent);


		}
	};

	/**
	 * Each section toggle treats GONE as collapsed. A collapsed section becomes VISIBLE with an up
	 * arrow; any other state (VISIBLE or INVISIBLE) becomes GONE with a down arrow.
	 */
	View.OnClickListener bookToggleListener = new View.OnClickListener() {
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




	View.OnClickListener changeDistributorToggleListener = new View.OnClickListener() {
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
		public void onClick(View v) {

			Intent intent = new Intent(context, Contact.class);
			startActivity(intent);
		}
	};

/**
 * Clears the session: it blanks LoginActivity's static fields, removes the stored keys by writing
 * null, sets the "logout" flag, and then goes to the login screen.
 */
View.OnClickListener logoutListener = new View.OnClickListener() {
		public void onClick(View v) {

			SharedPreferences.Editor editor = context.getSharedPreferences("MyPref",
							MODE_PRIVATE).edit();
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
			editor.putString("consumer_no",null);
			editor.putString("consumer_add",null);
			editor.putString("consumer_email",null);
			editor.putString("consumer_contact",null);
			editor.putString("consumer_phone1",null);
			editor.putString("consumer_phone2",null);
			editor.putString("dist_name",null);
			editor.putString("dist_add",null);
			editor.putString("dist_email",null);
			editor.putString("dist_contact",null);
			editor.putString("dist_city",null);

			editor.putBoolean("logout", true);
			editor.putString("userid", null);
			editor.putString("androidid", null);
			editor.putString("hashkey", null);
			// commit writes synchronously, so the cleared values are saved before LoginActivity
			// starts and reads them.
			editor.commit();


			Intent intent = new Intent(context, LoginActivity.class);
			// CLEAR_TOP removes activities above an existing LoginActivity in the task, and finish
			// removes this screen as well.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	};


	/**
	 * Trims the input before testing it: "  bob " becomes "bob" and passes, while "   " becomes ""
	 * and gets the "enter new username" toast.
	 */
	android.view.View.OnClickListener submitListener = new View.OnClickListener() {
		public void onClick(View v) {
			Toast toast;
			newUsername = usernameInput.getText().toString().trim();

			if (newUsername.isEmpty() || newUsername.length() <= 0) {

				toast = Toast.makeText(context,
						"Please enter new username.",
						Toast.LENGTH_SHORT);
				toast.show();

			} else if (networkChecker.isConnected()) {

				showConfirmDialog();

			} else {
				toast = Toast.makeText(context,
						R.string.connection_error_message, Toast.LENGTH_SHORT);
				toast.show();
			}
		}
	};

	/**
	 * Hides the soft keyboard so it does not cover the drawer, then opens or closes the drawer.
	 */
	android.view.View.OnClickListener drawerListener = new View.OnClickListener() {
		public void onClick(View v) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(usernameInput.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);

			slidingMenu.toggleMenu();

		}
	};

	/**
	 * Runs one username request off the UI thread. doInBackground fills response, status, message,
	 * availability and noUserInfo, and onPostExecute reads them on the UI thread after it
	 * finishes.
	 */
	class UsernameCheckTask extends AsyncTask<Void, Void, Void> {

		String response, status, message;
		int availability;
		/**
		 * Set once by the constructor; only 0 and 1 have branches in onPostExecute.
		 */
		int mode = 0; //0 = Check, 1 = Change
		/**
		 * Set when a reply parses but holds no UserInfo element; onPostExecute then shows the
		 * maintenance message.
		 */
		boolean noUserInfo = false;

		public UsernameCheckTask(int mode) {
			this.mode = mode;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Replaces any earlier dialog reference. Submit is disabled until onPostExecute so a
			// second request cannot start while this one runs.
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("Loading Data...");
			progressDialog.show();
			submitButton.setEnabled(false);
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			// Endpoint URLs come from preference keys stored elsewhere; getString yields null when
			// a key is absent.
			String baseUrl = prefs.getString("checkusername", null);

			ApiClient apiClient = new ApiClient(context);

			if (mode == 0) {

				// Check mode asks the server for an integer about newUsername, and onPostExecute
				// treats only 1 as available.
				availability = apiClient.fetchIntForUser(baseUrl, newUsername);

			} else {

				baseUrl = prefs.getString("change_username", null);

				// Flat list of name/value pairs: even indexes hold names and odd indexes hold
				// values, so these six entries form three parameters, the last being "newUserName"
				// paired with the trimmed input.
				ArrayList<String> paramList = new ArrayList<String>();
				paramList.add(LoginActivity.androidIdParamName);
				paramList.add(LoginActivity.androidId);
				paramList.add(LoginActivity.userIdParamName);
				paramList.add(LoginActivity.userId);
				paramList.add("newUserName");
				paramList.add(newUsername);

				// Same pairing for headers: "token" carries the stored userid, and "deviceID"
				// carries the device's ANDROID_ID read live from Settings.Secure, not the stored
				// androidId.
				ArrayList<String> headerList = new ArrayList<String>();
				headerList.add("token");
				headerList.add(prefs.getString("userid",""));
				headerList.add("deviceID");
				headerList.add(android.provider.Settings.Secure.getString(getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID));

				response = apiClient.postWithToken(baseUrl, paramList, headerList, ChangeUsername.this);

				// A null or empty reply skips parsing, so status and message stay null;
				// onPostExecute reads that case as invalid access.
				if (response != null && !response.isEmpty()) {

					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					// Entity references in the server response are not expanded
					factory.setExpandEntityReferences(false);

					try {
						DocumentBuilder db = factory.newDocumentBuilder();
						InputSource inStream = new InputSource();
						inStream.setCharacterStream(new StringReader(response));
						Document doc = db.parse(inStream);
						// normalize merges adjacent text nodes, so the first child read from
						// Status and Message below holds the whole text.
						doc.getDocumentElement().normalize();

						NodeList nodeList = doc.getElementsByTagName("UserInfo");
						if (nodeList != null && nodeList.getLength() > 0) {

							// Only the first UserInfo element is read; Status and Message are each
							// taken from its first matching child.
							Element element = (Element) nodeList.item(0);

							Element fieldElement = (Element) element
									.getElementsByTagName(
											"Status").item(0);
							status = ApiClient.nodeText(fieldElement
									.getChildNodes().item(0));

							fieldElement = (Element) element
									.getElementsByTagName(
											"Message").item(0);
							message = ApiClient.nodeText(fieldElement
									.getChildNodes().item(0));

						} else {

							noUserInfo = true;
						}

					} catch (ParserConfigurationException e) {
						// On any parse failure the stack trace is printed and status and message
						// keep their earlier values, null on a fresh task, with noUserInfo still
						// false.
						e.printStackTrace();
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

				}

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			submitButton.setEnabled(true);

			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			Toast toast = null;

			// hasError is a static flag on ApiClient read after the request; when set, it takes
			// priority over everything this task parsed.
			if (ApiClient.hasError) {
				toast = Toast.makeText(context, R.string.unexpected_string,
						Toast.LENGTH_SHORT);
			} else if (noUserInfo) {

				toast = Toast.makeText(context, R.string.maintaince_message,
						Toast.LENGTH_SHORT);

			} else {

				if (mode == 0) {

					// Only 1 means available; 0 or any other integer gives the "not available"
					// toast.
					if (availability == 1) {
						usernameAvailable = true;
						toast = Toast.makeText(context,
								"Entered username is available.",
								Toast.LENGTH_SHORT);
					} else {
						usernameAvailable = false;
						toast = Toast.makeText(context,
								"Entered username not available.",
								Toast.LENGTH_SHORT);
					}

				} else if (mode == 1) {

					// With a non-empty reply, the server's Message text is shown at once. A Status
					// of "true", in any letter case such as "TRUE", also starts home, while this
					// screen stays on the back stack.
					if (response != null && !response.isEmpty()) {

						Toast.makeText(context,
								message, Toast.LENGTH_SHORT)
								.show();

						if ("true".equalsIgnoreCase(status)) {

							Intent intent = new Intent(ChangeUsername.this,
									home.class);
							startActivity(intent);
						}
					} else {

						// An empty reply is treated as an invalid session. Posting to the main
						// looper queues the dialog to run after onPostExecute returns, even though
						// this code is already on the main thread.
						Handler mainHandler = new Handler(
								Looper.getMainLooper());
						Runnable myRunnable = new Runnable() {
							@Override
							public void run() {
								AlertDialog.Builder builder = new AlertDialog.Builder(ChangeUsername.this, R.style.AppTheme_Dialog);
								builder.setIcon(R.drawable.app_logo)
										.setTitle("Invalid Access")
										.setMessage("Invalid access! Please login again")
										.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// Yes sends the user to the login screen with the
												// same message; the dialog has no other button.
												LoginLauncher.openLoginScreen(ChangeUsername.this, "Invalid access! Please login again");
											}
										})
										.show();


							}
						};
						mainHandler.post(myRunnable);

					}

				}

			}

			// Only the check mode and the error cases leave a toast to show here
			if (toast != null) {
				toast.show();
			}

		}

	}



}
