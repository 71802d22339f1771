/*
 * Drives the distributor-finding screens: district search with and without login, the popup that a
 * listed distributor's icon opens, the showcase and email screens, and the nearby map fed with
 * simulated GPS fixes. search picks a state and a district through list dialogs and waits until
 * the list holds one leading row plus the expected dealers. populateItems then creates the rows,
 * so popup can click a row's icon and read the latest PopupWindow's entries. Map assertions
 * collect markers through getMapAsync after idling the main looper. Failure tests point a
 * request's address in the preferences at a reply that is not XML.
 */
package com.dranerio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class FindDistributorTest extends ServerTest {

	/** An address the stand-in answers with a reply that is not XML. */
	static final String notXml = "https://gas-service.example/mobile_api_coded_123A/android_app_version.txt";

	/** The search screen that the login screen's link opens. */
	static LocateDistributiorWTLogin searchFromLogin() throws Exception {
		// setup takes the login screen through create, start and resume.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The search reads its addresses from the preferences at once; urlMap outlives a test.
		waitUntil(() -> prefs().contains("locate_distributor"));
		login.findViewById(R.id.locate_link).performClick();
		return follow(login);
	}

	/** Opens the home tile and returns the screen it starts. */
	static <T extends Activity> T tile(home home, int tile) throws Exception {
		((GridView) home.findViewById(R.id.gridview)).performItemClick(null, tile, tile);
		// The view is null because the grid's listener is given only the position and id, and both
		// are the tile index.
		return follow(home);
	}

	/** Waits, as a user would, until the screen's progress dialog is gone. */
	static void awaitLoading() throws Exception {
		// A finished load leaves its dismissed progress dialog as the latest one, hence the
		// isShowing check; null also passes.
		waitUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
				|| !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Picks an item of the dialog that tapping the view opens. */
	static void pick(Activity screen, int view, int item) throws Exception {
		// Waiting first keeps the tap from landing while the previous load's dialog is still up.
		awaitLoading();
		screen.findViewById(view).performClick();
		// The latest alert dialog is the state or district list just opened. clickOnItem chooses
		// by position, and that choice starts the next load.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/** Picks the state and district, and returns the list once it shows the dealers. */
	static ListView search(Activity screen, int state, int district, int dealers)
			throws Exception {
		pick(screen, R.id.select_state_tv_locate, state);
		pick(screen, R.id.select_city_tv, district);
		ListView list = screen.findViewById(R.id.dist_lv);
		// The count is one leading row plus the dealers, so search(screen, 0, 0, 2) waits for 3
		// rows, the same count dealerListChangesOnlyWhenTheLoadEnds expects.
		waitUntil(() -> list.getCount() == 1 + dealers);
		awaitLoading();
		// The ListView has no child views until populateItems lays its rows out, and without them
		// getChildAt in popup would return null.
		shadowOf(list).populateItems();
		return list;
	}

	/** Taps a listed distributor's icon and returns its popup's entries. */
	static ViewGroup popup(ListView list, int dealer) {
		// Dealer 0 is child 1, because child 0 is the leading row.
		list.getChildAt(1 + dealer).findViewById(R.id.quick_image_view_wrapper).performClick();
		Application app = RuntimeEnvironment.getApplication();
		// The entries sit under R.id.tracks in the content of the latest PopupWindow the
		// application recorded.
		return shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tracks);
	}

	static void choose(ViewGroup popup, String entry) {
		// An entry matches when its visible text is the label plus a newline, as in "Email\nOpen
		// Map\nShowcase\n". Every match is clicked, and nothing happens if none matches.
		for (int i = 0; i < popup.getChildCount(); i++)
			if (visibleText(popup.getChildAt(i)).equals(entry + "\n"))
				popup.getChildAt(i).performClick();
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The map of the screen's map fragment, as Play services hands it on. */
	static GoogleMap map(Activity screen) {
		// A one-slot array lets the lambda store the map, because a lambda may only capture
		// effectively final locals.
		GoogleMap[] map = new GoogleMap[1];
		// The screen's base class decides whether R.id.map is looked up as a support fragment or a
		// platform fragment.
		if (screen instanceof FragmentActivity)
			((SupportMapFragment) ((FragmentActivity) screen).getSupportFragmentManager()
					.findFragmentById(R.id.map)).getMapAsync(ready -> map[0] = ready);
		else
			((MapFragment) screen.getFragmentManager().findFragmentById(R.id.map))
					.getMapAsync(ready -> map[0] = ready);
		// getMapAsync answers through the main looper, so idling it delivers the map; without
		// this, null would be returned.
		shadowOf(Looper.getMainLooper()).idle();
		return map[0];
	}

	/** The markers of the screen's map: title, place and, for the 5 kg icon, "5kg". */
	static List<String> markers(Activity screen) {
		List<String> shown = new ArrayList<>();
		// Each entry is the title, a space and the position's toString, with " 5kg" added when the
		// icon resource is the 5 kg drawable, e.g. "title lat/lng: (9.9816,76.2999) 5kg".
		for (Marker marker : map(screen).getMarkers())
			shown.add(marker.getTitle() + " " + marker.getPosition()
					+ (marker.getIcon() != null
							&& marker.getIcon().getResourceId() == R.drawable.ic_5kg_distributor ? " 5kg" : ""));
		return shown;
	}

	/**
	 * The suggestion text is fixed, so tests vary only the name and the email; the submit click
	 * comes last.
	 */
	static void fill(Activity form, String name, String email) {
		((EditText) form.findViewById(R.id.email_name)).setText(name);
		((EditText) form.findViewById(R.id.email_id)).setText(email);
		((EditText) form.findViewById(R.id.email_suggestion)).setText("Evening delivery, please");
		form.findViewById(R.id.btnsubmit_email).performClick();
	}

	/** Opens nearby from home with the location permission granted, and gives it a fix. */
	static NearByDistributorActivity nearby(double lat, double lng) throws Exception {
		return nearby(lat, lng, true);
	}

	/** As above; without granted, the permission is granted through the screen's own request. */
	static NearByDistributorActivity nearby(double lat, double lng, boolean granted)
			throws Exception {
		// Logging in comes first, because the nearby screen is opened from home tile 10.
		home home = logIn("anita", "anita@123");
		Application app = RuntimeEnvironment.getApplication();
		// Granting before the tile is clicked lets the screen locate without asking for
		// permission.
		if (granted)
			shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// GPS is enabled before the screen opens, because the fix below comes through the GPS
		// provider.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		NearByDistributorActivity nearby = tile(home, 10);
		shadowOf(Looper.getMainLooper()).idle();
		if (!granted) {
			// The exact permissions and request code the screen asked for are read, so the result
			// is delivered the way the screen expects it.
			String[] asked = shadowOf(nearby).getLastRequestedPermission().requestedPermissions;
			shadowOf(app).grantPermissions(asked);
			// Robolectric does not answer permission requests, so the result is passed to
			// onRequestPermissionsResult directly. The single GRANTED entry covers a request for
			// one permission.
			nearby.onRequestPermissionsResult(
					shadowOf(nearby).getLastRequestedPermission().requestCode, asked,
					new int[] { android.content.pm.PackageManager.PERMISSION_GRANTED });
			shadowOf(Looper.getMainLooper()).idle();
		}
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		// The fix reaches the screen through the main looper, and idling it starts the distributor
		// load that awaitLoading then waits out.
		shadowOf(locations).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		awaitLoading();
		return nearby;
	}

	/** Taps "pick a place" and answers the picker as it would. */
	static void pickPlace(NearByDistributorActivity nearby, String name, double lat, double lng)
			throws Exception {
		nearby.findViewById(R.id.tv_pickuplocation).performClick();
		// The picker itself never runs: its intent is taken from the started-for-result queue and
		// answered with the extras the screen reads.
		Intent picker = shadowOf(nearby).getNextStartedActivityForResult().intent;
		shadowOf(nearby).receiveResult(picker, Activity.RESULT_OK, new Intent()
				.putExtra("place_name", name).putExtra("place_latitude", lat)
				.putExtra("place_longitude", lng).putExtra("place_address", name));
		awaitLoading();
	}

	@Test
	public void searchLoggedInListsTheDistrictsDistributorsAndShowsTheirShowcase() throws Exception {
		// Tile 9 opens the logged-in search, and state 1, district 0 yields one dealer.
		LocateDistributior search = tile(logIn("ravi", "ravi@123"), 9);
		ListView list = search(search, 1, 0, 1);
		// endsWith skips the text of the leading row.
		assertTrue(visibleText(list).endsWith("Palace City Gas\nSayyaji Rao Road, Mysuru\n"));

		choose(popup(list, 0), "Showcase");
		ShowcaseDistributor showcase = follow(search);
		// The showcase fills its fields only after its request returns, so the wait is on a field
		// that the reply sets.
		waitUntil(() -> !text(showcase, R.id.propertier_val).isEmpty());
		assertEquals("Palace City Gas", text(showcase, R.id.dist_name_details));
		assertEquals("M. Shankar", text(showcase, R.id.propertier_val));
		assertEquals("Mysuru Area Office", text(showcase, R.id.area_office_val));
	}

	@Test
	public void searchWithoutLoginListsTheDistrictsDistributors() throws Exception {
		ListView list = search(searchFromLogin(), 1, 0, 1);
		assertTrue(visibleText(list).endsWith("Palace City Gas\nSayyaji Rao Road, Mysuru\n"));
	}

	@Test
	public void showcaseShowsTheServersDetailsAndCallsAndMails() throws Exception {
		LocateDistributiorWTLogin search = searchFromLogin();
		// State 0, district 0 yields two dealers, and this is dealer 0's popup.
		ViewGroup popup = popup(search(search, 0, 0, 2), 0);
		// The logged-out popup offers exactly these three entries, in this order.
		assertEquals("Email\nOpen Map\nShowcase\n", visibleText(popup));
		choose(popup, "Showcase");
		ShowcaseDistributorWTLogin showcase = follow(search);
		waitUntil(() -> !text(showcase, R.id.propertier_val).isEmpty());
		String shown = visibleText(showcase.findViewById(android.R.id.content));
		// Each value must be a whole visible line, so a value that only appears inside a longer
		// text fails.
		for (String value : new String[] { "MG Road, Kochi", "K. Varghese", "04842345678",
				"9847100101", "periyar@gas.example", "5240", "Kochi Area Office",
				"MG Road to Kadavanthra, Kochi", "Best Distributor 2019", "Safety Award 2021" })
			assertTrue(value, shown.contains("\n" + value + "\n"));

		// The permission is granted before the number is clicked, because that click starts an
		// ACTION_CALL intent.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		showcase.findViewById(R.id.mobile_val).performClick();
		Intent call = shadowOf(showcase).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:9847100101", call.getDataString());
		showcase.findViewById(R.id.email_val).performClick();
		Intent mail = shadowOf(showcase).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "periyar@gas.example" },
				mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	@Test
	public void emailFromThePopupPostsAndShowsTheServersMessage() throws Exception {
		LocateDistributior search = tile(logIn("anita", "anita@123"), 9);
		// Dealer 1's name is the one the email form repeats.
		choose(popup(search(search, 0, 0, 2), 1), "Email");
		EmailDistributor form = follow(search);
		assertEquals("This email will be sent to Marine Drive LPG", text(form, R.id.email_dist_first_tv));
		fill(form, "Anita Menon", "anita@mail.example");
		// A sent mail returns to home and shows a toast with the reply's reference.
		assertTrue(follow(form) instanceof home);
		assertEquals("Your mail M1 has been sent to Marine Drive LPG", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emailRefusesAMissingNameAndABadAddress() throws Exception {
		LocateDistributiorWTLogin search = searchFromLogin();
		choose(popup(search(search, 0, 0, 2), 0), "Email");
		EmailDistributorWTLogin form = follow(search);
		// A single space counts as a missing name.
		fill(form, " ", "anita@mail.example");
		assertEquals("Name is mandatory", ShadowToast.getTextOfLatestToast());
		// The name is valid this time, so the toast comes from the email check.
		fill(form, "Anita Menon", "anita@mail");
		assertEquals("Invalid Email", ShadowToast.getTextOfLatestToast());
		// Neither refusal leaves a progress dialog as the latest dialog.
		assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
	}

	@Test
	public void popupMapAndSeeMapShowTheDistributorsMarker() throws Exception {
		home home = logIn("anita", "anita@123");
		LocateDistributior search = tile(home, 9);
		choose(popup(search(search, 0, 0, 2), 0), "Open Map");
		DistributoMap map = follow(search);
		// The screen asks for its map in onCreate and again in onResume, before Play services
		// answers, so the marker may be placed twice, one upon the other: a user sees one.
		assertEquals("[Periyar Gas Agency lat/lng: (9.9816,76.2999)]",
				new LinkedHashSet<>(markers(map)).toString());

		// Tile 8 opens the contact screen, whose See Map button shows the same distributor's
		// marker once its fields have loaded.
		ImpContactInfo info = tile(home, 8);
		waitUntil(() -> !text(info, R.id.dist_name_val).isEmpty());
		info.findViewById(R.id.see_map_button).performClick();
		assertEquals("[Periyar Gas Agency lat/lng: (9.9816,76.2999)]",
				new LinkedHashSet<>(markers(follow(info))).toString());
	}

	@Test
	public void nearbyMarksTheFixAndTheDistributorsNearItAndAPickedPlace() throws Exception {
		// The fix at 9.97, 76.28 is marked as the current position, together with the two
		// distributors near it.
		NearByDistributorActivity nearby = nearby(9.97, 76.28);
		assertEquals("[Current Position lat/lng: (9.97,76.28), "
				+ "Marine Drive LPG lat/lng: (9.9774,76.2767), "
				+ "Periyar Gas Agency (Free Trade 5KG Cyl Available) lat/lng: (9.9816,76.2999) 5kg]",
				markers(nearby).toString());

		GoogleMap map = map(nearby);
		// Marker 2 is the 5 kg distributor listed above, and clicking its info window opens the
		// logged-out showcase from this screen.
		map.clickInfoWindow(map.getMarkers().get(2));
		ShowcaseDistributorWTLogin showcase = follow(nearby);
		waitUntil(() -> !text(showcase, R.id.propertier_val).isEmpty());
		assertEquals("Periyar Gas Agency", text(showcase, R.id.dist_name_details));

		// A picked place replaces the fix's markers, so only the place and the distributor near it
		// remain.
		pickPlace(nearby, "Mysuru Palace", 12.3052, 76.6552);
		assertEquals("[Mysuru Palace lat/lng: (12.3052,76.6552), "
				+ "Palace City Gas (Free Trade 5KG Cyl Available) lat/lng: (12.3051,76.6551) 5kg]",
				markers(nearby).toString());
	}

	@Test
	public void aPlaceWithNoDistributorNearShowsOnlyThePlace() throws Exception {
		NearByDistributorActivity nearby = nearby(9.97, 76.28);
		// With no distributor near the picked place, a toast shows and the map keeps only the
		// place's marker.
		pickPlace(nearby, "Nagpur", 21.1458, 79.0882);
		assertEquals("No Contoso Distributor found.", ShadowToast.getTextOfLatestToast());
		assertEquals("[Nagpur lat/lng: (21.1458,79.0882)]", markers(nearby).toString());
	}

	@Test
	public void nearbyMarksTheFixOnceThePermissionItAskedForIsGranted() throws Exception {
		// With granted false, the fix arrives only after the screen's own permission request has
		// been answered.
		assertTrue(markers(nearby(9.97, 76.28, false))
				.contains("Current Position lat/lng: (9.97,76.28)"));
	}

	@Test
	public void dealerListChangesOnlyWhenTheLoadEnds() throws Exception {
		LocateDistributior search = tile(logIn("anita", "anita@123"), 9);
		// The state is picked with the normal executor, so its districts load at once.
		pick(search, R.id.select_state_tv_locate, 0);
		ListView list = search.findViewById(R.id.dist_lv);
		// The rows are created before the district's load, so the list holds rows while the load
		// runs.
		shadowOf(list).populateItems();
		PausedExecutorService background = new PausedExecutorService();
		// From here, AsyncTask work queues on the paused executor and runs only when runAll is
		// called.
		ShadowPausedAsyncTask.overrideExecutor(background);
		pick(search, R.id.select_city_tv, 0);
		// runAll runs the background part, and the result's delivery stays queued on the main
		// looper.
		background.runAll();
		// The load has run but its result still waits on the main looper when the list lays out
		// its rows again, without measuring them anew.
		list.layout(0, 0, 100, 9000);
		// Idling delivers the result, and the list then holds the leading row plus two dealers.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, list.getCount());
	}

	@Test
	public void showcaseListsIndentedAwardsAndItsDialogEndsWithTheScreen() throws Exception {
		LocateDistributior search = tile(logIn("anita", "anita@123"), 9);
		choose(popup(search(search, 0, 0, 2), 0), "Showcase");
		// The intent is taken rather than followed, so the showcase can be built twice from it.
		Intent open = shadowOf(search).getNextStartedActivity();
		ActivityController<ShowcaseDistributor> left =
				Robolectric.buildActivity(ShowcaseDistributor.class, open).setup();
		// Right after setup, the latest dialog is the showcase's loading dialog.
		ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The screen is destroyed while it is still loading, and the dialog must not outlive it.
		left.pause().stop().destroy();
		assertFalse(loading.isShowing());

		// A second screen built from the same intent loads fully, and each award shows on its own
		// line.
		ShowcaseDistributor showcase = Robolectric.buildActivity(ShowcaseDistributor.class, open)
				.setup().get();
		waitUntil(() -> !text(showcase, R.id.propertier_val).isEmpty());
		assertEquals("Best Distributor 2019\nSafety Award 2021\n",
				visibleText(showcase.findViewById(R.id.award_warpper_ll)));
	}

	/** Waits for the toast that says the server is under maintenance. */
	static void awaitMaintenance() throws InterruptedException {
		String maintenance = RuntimeEnvironment.getApplication().getString(R.string.maintaince_message);
		// This returns as soon as the latest toast is the maintenance text, so callers reset
		// toasts before a second wait.
		waitUntil(() -> maintenance.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void showcaseAndEmailShowTheMaintenanceMessageForAReplyThatIsNotXml() throws Exception {
		LocateDistributiorWTLogin search = searchFromLogin();
		ListView list = search(search, 0, 0, 2);
		// Both addresses are changed after the list has loaded, so only the showcase and email
		// requests get the reply that is not XML.
		prefs().edit().putString("distributor_showcase", notXml)
				.putString("send_mail", notXml).commit();
		choose(popup(list, 0), "Showcase");
		follow(search);
		awaitMaintenance();

		// Without this reset, the first maintenance toast would satisfy the second wait at once.
		ShadowToast.reset();
		choose(popup(list, 0), "Email");
		fill(follow(search), "Anita Menon", "anita@mail.example");
		awaitMaintenance();
	}

	@Test
	public void loggedInShowcaseShowsTheMaintenanceMessageForAReplyThatIsNotXml() throws Exception {
		LocateDistributior loggedIn = tile(logIn("anita", "anita@123"), 9);
		// The address is changed before the search, yet the state and district lists still load,
		// because only the showcase address changes.
		prefs().edit().putString("distributor_showcase", notXml).commit();
		choose(popup(search(loggedIn, 0, 0, 2), 0), "Showcase");
		follow(loggedIn);
		awaitMaintenance();
	}
}
