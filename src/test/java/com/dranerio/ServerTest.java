/*
 * Gives every test class a fresh GasServer and an app that looks as if it were installed on a
 * device, then offers helpers that drive the main looper until the app reaches a state.
 * startServer runs before each test and stopServer after it, so nothing served leaks from one test
 * to the next. waitUntil is the one place that advances the looper, and follow, logIn and the
 * tests all poll through it while the app's requests run. prefs reads the same preference file
 * that the tests seed and check.
 */
package com.dranerio;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import stub.gas.GasServer;

/**
 * Runs each test against a fresh stand-in server, with the signing certificate that a device
 * would give the app.
 */
@RunWith(AppTestRunner.class)
public abstract class ServerTest {

	/**
	 * Set anew by startServer before each test; a test may stop it early to see how the app
	 * behaves without a server.
	 */
	protected GasServer server;

	@Before
	public void startServer() throws Exception {
		// The server starts before any activity is built, so the first request an activity sends
		// already finds it.
		server = GasServer.start();
		Context app = RuntimeEnvironment.getApplication();
		PackageInfo info = shadowOf(app.getPackageManager())
				.getInternalMutablePackageInfo(app.getPackageName());
		// The certificate is read at run time; if target/stub.cer is absent, readAllBytes throws
		// and every test of the class fails in setup.
		info.signatures = new Signature[] { new Signature(
				Files.readAllBytes(Paths.get("target/stub.cer"))) };
		// A fixed ANDROID_ID, so the app reads the same device id in every test.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID,
				"9774d56d682e549c");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication()
				.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
	}

	/** Runs the main looper until the condition holds, for at most twenty seconds. */
	protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// Twenty seconds from now; with the 20 ms sleep that allows about a thousand polls. A
		// condition that already holds returns at once without idling the looper at all.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Waits for the activity to start another one, and starts it as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T follow(Activity from) throws Exception {
		Intent[] next = new Intent[1];
		// The one-slot array lets the lambda keep the intent it saw. getNextStartedActivity hands
		// each started intent out once, so a second call would miss it.
		waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertNotNull(next[0].getComponent());
		// The cast is unchecked: if the started class is not the T the caller assigns it to, the
		// ClassCastException comes at the caller, not here.
		Class<T> type = (Class<T>) Class.forName(next[0].getComponent().getClassName());
		// setup runs the new screen through create, start and resume, as a launch would.
		return Robolectric.buildActivity(type, next[0]).setup().get();
	}

	/** Logs in through the login screen and returns the home screen it opens. */
	protected static home logIn(String username, String password) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Typing and the click happen only once the login screen has put a checklogin value into
		// the preferences.
		waitUntil(() -> prefs().getString("checklogin", null) != null);
		((EditText) login.findViewById(R.id.login_username)).setText(username);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_button).performClick();
		return follow(login);
	}

	/** The text of every shown TextView below view, one a line. */
	protected static String visibleText(View view) {
		StringBuilder text = new StringBuilder();
		// A hidden or gone view gives nothing, for itself and for its whole subtree.
		if (view.getVisibility() != View.VISIBLE)
			return "";
		if (view instanceof TextView) {
			CharSequence shown = ((TextView) view).getText();
			// An empty EditText gives its hint instead. For example, a TextView "A" followed by an
			// empty EditText with hint "B" gives "A\nB\n".
			if (shown.length() == 0 && view instanceof EditText)
				shown = ((EditText) view).getHint();
			if (shown != null && shown.length() > 0)
				text.append(shown).append('\n');
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				text.append(visibleText(((ViewGroup) view).getChildAt(i)));
		return text.toString();
	}
}
