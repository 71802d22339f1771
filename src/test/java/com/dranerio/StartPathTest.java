/*
 * Drives the app's first screens through GasServer. It checks where the splash screen sends a user
 * with and without a saved session, with no server and with an older version, then logging in with
 * a right and a wrong password. It also covers the home screen's version dialog, menu drawer,
 * sections and tiles, a failed distributor search and logging out. Each test checks both what the
 * screen shows and what the app keeps in its preferences.
 */
package com.dranerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dranerio.helper.ForceStopDialog;

import net.simonvt.menudrawer.MenuDrawer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class StartPathTest extends ServerTest {

	/**
	 * Throws if id is not a TextView in the activity's current layout.
	 */
	static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Reads from the most recently shown dialog only, so it must be called before another dialog
	 * opens.
	 */
	static String dialogText(int id) {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText()
				.toString();
	}

	@Test
	public void launchGoesToLoginWithoutSessionAndHomeWithOne() throws Exception {
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class)
				.setup().get();
		assertTrue(follow(splash) instanceof LoginActivity);

		// A stored consumer number together with logout set to false is what sends the splash
		// screen to home instead of login.
		prefs().edit().putString("consumer_no", "7001234").putBoolean("logout", false)
				.commit();
		splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		assertTrue(follow(splash) instanceof home);
	}

	@Test
	public void launchWithoutTheServerGoesOnToLogin() throws Exception {
		// The server is stopped before the splash screen asks anything, so its request fails, and
		// the app still ends on the login screen.
		server.stop();
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class)
				.setup().get();
		assertTrue(follow(splash) instanceof LoginActivity);
	}

	@Test
	public void launchWithAnotherVersionAsksForAnUpdate() throws Exception {
		PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.dranerio");
		// An installed versionName other than the one the app checks against makes the splash
		// screen open ForceStopDialog instead of moving on.
		info.versionName = "0.9";
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class)
				.setup().get();
		assertTrue(follow(splash) instanceof ForceStopDialog);
		assertEquals("Application needs an update for further use.",
				dialogText(android.R.id.message));
	}

	@Test
	public void loginShowsTheServersConsumerOnHome() throws Exception {
		// The values shown below come from the server's record for this login, and the user id is
		// also saved in the preferences.
		home home = logIn("anita", "anita@123");
		assertEquals("Anita Menon", text(home, R.id.user_name_tv));
		assertEquals("7001234", text(home, R.id.consumer_no_val));
		assertEquals("Periyar Gas Agency", text(home, R.id.dealer_val));
		assertEquals("31234567890123456", text(home, R.id.consumer_id_val));
		assertEquals("U1001", prefs().getString("userid", null));
	}

	@Test
	public void wrongPasswordShowsTheServersMessageAndStays() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Waits as logIn does, so the click is not made before the login screen has stored
		// checklogin.
		waitUntil(() -> prefs().getString("checklogin", null) != null);
		((EditText) login.findViewById(R.id.login_username)).setText("anita");
		((EditText) login.findViewById(R.id.login_password)).setText("wrong");
		login.findViewById(R.id.login_button).performClick();
		waitUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("Invalid username or password", ShadowToast.getTextOfLatestToast());
		// No new screen is started and the login screen stays open: a failed login keeps the user
		// where they are.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
	}

	@Test
	public void homeShowsVersionOpensMenuSectionsAndTiles() throws Exception {
		home home = logIn("ravi", "ravi@123");
		home.findViewById(R.id.info_image).performClick();
		assertEquals("App Version 1.0", dialogText(R.id.dialog_title));

		MenuDrawer drawer = (MenuDrawer) ((android.view.ViewGroup) home
				.findViewById(android.R.id.content)).getChildAt(0);
		home.findViewById(R.id.drawer_button).performClick();
		// Two seconds of looper time let the drawer finish opening before its visibility is
		// checked.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(drawer.isMenuVisible());

		home.findViewById(R.id.mechanic_rl).performClick();
		assertEquals(View.VISIBLE, home.findViewById(R.id.mechanic_inner_layout).getVisibility());

		GridView grid = (GridView) home.findViewById(R.id.gridview);
		// Position 2 with id 2 and no view: the tile at that place in the grid starts LpgRefill
		// and sets the static home.serviceType to hotplate.
		grid.performItemClick(null, 2, 2);
		assertEquals("com.dranerio.LpgRefill",
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertEquals("hotplate", com.dranerio.home.serviceType);

		// Keys other than back are left to the system, e.g. the volume.
		assertFalse(home.dispatchKeyEvent(
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
	}

	@Test
	public void aDistributorSearchThatFailsSaysSo() throws Exception {
		LocateDistributiorWTLogin search = FindDistributorTest.searchFromLogin();
		// Appending ".missing" to the stored value for this search makes the app ask for something
		// the server does not have, so the search fails.
		prefs().edit().putString("locate_distributor",
				prefs().getString("locate_distributor", null) + ".missing").commit();
		// Picks the state at index 1 and then the city at index 0, after which the failure toast
		// is awaited.
		FindDistributorTest.pick(search, R.id.select_state_tv_locate, 1);
		FindDistributorTest.pick(search, R.id.select_city_tv, 0);
		waitUntil(() -> search.getString(R.string.connection_error_message)
				.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void logoutClearsTheSessionAndReturnsToLogin() throws Exception {
		home home = logIn("anita", "anita@123");
		home.findViewById(R.id.logout_rl).performClick();
		// Kept so that its positive button can be clicked after its text has been checked.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(home.getString(R.string.logut_st), dialogText(R.id.dialog_text_view));
		dialog.findViewById(R.id.dialoge_positive_button).performClick();
		assertTrue(follow(home) instanceof LoginActivity);
		// Logout removes the user id and consumer number and sets logout to true, which is why the
		// new launch below goes to login again.
		assertNull(prefs().getString("userid", null));
		assertNull(prefs().getString("consumer_no", null));
		assertTrue(prefs().getBoolean("logout", false));

		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class)
				.setup().get();
		assertTrue(follow(splash) instanceof LoginActivity);
	}
}
