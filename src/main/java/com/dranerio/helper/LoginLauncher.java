/*
 * Sends the user to LoginActivity in a new task that replaces the calling task's activities.
 */
package com.dranerio.helper;

import android.app.Activity;
import android.content.Intent;

import com.dranerio.LoginActivity;

public class LoginLauncher {

	public static void openLoginScreen(Activity myActivity, String msg) {

		Intent i = new Intent(myActivity, LoginActivity.class);
		// setFlags replaces any existing flags before the others are ORed in; CLEAR_TASK only
		// takes effect together with NEW_TASK.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		myActivity.startActivity(i);
	}

}
