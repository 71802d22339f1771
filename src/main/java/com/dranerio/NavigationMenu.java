/*
 * Wires up a collapsible navigation menu in the hosting activity's layout. The constructor looks
 * up each section header, its inner group and its arrow icon, and attaches listeners kept as
 * instance fields. Headers toggle their inner group between collapsed and shown and swap the arrow
 * image; items open other screens with explicit intents. Two items share the LpgRefill screen and
 * differ only in the static home.serviceType they set first, and two share PTD and differ only in
 * a "mode" extra. Logout goes through a confirmation dialog that clears the static LoginActivity
 * fields and the stored preferences, then starts LoginActivity and finishes the host.
 */
package com.dranerio;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class NavigationMenu {

	/**
	 * Holds the same object as activity, typed as Context; intents, the dialog and
	 * SharedPreferences are all built from it.
	 */
	Context context;
	Activity activity;

	/**
	 * Must be called after the activity has set a content view that contains every id looked up
	 * below; otherwise findViewById returns null and the next setOnClickListener call throws a
	 * NullPointerException.
	 */
	public NavigationMenu(Activity act) {
		activity = act;
		context = activity;

		// Inner groups and arrows are kept in fields because the toggle listeners read them at
		// click time. Header and item views are only needed here to attach listeners, so they stay
		// local.
		bookInnerLayout = (RelativeLayout) activity
				.findViewById(R.id.book_inner_layout);
		RelativeLayout book_cylinder_rl = (RelativeLayout) activity
				.findViewById(R.id.book_cyclinder_rl);
		// The listener fields are declared further down, but Java runs instance field initializers
		// before the constructor body, so they are already non-null here.
		book_cylinder_rl.setOnClickListener(bookToggleClickListener);

		RelativeLayout lpg_rl = (RelativeLayout) activity
				.findViewById(R.id.book_inner_first_rl);
		RelativeLayout change_distributor_rl = (RelativeLayout) activity
				.findViewById(R.id.change_distributor_rl);
		change_distributor_rl.setOnClickListener(changeDistributorToggleClickListener);
		changeDistributorInnerLayout = (RelativeLayout) activity
				.findViewById(R.id.change_distributor_inner_layout);

		RelativeLayout dbc_rl = (RelativeLayout) activity
				.findViewById(R.id.dbc_rl);
		dbc_rl.setOnClickListener(dbcToggleClickListener);
		dbcInnerLayout = (RelativeLayout) activity
				.findViewById(R.id.dbc_inner_layout);

		RelativeLayout surrender_rl = (RelativeLayout) activity
				.findViewById(R.id.surrender_rl);
		surrender_rl.setOnClickListener(surrenderToggleClickListener);
		surrenderInnerLayout = (RelativeLayout) activity
				.findViewById(R.id.surrender_inner_layout);

		RelativeLayout prefer_rl = (RelativeLayout) activity
				.findViewById(R.id.prefer_rl);
		prefer_rl.setOnClickListener(preferToggleClickListener);
		preferInnerLayout = (RelativeLayout) activity
				.findViewById(R.id.prefer_inner_layout);

		RelativeLayout mechanic_rl = (RelativeLayout) activity
				.findViewById(R.id.mechanic_rl);
		mechanic_rl.setOnClickListener(mechanicToggleClickListener);
		mechanicInnerLayout = (RelativeLayout) activity
				.findViewById(R.id.mechanic_inner_layout);

		RelativeLayout profile_rl = (RelativeLayout) activity
				.findViewById(R.id.profile_rl);
		profile_rl.setOnClickListener(profileToggleClickListener);
		profileInnerLayout = (RelativeLayout) activity
				.findViewById(R.id.profile_inner_layout);

		// Logout is a single row with no inner group, so it has no arrow and no toggle.
		logoutLayout = (RelativeLayout) activity
				.findViewById(R.id.logout_rl);
		logoutLayout.setOnClickListener(logoutClickListener);

		bookArrow = (ImageView) activity.findViewById(R.id.down_arrow_book);
		changeDistributorArrow = (ImageView) activity.findViewById(R.id.down_arrow_change);
		dbcArrow = (ImageView) activity.findViewById(R.id.down_arrow_dbc);
		mechanicArrow = (ImageView) activity.findViewById(R.id.down_arrow_mech);
		preferArrow = (ImageView) activity
				.findViewById(R.id.down_arrow_prefer);
		profileArrow = (ImageView) activity
				.findViewById(R.id.down_arrow_profile);
		surrenderArrow = (ImageView) activity
				.findViewById(R.id.down_arrow_surender);
		homeLayout=(RelativeLayout) activity
				.findViewById(R.id.home_rl);
		// Created up front so the first showLogoutDialog call reuses it; that method builds a
		// fresh one only after the cancel button has cleared this field.
		dialog = new Dialog(context,
				android.R.style.Theme_Translucent_NoTitleBar);
		homeLayout.setOnClickListener(homeClickListener);
		lpg_rl.setOnClickListener(lpgRefillClickListener);
		RelativeLayout book_inner_second_rl = (RelativeLayout) activity
				.findViewById(R.id.book_inner_second_rl);
		book_inner_second_rl.setOnClickListener(refillHistoryClickListener);
		RelativeLayout cancel_refill_rl = (RelativeLayout) activity
				.findViewById(R.id.book_inner_third_rl);
		cancel_refill_rl.setOnClickListener(cancelBookingClickListener);


		RelativeLayout dbc_inner_rl = (RelativeLayout) activity
				.findViewById(R.id.dbc_inner_first_rl);
		dbc_inner_rl.setOnClickListener(dbcBookingClickListener);

		RelativeLayout sr_inner_rl = (RelativeLayout) activity
				.findViewById(R.id.surrender_inner_first_rl);
		sr_inner_rl.setOnClickListener(surrenderClickListener);

		RelativeLayout hotplate_inner_rl = (RelativeLayout) activity
				.findViewById(R.id.mechanic_inner_first_rl);
		hotplate_inner_rl.setOnClickListener(hotplateRefillClickListener);

		RelativeLayout hotplate_cancel_inner_rl = (RelativeLayout) activity
				.findViewById(R.id.mechanic_inner_second_rl);
		hotplate_cancel_inner_rl.setOnClickListener(hotplateHistoryClickListener);

		RelativeLayout profile_inner_rl = (RelativeLayout) activity
				.findViewById(R.id.profile_inner_first_rl);
		profile_inner_rl.setOnClickListener(profileClickListener);

		RelativeLayout surrender_inner_rl = (RelativeLayout) activity
				.findViewById(R.id.surrender_inner_second_rl);
		surrender_inner_rl.setOnClickListener(cancelSurrenderClickListener);

		RelativeLayout hotplate_third_inner_rl = (RelativeLayout) activity
				.findViewById(R.id.mechanic_inner_third_rl);
		hotplate_third_inner_rl.setOnClickListener(cancelHotplateClickListener);

		RelativeLayout profile_second_inner_rl = (RelativeLayout) activity
				.findViewById(R.id.profile_inner_second_rl);
		profile_second_inner_rl.setOnClickListener(changeUsernameClickListener);

		RelativeLayout profile_third_inner_rl = (RelativeLayout) activity
				.findViewById(R.id.profile_inner_third_rl);
		profile_third_inner_rl.setOnClickListener(changePasswordClickListener);
		
		RelativeLayout change_distributor_inner_first_rl = (RelativeLayout) activity
				.findViewById(R.id.change_distributor_inner_first_rl);
		change_distributor_inner_first_rl.setOnClickListener(changeDistributorFirstClickListener);
		
		RelativeLayout change_distributor_second_inner_rl = (RelativeLayout) activity
				.findViewById(R.id.change_distributor_inner_second_rl);
		change_distributor_second_inner_rl.setOnClickListener(cancelChangeDistributorClickListener);
		
		

		RelativeLayout refillPtd = (RelativeLayout) activity
				.findViewById(R.id.prefer_inner_first_rl);
		refillPtd.setOnClickListener(preferFirstClickListener);

		
		RelativeLayout refillPtd2 = (RelativeLayout) activity
				.findViewById(R.id.prefer_inner_second_rl);
		refillPtd2.setOnClickListener(cancelPreferSecondClickListener);


		RelativeLayout contact = (RelativeLayout) activity
				.findViewById(R.id.contact_rl);
		contact.setOnClickListener(contactClickListener);
		
		RelativeLayout refillPtd3 = (RelativeLayout) activity
				.findViewById(R.id.prefer_inner_third_rl);
		refillPtd3.setOnClickListener(preferThirdClickListener);

		RelativeLayout dbc_cancel = (RelativeLayout) activity
				.findViewById(R.id.dbc_inner_second_rl);
		dbc_cancel.setOnClickListener(cancelDbcClickListener);

		RelativeLayout bankSeed = (RelativeLayout) activity
				.findViewById(R.id.bank_seed_rl);
		bankSeed.setOnClickListener(bankSeedClickListener);

		RelativeLayout aadharSeed = (RelativeLayout) activity
				.findViewById(R.id.aadhar_seed_rl);
		aadharSeed.setOnClickListener(aadharSeedClickListener);
		
	}




	/**
	 * Each launch listener like this one builds an explicit intent with no flags and does not
	 * finish the host, so Back returns to the current screen.
	 */
	View.OnClickListener dbcBookingClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent i = new Intent(context,
					DBCBooking.class);
			context.startActivity(i);
			
		}
	};
	
	View.OnClickListener surrenderClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent i = new Intent(context,
					Surrender.class);
			context.startActivity(i);
			
		}
	};
	/**
	 * Only opens the confirmation dialog; no state is cleared until its OK button is pressed.
	 */
	View.OnClickListener logoutClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			showLogoutDialog();
		}
	};
	View.OnClickListener bankSeedClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent i=new Intent(context,BankSeeding.class);
			context.startActivity(i);
		}
	};
	View.OnClickListener aadharSeedClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			
		}
	};
	View.OnClickListener cancelDbcClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Cancel entries open their own screens rather than reusing the booking screens with a
			// flag.
			Intent i=new Intent(context,CancelDBCRequest.class);
			context.startActivity(i);
		}
	};
	View.OnClickListener preferThirdClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Same target as preferFirstClickListener; the integer extra "mode" (1 here, 0 there)
			// is the only difference between the two launches.
			Intent i=new Intent(context,PTD.class);
			i.putExtra("mode", 1);
			context.startActivity(i);
		}
	};
	View.OnClickListener contactClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent i=new Intent(context,Contact.class);
			context.startActivity(i);
		}
	};
	View.OnClickListener changeDistributorFirstClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent i=new Intent(context,ChangeDistributor.class);
			context.startActivity(i);
		}
	};
	View.OnClickListener preferFirstClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent i=new Intent(context,PTD.class);
			i.putExtra("mode", 0);
			context.startActivity(i);
		}
	};
	View.OnClickListener cancelPreferSecondClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Unlike the other two entries in this group, this one opens a separate class rather
			// than PTD with a mode.
			Intent i=new Intent(context,PTDcancel.class);
			context.startActivity(i);
		}
	};
	View.OnClickListener cancelChangeDistributorClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent i=new Intent(context,CancelChangeDistributor.class);
			context.startActivity(i);
		}
	};
	View.OnClickListener changePasswordClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent i=new Intent(context,ChangePassword.class);
			context.startActivity(i);
		}
	};
	View.OnClickListener changeUsernameClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent i=new Intent(context,ChangeUsername.class);
			context.startActivity(i);
		}
	};
	View.OnClickListener cancelSurrenderClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent i=new Intent(context,CancelSurrenderConnection.class);
			context.startActivity(i);
		}
	};
	View.OnClickListener cancelHotplateClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent i=new Intent(context,CancelHotplateRequest.class);
			context.startActivity(i);
		}
	};
	View.OnClickListener profileClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent i=new Intent(context,profile.class);
			context.startActivity(i);

		}
	};

	View.OnClickListener hotplateRefillClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// The static field is written before startActivity, so it already holds "hotplate"
			// when LpgRefill starts. That value is the only thing that distinguishes this launch
			// from lpgRefillClickListener, which writes "lpg".
			home.serviceType = "hotplate";
			Intent i=new Intent(context,LpgRefill.class);
			context.startActivity(i);
			
		}
	};

	View.OnClickListener cancelBookingClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent i=new Intent(context,CancelBooking.class);
			context.startActivity(i);

		}
	};

	View.OnClickListener hotplateHistoryClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent i=new Intent(context,HotplateHistory.class);
			context.startActivity(i);

		}
	};

	/**
	 * Each arrow pairs with the inner layout of the same prefix and is swapped by that section's
	 * toggle listener.
	 */
	ImageView bookArrow, dbcArrow, preferArrow, mechanicArrow,
			profileArrow, surrenderArrow, changeDistributorArrow;
	/**
	 * All but logoutLayout and homeLayout are inner groups shown or hidden by a toggle; those two
	 * are plain clickable rows.
	 */
	RelativeLayout bookInnerLayout,changeDistributorInnerLayout, dbcInnerLayout, surrenderInnerLayout,
	preferInnerLayout, mechanicInnerLayout, profileInnerLayout,logoutLayout,homeLayout;

	View.OnClickListener homeClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent i=new Intent(context,home.class);
			context.startActivity(i);

		}
	};
	View.OnClickListener lpgRefillClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Written before the activity starts so LpgRefill sees "lpg" rather than whatever the
			// hotplate entry last set.
			home.serviceType = "lpg";

			Intent i=new Intent(context,LpgRefill.class);
			context.startActivity(i);

		}
	};

	View.OnClickListener refillHistoryClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent i=new Intent(context,RefillHistory.class);
			context.startActivity(i);
			
		}
	};

	/**
	 * Toggles the booking group. Example: if the group is GONE, a click makes it VISIBLE and shows
	 * the up arrow; a second click makes it GONE again and restores the down arrow.
	 */
	View.OnClickListener bookToggleClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Only GONE counts as collapsed, so a group left INVISIBLE by other code is treated as
			// open and the click sets it to GONE.
			if (bookInnerLayout.getVisibility() == View.GONE) {
				bookInnerLayout.setVisibility(View.VISIBLE);
				bookArrow.setBackgroundResource(R.drawable.arrowup);

			} else {
				bookInnerLayout.setVisibility(View.GONE);
				bookArrow.setBackgroundResource(R.drawable.arrowdown);
			}

		}
	};

	/**
	 * Same toggle rule as the booking section, applied to the profile group and its arrow.
	 */
	View.OnClickListener profileToggleClickListener = new View.OnClickListener() {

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
	
	/**
	 * Same toggle rule, applied to the change-distributor group.
	 */
	View.OnClickListener changeDistributorToggleClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (changeDistributorInnerLayout.getVisibility() == View.GONE) {
				changeDistributorInnerLayout.setVisibility(View.VISIBLE);
				changeDistributorArrow.setBackgroundResource(R.drawable.arrowup);

			} else {
				changeDistributorInnerLayout.setVisibility(View.GONE);
				changeDistributorArrow.setBackgroundResource(R.drawable.arrowdown);
			}

		}
	};

	/**
	 * Same toggle rule, applied to the dbc group.
	 */
	View.OnClickListener dbcToggleClickListener = new View.OnClickListener() {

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
	/**
	 * Same toggle rule, applied to the surrender group.
	 */
	View.OnClickListener surrenderToggleClickListener = new View.OnClickListener() {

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

	/**
	 * Same toggle rule, applied to the prefer group.
	 */
	View.OnClickListener preferToggleClickListener = new View.OnClickListener() {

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
	/**
	 * Same toggle rule, applied to the mechanic group, whose items are the hotplate entries.
	 */
	View.OnClickListener mechanicToggleClickListener = new View.OnClickListener() {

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

	/**
	 * Shared between showLogoutDialog and its two button listeners. The OK path dismisses it but
	 * keeps the reference; the cancel path sets it to null.
	 */
	Dialog dialog;

	/**
	 * Builds and shows the logout confirmation dialog. Each call sets the content view again and
	 * binds new button listeners, so calling it twice yields fresh views rather than stacked
	 * listeners.
	 */
	public void showLogoutDialog() {
		// the cancel button drops the dialog, so build a new one when needed
		if (dialog == null) {
			dialog = new Dialog(context,
					android.R.style.Theme_Translucent_NoTitleBar);
		}
		// Must run before the findViewById calls below, which search the dialog's freshly inflated
		// content rather than the activity's.
		dialog.setContentView(R.layout.custom_dialog);
		RelativeLayout dialogLayout = (RelativeLayout) dialog.findViewById(R.id.custom_dialog_first_rl);
		TextView messageView = (TextView) dialog.findViewById(R.id.dialog_text_view);
		messageView.setText(R.string.logut_st);
		// Alpha ranges from 0 to 255, so 220 leaves the panel slightly see-through over the
		// translucent theme.
		dialogLayout.getBackground().setAlpha(220);
		Button positiveButton = (Button) dialog.findViewById(R.id.dialoge_positive_button);
		Button negativeButton = (Button) dialog.findViewById(R.id.dialoge_negative_button);
		// Only the positive label is set here; the negative button keeps whatever text the layout
		// gives it.
		positiveButton.setText("OK");
		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Uses the private "MyPref" file; the editor collects every change below and
				// writes them together in commit.
				SharedPreferences preferences = context.getSharedPreferences(
						"MyPref", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();

				// The static session fields are reset to empty strings, not null, so code that
				// reads them after logout gets "" rather than a null reference.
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
				// Stored alongside the cleared values, so the login state can be read from
				// preferences after this activity has finished.
				editor.putBoolean("logout", true);
				// Passing null to putString removes the key, so each of these entries is deleted
				// rather than stored as an empty value.
				editor.putString("consumer_name", null);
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
				editor.putString("userid", null);
				editor.putString("androidid", null);
				editor.putString("hashkey", null);
				// commit writes synchronously, so the cleared preferences are on disk before
				// LoginActivity is started below.
				editor.commit();
			
				Intent intent = new Intent(context,
						LoginActivity.class);

				// FLAG_ACTIVITY_CLEAR_TASK only exists from API 11, so it is combined with
				// NEW_TASK to empty the whole task and leave LoginActivity as the only screen,
				// which keeps Back from returning to the logged-in screens.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

					// If Android 3.0 and above
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				} else {
					// Without CLEAR_TASK, CLEAR_TOP only removes activities above an existing
					// LoginActivity in the task; activities not above it can stay on the back
					// stack.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}

				context.startActivity(intent);
				// Dismissed before the host finishes so the dialog's window is removed together
				// with the activity that owns it.
				dialog.dismiss();
				activity.finish();
			}
		});
		// Cancelling dismisses the dialog and drops the reference, so the next logout click goes
		// through the null branch at the top of showLogoutDialog.
		negativeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (dialog != null) {
					dialog.dismiss();
				}
				dialog = null;
			}
		});
		// Shown only after both buttons have listeners, so a tap can never reach a button before
		// it is bound.
		dialog.show();
	}

}
