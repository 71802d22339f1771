/*
 * Shows app-styled message dialogs and one shared progress dialog. The static progress field holds
 * the dialog currently showing, so each showProgress should be paired with a hideProgress,
 * whichever activity calls them.
 */
package com.dranerio.network;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.dranerio.R;

public class AlertHelper {

	static ProgressDialog progress;

	/**
	 * Shows the message in a dialog with an OK button that closes it.
	 */
	public static void showAlert(Context context, String message) {
		new AlertDialog.Builder(context, R.style.AppTheme_Dialog)
				.setIcon(R.drawable.app_logo).setTitle(R.string.app_name)
				.setMessage(message).setPositiveButton("OK", null).show();
	}

	/**
	 * Shows a progress dialog over the activity until hideProgress.
	 */
	public static void showProgress(Activity activity) {
		// Overwrites progress, so hideProgress dismisses only the dialog from the latest call.
		progress = ProgressDialog.show(activity, null, "Please wait...");
	}

	public static void hideProgress() {
		if (progress != null)
			progress.dismiss();
		// Cleared even when it was already null, so a repeated call does nothing.
		progress = null;
	}
}
