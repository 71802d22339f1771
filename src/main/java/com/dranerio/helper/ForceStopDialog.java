/*
 * Shows an alert and has no layout of its own. The alert carries the app logo, the app name and
 * the launching intent's message extra. setCancelable(false) leaves OK as the only way out, and
 * finishAffinity ends this activity and those below it that share its affinity.
 */
package com.dranerio.helper;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.dranerio.R;

/**
 * Shows the "message" extra; OK closes the app.
 */
public class ForceStopDialog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new AlertDialog.Builder(this, R.style.AppTheme_Dialog)
				.setIcon(R.drawable.app_logo).setTitle(R.string.app_name)
				.setMessage(getIntent().getStringExtra("message"))
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finishAffinity();
					}
				}).show();
	}
}
