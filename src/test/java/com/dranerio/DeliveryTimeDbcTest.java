/*
 * Drives the preferred-time, DBC and subsidy opt-out screens end to end from a logged-in home
 * screen. Helpers open a screen by home tile or side-menu row and then call settle, which polls
 * Robolectric's latest dialog until no progress dialog shows, so assertions read a screen whose
 * request has finished. One test user starts with a preferred time stored and the other without,
 * and tests that change stored state reopen the screen to check the change. Failure tests point a
 * request's address in the preferences at a reply that is not XML, remove the address, or clear
 * the network.
 */
package com.dranerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/** Preferred delivery time, DBC (second cylinder) and subsidy opt-out. */
public class DeliveryTimeDbcTest extends ServerTest {

	/**
	 * Day and month are zero-padded in the pattern, so the string compares exactly with the date
	 * fields the screens show.
	 */
	static final String today = LocalDate.now()
			.format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));

	/** A reply that is not XML, as an error page is: the server's version file. */
	static final String notXml =
			"https://gas-service.example/mobile_api_coded_123A/android_app_version.txt";

	static String text(Activity activity, int id) {
		// The cast throws if the id names a view that is not a TextView.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Waits until the screen's request is answered: no progress dialog is showing. */
	static void settle() throws InterruptedException {
		// This also holds when no dialog has shown yet, because null is not a ProgressDialog, so a
		// screen that never loads does not stall the wait.
		waitUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
				|| !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Opens the screen of a home tile and waits for its first request. */
	static <T extends Activity> T tile(home home, int position) throws Exception {
		GridView grid = (GridView) home.findViewById(R.id.gridview);
		// The view is null because the grid's listener is given only the position and id; both are
		// the tile index here.
		grid.performItemClick(null, position, position);
		return open(home);
	}

	/** Clicks a side-menu row of the screen and waits for the screen it opens. */
	static <T extends Activity> T menu(Activity from, int row) throws Exception {
		from.findViewById(row).performClick();
		return open(from);
	}

	static <T extends Activity> T open(Activity from) throws Exception {
		// settle then waits out the first request of the new screen.
		T next = follow(from);
		settle();
		return next;
	}

	/** Picks an item of the list dialog that clicking the view opens. */
	static void pick(Activity activity, int view, int item) throws InterruptedException {
		activity.findViewById(view).performClick();
		// The cast is to the platform AlertDialog, so pick only suits views that open that dialog
		// type. settle covers picks that start a request, as the time-slot pick does for the
		// extra-charge text.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
		settle();
	}

	/** Clicks OK on the app's confirm dialog. */
	static void confirm() {
		// The OK button is found by id in the app's own dialog layout, not as a platform dialog
		// button.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialoge_positive_button)
				.performClick();
	}

	static String toastAfter(Runnable action) throws InterruptedException {
		// The reset comes first so that a toast left over from an earlier step cannot satisfy the
		// wait. The wait then also covers toasts that appear only after a reply arrives.
		ShadowToast.reset();
		action.run();
		waitUntil(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void setPreferredTimeFromHomeTile() throws Exception {
		// Tile 4 opens PTD for a user with no time stored, so the form starts empty and editable.
		PTD ptd = tile(logIn("anita", "anita@123"), 4);
		// Submitting before a weekday is picked is refused with a toast.
		assertEquals("Weekday field is mandatory",
				toastAfter(() -> ptd.findViewById(R.id.submit_button_ptd).performClick()));
		// Weekday item 2 is Friday and slot item 1 is 14:00-17:00, as the later toast confirms.
		// The slot pick also loads the RS. 25 charge text.
		pick(ptd, R.id.weekday_val_tv, 2);
		pick(ptd, R.id.timeslot_val_tv, 1);
		assertEquals("Friday", text(ptd, R.id.weekday_val_tv));
		assertEquals("As per your selection of preferred time you are liable to pay RS. 25"
				+ " extra over the cost of normal booking.", text(ptd, R.id.extra_charges));
		// Submit only opens the confirm dialog, and the toast with the reference comes after
		// confirm.
		ptd.findViewById(R.id.submit_button_ptd).performClick();
		assertEquals("Your preferred time of delivery is set to Friday, 14:00-17:00."
				+ " Reference No. PTD1002", toastAfter(DeliveryTimeDbcTest::confirm));
		assertTrue(follow(ptd) instanceof home);
	}

	@Test
	public void editPreferredTimeFromSideMenu() throws Exception {
		// This user already has Wednesday 11:00-14:00 stored, and the side-menu row opens PTD
		// prefilled with it.
		PTD ptd = menu(logIn("ravi", "ravi@123"), R.id.prefer_inner_third_rl);
		assertEquals("Wednesday", text(ptd, R.id.weekday_val_tv));
		assertEquals("11:00-14:00", text(ptd, R.id.timeslot_val_tv));
		// Slot item 2 is 14:00-17:00, and the weekday stays Wednesday.
		pick(ptd, R.id.timeslot_val_tv, 2);
		ptd.findViewById(R.id.submit_button_ptd).performClick();
		// With a time already stored, the confirm dialog carries the edit message rather than the
		// one for a new time.
		assertEquals(ptd.getString(R.string.ptd_diaolg_edit_msg), ((TextView) ShadowDialog
				.getLatestDialog().findViewById(R.id.dialog_text_view)).getText().toString());
		assertEquals("Your preferred time of delivery is changed to Wednesday, 14:00-17:00."
				+ " Reference No. PTD1001", toastAfter(DeliveryTimeDbcTest::confirm));
		assertTrue(follow(ptd) instanceof home);
	}

	@Test
	public void viewAndCancelPreferredTime() throws Exception {
		home home = logIn("ravi", "ravi@123");
		// The view row shows the stored request together with the reason field that cancelling
		// requires.
		PTDcancel view = menu(home, R.id.prefer_inner_second_rl);
		assertEquals("PTD1001", text(view, R.id.ref_no_val));
		assertEquals("Wednesday", text(view, R.id.preffer_day_val));
		assertEquals("11:00-14:00", text(view, R.id.preffer_time_val));
		assertEquals("Active", text(view, R.id.status_val));
		assertEquals(View.VISIBLE, view.findViewById(R.id.ptd_reason).getVisibility());
		// An empty reason is refused by a toast before any confirm dialog shows.
		assertEquals("Reason Field is mandatory", toastAfter(
				() -> view.findViewById(R.id.submit_button_ptd_cancel).performClick()));
		((EditText) view.findViewById(R.id.ptd_reason)).setText("Working hours changed");
		view.findViewById(R.id.submit_button_ptd_cancel).performClick();
		assertEquals("Your preferred time of delivery request PTD1001 is cancelled.",
				toastAfter(DeliveryTimeDbcTest::confirm));
		// The cancelled request is gone: reopening the row shows the empty-state message and hides
		// the whole details wrapper.
		PTDcancel after = menu(follow(view), R.id.prefer_inner_second_rl);
		assertEquals("You have no preferred time of delivery request.",
				text(after, R.id.else_message));
		assertEquals(View.GONE, after.findViewById(R.id.ptd_cancel_wrapper).getVisibility());
	}

	/** Applies for a DBC connection from home tile 5 and returns the home screen it opens. */
	static home applyDbc(home home) throws Exception {
		// Tile 5 opens DBCBooking, which shows the Apply button only while no request is pending.
		DBCBooking dbc = tile(home, 5);
		assertEquals("Anita Menon", text(dbc, R.id.conname));
		assertEquals(View.VISIBLE, dbc.findViewById(R.id.btnordernow).getVisibility());
		dbc.findViewById(R.id.btnordernow).performClick();
		confirm();
		// ProgressDialog is a subclass of AlertDialog, so it is excluded here, or the loading
		// dialog would match before the result arrives.
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Your DBC request is registered. Reference No. DBC5001",
				((TextView) done.findViewById(android.R.id.message)).getText().toString());
		// Only OK on the result dialog leads on to the next screen.
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return follow(dbc);
	}

	@Test
	public void applyForDbcFromHomeTile() throws Exception {
		home home = logIn("anita", "anita@123");
		// Cancel on the confirm dialog files nothing: reopened, the screen offers Apply again.
		tile(home, 5).findViewById(R.id.btnordernow).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialoge_negative_button).performClick();
		// Applying with the same home screen files DBC5001.
		home = applyDbc(home);
		DBCBooking again = tile(home, 5);
		assertEquals("Your DBC request DBC5001 is already pending", text(again, R.id.con));
		// A pending request hides Apply as INVISIBLE, which keeps its space, while the message
		// names the pending reference.
		assertEquals(View.INVISIBLE, again.findViewById(R.id.btnordernow).getVisibility());
	}

	@Test
	public void viewAndCancelDbcRequest() throws Exception {
		home home = applyDbc(logIn("anita", "anita@123"));
		CancelDBCRequest view = menu(home, R.id.dbc_inner_second_rl);
		assertEquals("DBC5001", text(view, R.id.ref_no_val_dbc));
		assertEquals("7001234", text(view, R.id.cons_no_val_dbc));
		// The apply date is today because the request was filed in this same test.
		assertEquals(today, text(view, R.id.apply_date_val_dbc));
		assertEquals("Pending", text(view, R.id.request_status_val_dbc));
		assertEquals(View.VISIBLE, view.findViewById(R.id.cancel_button_dbc).getVisibility());
		view.findViewById(R.id.cancel_button_dbc).performClick();
		assertEquals("Your DBC request DBC5001 is cancelled.",
				toastAfter(DeliveryTimeDbcTest::confirm));
		// Cancelling keeps the record: reopened, it shows Cancelled with today as the cancel date,
		// and no cancel button.
		CancelDBCRequest after = menu(follow(view), R.id.dbc_inner_second_rl);
		assertEquals("Cancelled", text(after, R.id.request_status_val_dbc));
		assertEquals(today, text(after, R.id.cancel_date_val_dbc));
		assertEquals(View.GONE, after.findViewById(R.id.cancel_button_dbc).getVisibility());
	}

	@Test
	public void optOutOfSubsidyFromHomeTile() throws Exception {
		home home = logIn("anita", "anita@123");
		// Tile 3 opens OptOutSubsidy with confirm showing, because this user has not opted out
		// yet.
		OptOutSubsidy optOut = tile(home, 3);
		assertEquals(View.VISIBLE, optOut.findViewById(R.id.confirm_opt_out).getVisibility());
		assertEquals("Select atleast one option", toastAfter(
				() -> optOut.findViewById(R.id.confirm_opt_out).performClick()));
		((RadioButton) optOut.findViewById(R.id.yes1_opt)).setChecked(true);
		optOut.findViewById(R.id.confirm_opt_out).performClick();
		// confirm starts the request, and settle waits for it before the message on the same
		// screen is read.
		confirm();
		settle();
		assertEquals("You have opted out of the LPG subsidy. Your name will be shown in the"
				+ " Scroll of Honour.", text(optOut, R.id.opt_user_message));
		assertEquals(View.GONE, optOut.findViewById(R.id.confirm_opt_out).getVisibility());
		// After opting out, the answers are locked on the same screen: confirm is gone and No is
		// disabled.
		assertFalse(optOut.findViewById(R.id.no1_opt).isEnabled());

		// Reopening shows the stored state: the message dated today, and Yes checked and disabled.
		OptOutSubsidy again = tile(home, 3);
		assertEquals("You have opted out of the LPG subsidy on " + today,
				text(again, R.id.opt_user_message));
		assertTrue(((RadioButton) again.findViewById(R.id.yes1_opt)).isChecked());
		assertFalse(again.findViewById(R.id.yes1_opt).isEnabled());
	}

	@Test
	public void newPreferredTimeWhileOneIsSetShowsTheServersReason() throws Exception {
		// This user already has a time stored, so tile 4 shows the message instead of the form and
		// hides the wrapper.
		PTD ptd = tile(logIn("ravi", "ravi@123"), 4);
		assertEquals("Your preferred time of delivery is already set to Wednesday,"
				+ " 11:00-14:00. Use Edit Preferred Time to change it.",
				text(ptd, R.id.else_message_ptd));
		assertEquals(View.GONE, ptd.findViewById(R.id.ptd_wrapper).getVisibility());
	}

	@Test
	public void optOutShowsTheMaintenanceMessageForABadReplyAndInvalidAccessForNone()
			throws Exception {
		home home = logIn("anita", "anita@123");
		OptOutSubsidy optOut = tile(home, 3);
		// The address is changed after the screen has loaded, so only the submit request gets the
		// reply that is not XML.
		prefs().edit().putString("opt_out_subsidy", notXml).commit();
		((RadioButton) optOut.findViewById(R.id.yes1_opt)).setChecked(true);
		optOut.findViewById(R.id.confirm_opt_out).performClick();
		assertEquals(optOut.getString(R.string.maintaince_message),
				toastAfter(DeliveryTimeDbcTest::confirm));
		// With the key removed, the screen's own load has no address to use, and the app answers
		// with a login-again alert.
		prefs().edit().remove("opt_out_subsidy").commit();
		tile(home, 3);
		// It waits on the support-library AlertDialog, the type AlertHelper.showAlert builds,
		// which a check for the platform AlertDialog would not match.
		waitUntil(() -> ShadowDialog.getLatestDialog()
				instanceof android.support.v7.app.AlertDialog);
		assertEquals("Invalid access! Please login again", ((TextView) ShadowDialog
				.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
	}

	@Test
	public void repliesThatDoNotParseShowTheMaintenanceMessage() throws Exception {
		home home = logIn("anita", "anita@123");
		String maintenance = home.getString(R.string.maintaince_message);
		PTD ptd = tile(home, 4);
		// The address is changed after the form has loaded, so only the charge request made by the
		// slot pick gets the reply that is not XML.
		prefs().edit().putString("ptd_time_charges", notXml).commit();
		pick(ptd, R.id.weekday_val_tv, 2);
		// The reset between the picks makes the checked toast the one from the slot's charge
		// request.
		ShadowToast.reset();
		pick(ptd, R.id.timeslot_val_tv, 1);
		assertEquals(maintenance, ShadowToast.getTextOfLatestToast());
		// A charge reply that fails to parse also hides Submit.
		assertEquals(View.GONE, ptd.findViewById(R.id.submit_button_ptd).getVisibility());

		// Now the first loads of both screens fail to parse. tile and menu settle before
		// returning, so the toast has already shown when it is read.
		prefs().edit().putString("prefer_time_delivery", notXml)
				.putString("canceldbc", notXml).commit();
		ShadowToast.reset();
		tile(home, 4);
		assertEquals(maintenance, ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		menu(home, R.id.dbc_inner_second_rl);
		assertEquals(maintenance, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noReplyOrNoNetworkShowsAConnectionError() throws Exception {
		home home = logIn("ravi", "ravi@123");
		String error = home.getString(R.string.connection_error_message);
		// Without the checkdbc address, opening tile 5 gets no reply, and waitUntil covers the
		// toast that comes after it.
		prefs().edit().remove("checkdbc").commit();
		ShadowToast.reset();
		tile(home, 5);
		waitUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals(error, ShadowToast.getTextOfLatestToast());

		PTDcancel view = menu(home, R.id.prefer_inner_second_rl);
		((EditText) view.findViewById(R.id.ptd_reason)).setText("Working hours changed");
		// Clearing the active network in the shadow makes the cancel submit show the same
		// connection error.
		shadowOf((ConnectivityManager) view.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		assertEquals(error, toastAfter(
				() -> view.findViewById(R.id.submit_button_ptd_cancel).performClick()));
	}
}
