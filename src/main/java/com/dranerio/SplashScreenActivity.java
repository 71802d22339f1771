/*
 * Shows a full-screen splash, fetches a version text with Volley, and compares it with the
 * installed versionCode and versionName. If they match, or the reply has no separator, or the
 * request fails, the app opens LoginActivity or home depending on the stored logout flag and
 * consumer_no. A mismatch opens ForceStopDialog in a new, cleared task. The result arrives
 * asynchronously through the listeners, which do the navigation themselves.
 */
package com.dranerio;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dranerio.helper.ForceStopDialog;

public class SplashScreenActivity extends Activity {
	SharedPreferences prefs;
	boolean debug = false;

	/**
	 * The request is queued and this method returns at once, so the returned value is whatever
	 * updateRequired held before the reply; onCreate ignores it, and the listeners act on the
	 * reply.
	 */
	public boolean checkVersion(final String versionCode,final String versionName) {
		Volley.newRequestQueue(getApplicationContext()).add(
				new StringRequest(Request.Method.GET, 
						"https://gas-service.example/mobile_api_coded_123A/android_app_version.txt", 
						new Response.Listener<String>() {

							@Override
							public void onResponse(String response) {

								String[] resArray;
								String os_mobile_code = "", os_version = "";
								// The reply must contain "#$#" after its first character. Each
								// side keeps the text after its last "-": "a-5#$#b-1.2" gives
								// os_version "5" and os_mobile_code "1.2". These are compared with
								// versionCode and versionName, ignoring case.
								if (response.indexOf("#$#") > 0) {
									resArray = response.split("\\#\\$\\#");
									os_version = resArray[0].substring(resArray[0].lastIndexOf("-") + 1);
									os_mobile_code = resArray[1].substring(resArray[1].lastIndexOf("-") + 1);

									if (os_version.equalsIgnoreCase(versionCode)
											&& os_mobile_code
													.equalsIgnoreCase(versionName))
										updateRequired = false;
									else
										updateRequired = true;
								} else{
									// A reply without the separator is treated as meaning no
									// update is needed.
									updateRequired = false;}
								if (updateRequired == false) { // no update
																// required
									String mobileNo = prefs.getString(
											"consumer_no", null);
									boolean flag = prefs.getBoolean("logout",
											false);
									if(debug)
									Log.i("uid", "is" + mobileNo	+ "flag is" + flag);

									Intent intent;

									// Login is shown when the logout flag is set, or when
									// consumer_no is missing or "0"; otherwise the user goes
									// straight to home.
									if (flag || mobileNo == null
											|| mobileNo.equalsIgnoreCase("0")) {
										intent = new Intent(
												SplashScreenActivity.this,
												LoginActivity.class);

										startActivity(intent);
										finish();

									} else {

										intent = new Intent(
												SplashScreenActivity.this,
												home.class);
										startActivity(intent);
										finish();

									}
								} else {
									Toast.makeText(SplashScreenActivity.this,
											"Application needs an update for further use.",
											Toast.LENGTH_SHORT).show();
									final Intent intent = new Intent(getApplicationContext(),ForceStopDialog.class);
									intent.putExtra("message","Application needs an update for further use.");
									// CLEAR_TASK together with NEW_TASK replaces the whole back
									// stack with the update screen, so back cannot reach the app.
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									SplashScreenActivity.this.startActivity(intent);
								}
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {

								Toast.makeText(getApplicationContext(),
										error.toString(), Toast.LENGTH_SHORT)
										.show();
								// Without a version reply the app goes on as with an unreadable
								// one: no update is required.
								String mobileNo = prefs.getString("consumer_no", null);
								startActivity(new Intent(SplashScreenActivity.this,
										prefs.getBoolean("logout", false) || mobileNo == null
												|| mobileNo.equalsIgnoreCase("0")
														? LoginActivity.class : home.class));
								finish();
							}
						}

				));
		return updateRequired;
	}

	/**
	 * Static, so a value set by an earlier reply is still seen by later checkVersion calls in the
	 * same process.
	 */
	public static boolean updateRequired = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.splash_screen);

		prefs = getSharedPreferences("MyPref",
				MODE_PRIVATE);
		
		try {
			// versionCode is an int, so it is prefixed with "" to make a string the reply text can
			// be compared with.
			checkVersion(""+getPackageManager().getPackageInfo(getPackageName(), 0).versionCode,getPackageManager().getPackageInfo(getPackageName(), 0).versionName);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}
}
