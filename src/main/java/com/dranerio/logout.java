/*
 * Logs out without showing a screen. It saves logout = true in "MyPref" and opens LoginActivity
 * with FLAG_ACTIVITY_CLEAR_TOP. It then finishes both itself and its parent activity.
 */
package com.dranerio;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

public class logout extends Activity {
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		SharedPreferences prefs = getSharedPreferences("MyPref", MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("logout", true);
		edit.commit();
		Intent intent = new Intent(this, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
		this.getParent().finish();
    }
}
