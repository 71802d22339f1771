/*
 * Main menu shown after login. It wraps its layout in a MenuDrawer side menu and copies consumer
 * and distributor details from "MyPref" into static fields of LoginActivity, showing some of them.
 * It fills a twelve-tile grid whose positions each open another activity. Tiles 0 and 2 set the
 * static serviceType to "lpg" or "hotplate" before opening LpgRefill, and other tiles leave it
 * unchanged. The info icon opens a version dialog, and back sends the app to the launcher home.
 */
package com.dranerio;

import net.simonvt.menudrawer.MenuDrawer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranerio.adapter.GridAdapter;

import java.util.ArrayList;

public class home extends Activity {
	TextView userNameView;
	GridView gridView;
	ArrayList<Integer> items;
	SharedPreferences prefs;
	/**
	 * Static, so it keeps the last choice from tile 0 or 2 across clicks and across instances of
	 * this screen.
	 */
	static String serviceType = "";
	static String defaultTitle = "";
	private MenuDrawer slidingMenu;
	final float collapsedWidth = 65;
	final float expandedWidth = 75;
	float offset = 0;
	/**
	 * Only when true does onCreate write its entry log line.
	 */
	boolean debugLogging = false;
	RelativeLayout homeLayout;
	/**
	 * Created once in onCreate and reused. showVersionDialog sets its content view again on each
	 * open.
	 */
	Dialog infoDialog;

	/*
	 * Function to show app version dialog on click of Info Button
	 */
	public void showVersionDialog() {
		// One layout with three buttons is reused: the positive and negative ones are hidden and
		// OK just dismisses. If the package lookup fails, the title keeps the layout's own text
		// and the dialog still opens.
		infoDialog.setContentView(R.layout.custom_dialog);
		TextView title = (TextView) infoDialog.findViewById(R.id.dialog_title);
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			String version = "App Version " + pInfo.versionName;
			title.setText(version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		RelativeLayout backgroundColor = (RelativeLayout) infoDialog
				.findViewById(R.id.custom_dialog_first_rl);
		TextView text = (TextView) infoDialog
				.findViewById(R.id.dialog_text_view);
		text.setText(R.string.developed_by);
		// An alpha of 220 out of 255 leaves the dialog background slightly see-through.
		backgroundColor.getBackground().setAlpha(220);
		Button positiveButton = (Button) infoDialog
				.findViewById(R.id.dialoge_positive_button);
		Button negativeButton = (Button) infoDialog
				.findViewById(R.id.dialoge_negative_button);
		Button okButton = (Button) infoDialog
				.findViewById(R.id.dialoge_ok_button);
		positiveButton.setVisibility(View.GONE);
		negativeButton.setVisibility(View.GONE);
		okButton.setVisibility(View.VISIBLE);
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				infoDialog.dismiss();
			}
		});
		infoDialog.show();
	}

	/*
	 * OnClickListener for Info Button
	 */
	View.OnClickListener infoClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			showVersionDialog();
		}
	}; 

	/*
	 * OnClickListener for Navigation drawer Button
	 */
	View.OnClickListener drawerClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			slidingMenu.toggleMenu();
		}
	};
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// The custom title feature must be requested before setContentView, and the title layout
		// is applied after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.home);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title_bar);
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			slidingMenu = MenuDrawer.attach(home.this);
		}else{
			slidingMenu = MenuDrawer.attach(home.this);
		}
		slidingMenu = MenuDrawer.attach(this);
		// The layout is set on the drawer so the screen's content sits inside it, with
		// side_navigation as the menu panel.
		slidingMenu.setContentView(R.layout.home);
		slidingMenu.setMenuView(R.layout.side_navigation);
		infoDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		userNameView = (TextView) findViewById(R.id.user_name_tv);
		TextView consumerNumberView = (TextView) findViewById(R.id.consumer_no_val);
		TextView distributorNameView = (TextView) findViewById(R.id.dealer_val);
		TextView consumerIdView = (TextView) findViewById(R.id.consumer_id_val);
		prefs = getSharedPreferences("MyPref", MODE_PRIVATE);
		// Each value defaults to empty text when missing. distributorCity and distributorName both
		// read "dist_name".
		LoginActivity.consumerAddress = prefs.getString(
				"consumer_add", "");
		LoginActivity.consumerContactType = prefs.getString(
				"consumer_contact", "");
		LoginActivity.consumerEmail = prefs.getString(
				"consumer_email", "");
		LoginActivity.consumerName = prefs.getString(
				"consumer_name", "");
		LoginActivity.consumerNumber = prefs.getString(
				"consumer_no", "");
		LoginActivity.consumerPhone1 = prefs.getString(
				"consumer_phone1", "");
		LoginActivity.consumerPhone2 = prefs.getString(
				"consumer_phone2", "");
		LoginActivity.distributorAddress = prefs.getString(
				"dist_add", "");
		LoginActivity.distributorCity = prefs.getString(
				"dist_name", "");
		LoginActivity.distributorContact = prefs.getString(
				"dist_contact", "");
		LoginActivity.distributorEmail = prefs.getString(
				"dist_email", "");
		LoginActivity.distributorName = prefs
				.getString("dist_name", "");
		LoginActivity.consumerId = prefs.getString(
				"consumer_id", "");
		userNameView.setText(LoginActivity.consumerName);
		consumerNumberView.setText(LoginActivity.consumerNumber);
		distributorNameView.setText(LoginActivity.distributorName);
		// The consumer id is shown with "3" in front of the stored value.
		consumerIdView.setText("3" + LoginActivity.consumerId);
		gridView = (GridView) findViewById(R.id.gridview);
		items = new ArrayList<Integer>();
		RelativeLayout regDetailsLayout = (RelativeLayout) findViewById(R.id.user_info_rl);
		// In landscape the registration details block is hidden to leave room for the grid.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			regDetailsLayout.setVisibility(View.GONE);
		}
		if (debugLogging)
			Log.i("in", "home");
		TextView titleView = (TextView) findViewById(R.id.title_text_view);
		ImageView drawerButton = (ImageView) findViewById(R.id.drawer_button);
		drawerButton.setOnClickListener(drawerClickListener);
		// Marks the home_rl entry as current, with the hover background, a white icon and white
		// text.
		homeLayout = (RelativeLayout) findViewById(R.id.home_rl);
		homeLayout
				.setBackgroundResource(R.color.blue_hover);
		ImageView icon = (ImageView) findViewById(R.id.home_rl_icon);

		icon.setBackgroundResource(R.drawable.home_icon_navi_white);

		TextView textView = (TextView) findViewById(R.id.home_tv);
		textView.setTextColor(Color.WHITE);
		ImageView infoButton = (ImageView) findViewById(R.id.info_image);
		infoButton.setVisibility(View.VISIBLE);
		infoButton.setOnClickListener(infoClickListener);

		new NavigationMenu(this);
		// Values 0 to 11 match the twelve cases of the click switch, and GridAdapter builds the
		// tiles from this list.
		for (int index = 0; index < 12; index++) {
			items.add(index);
		}
		gridView.setAdapter(new GridAdapter(items, this));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				Intent intent = null;
				TabGroupActivity parentActivity = (TabGroupActivity) home.this
						.getParent();
				// Tiles 0 and 2 open the same LpgRefill screen and differ only by serviceType. Any
				// position outside 0 to 11 returns without starting anything.
				switch (position) {
				case 0:
					serviceType = "lpg";
					intent = new Intent(home.this, LpgRefill.class);
					break;
				case 1:
					intent = new Intent(home.this, RefillHistory.class);
					break;
				case 2:
					serviceType = "hotplate";
					intent = new Intent(home.this, LpgRefill.class);
					break;
				case 3:
					intent = new Intent(home.this, OptOutSubsidy.class);
					break;
				case 4:
					intent = new Intent(home.this, PTD.class);
					break;
				case 5:
					intent = new Intent(home.this, DBCBooking.class);
					break;
				case 6:
					intent = new Intent(home.this, Surrender.class);
					break;
				case 7:
					intent = new Intent(home.this, Rating.class);
					break;
				case 8:
					intent = new Intent(home.this, ImpContactInfo.class);
					break;
				case 9:
					intent = new Intent(home.this, LocateDistributior.class);
					break;
				case 10:
					intent = new Intent(home.this, NearByDistributorActivity.class);
					break;
				case 11:
					intent = new Intent(home.this, BankSeeding.class);
					break;
				default:
					return;
				}
				startActivity(intent);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the launcher home rather than closing this screen. Every other key gets the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			// FLAG_ACTIVITY_NEW_TASK brings the launcher up in its own task, leaving this app's
			// task in the background.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
