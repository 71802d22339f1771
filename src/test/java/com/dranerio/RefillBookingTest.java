/*
 * Books LPG refills and mechanic service through the LpgRefill screen, then reads the history
 * lists and cancels entries from the cancel lists. Each screen is reached by a home grid tile or a
 * side-menu row, and follow returns the activity that click started. Server data reaches each
 * screen through an asynchronous load into a ListView adapter. rows renders every adapter row as
 * text, and the tests match substrings of that text. Removing or altering URL entries in
 * preferences between steps drives the screens into their alerts and toasts. Within a test, an
 * order must be placed before the cancel list or history can show it, and home is followed again
 * after each finished action.
 */
package com.dranerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.GridView;
import android.widget.ListView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * LPG refill booking and mechanic service: booking, the two histories and the two cancel
 * screens, through the home tiles and the side menu against the stand-in server.
 */
public class RefillBookingTest extends ServerTest {

	/**
	 * The position is passed as the row id too, with no child view. In these tests, 0 opens the
	 * refill order, 1 the refill history and 2 the mechanic service request.
	 */
	static <T extends Activity> T tile(home h, int position) throws Exception {
		((GridView) h.findViewById(R.id.gridview)).performItemClick(null, position, position);
		return follow(h);
	}

	/**
	 * row is the view id of a clickable row, such as a side-menu entry. The click's started intent
	 * is returned through follow.
	 */
	static <T extends Activity> T menu(Activity screen, int row) throws Exception {
		screen.findViewById(row).performClick();
		return follow(screen);
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Waits until the screen's loading dialog is gone. */
	static void loaded() throws InterruptedException {
		// Ends when the latest dialog is not a progress dialog or has been dismissed. If no dialog
		// was ever shown, getLatestDialog is null, instanceof is false and the wait ends at once.
		waitUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
				|| !ShadowDialog.getLatestDialog().isShowing());
	}

	/** The text of each row of a list, once it holds at least count rows. */
	static String rows(Activity screen, int list, int count) throws InterruptedException {
		ListView view = (ListView) screen.findViewById(list);
		// The adapter is only set once the list's reply arrives, so a null adapter and a short
		// count both keep waiting. count is a minimum, and every row present once it is reached is
		// rendered.
		waitUntil(() -> view.getAdapter() != null && view.getAdapter().getCount() >= count);
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < view.getAdapter().getCount(); i++)
			rows.append(visibleText(view.getAdapter().getView(i, null, view))).append("--\n");
		return rows.toString();
	}

	/** Clicks Order Now, confirms, and returns the server's order message; OK opens home. */
	static String order(LpgRefill screen, int confirm) throws Exception {
		loaded();
		// Order Now must be clickable after loading. It is not for a consumer barred from online
		// booking.
		assertTrue(screen.findViewById(R.id.btnordernow).isClickable());
		screen.findViewById(R.id.btnordernow).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// confirm is a string resource id, and the confirm dialog's text must equal that resource.
		assertEquals(screen.getString(confirm),
				((TextView) dialog.findViewById(R.id.dialog_text_view)).getText().toString());
		dialog.findViewById(R.id.dialoge_positive_button).performClick();
		// Skips the progress dialog shown during the order request, which is itself an
		// AlertDialog.
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		AlertDialog result = (AlertDialog) ShadowDialog.getLatestDialog();
		String message = ((TextView) result.findViewById(android.R.id.message)).getText()
				.toString();
		// Pressing OK before returning lets the caller follow straight to home.
		result.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return message;
	}

	/** Cancels the first listed row after the confirm, and returns the home that opens. */
	static home cancelFirst(Activity screen) throws Exception {
		ListView list = (ListView) screen.findViewById(R.id.booking_list);
		// Waits for at least one row. The cancel button is then taken from a freshly inflated view
		// of row 0, and its confirm is accepted.
		rows(screen, R.id.booking_list, 1);
		list.getAdapter().getView(0, null, list).findViewById(R.id.cancel_button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialoge_positive_button).performClick();
		// Returns the home screen that the accepted cancel starts.
		return follow(screen);
	}

	static void toast(String text) throws InterruptedException {
		// Waits for an exact text rather than a new toast, so an earlier toast with the same text
		// satisfies it at once.
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void bookRefillFromHomeTile() throws Exception {
		home h = logIn("anita", "anita@123");
		LpgRefill refill = tile(h, 0);
		assertEquals("LPG Refill Order", text(refill, R.id.title_tv));
		assertEquals("Anita Menon", text(refill, R.id.conname));
		assertEquals("7001234", text(refill, R.id.conno));
		// The seeded history already holds order 50001, as refillHistoryFromHomeTile shows, and
		// the new booking is numbered 50002.
		assertEquals("Your LPG refill is booked. Order No. 50002, Ref No. 101/50002.",
				order(refill, R.string.lpg_dialog_msg));
		h = follow(refill);
		// At least two rows, the seeded order and the new one. The new row is last, with an empty
		// delivery date and the status Booked.
		String history = rows(menu(h, R.id.book_inner_second_rl), R.id.refill_list, 2);
		assertTrue(history, history.contains("Ref No :\n101/50002\nOrder No :\n50002\n"));
		assertTrue(history, history.endsWith("Delivery / Attended Date :\nStatus :\nBooked\n--\n"));
		// The cancel list shows the new booking first, since it is the only open one.
		assertTrue(rows(menu(h, R.id.book_inner_third_rl), R.id.booking_list, 1)
				.startsWith("Ref No :\n101/50002\n"));
	}

	@Test
	public void requestMechanicServiceAndSeeItInHistory() throws Exception {
		home h = logIn("anita", "anita@123");
		LpgRefill service = tile(h, 2);
		// The set-burner price is waited on as the sign that the price reply has been shown.
		waitUntil(() -> text(service, R.id.tv_price_set_burner).length() > 0);
		assertEquals("Mechanic Service Request", text(service, R.id.title_tv));
		// The five prices are joined with spaces so one comparison covers the 1-, 2-, 3- and
		// 4-burner rows and the set.
		assertEquals("100 125 150 175 250", text(service, R.id.tv_price_1_burner) + " "
				+ text(service, R.id.tv_price_2_burner) + " "
				+ text(service, R.id.tv_price_3_burner) + " "
				+ text(service, R.id.tv_price_4_burner) + " "
				+ text(service, R.id.tv_price_set_burner));
		assertEquals("Your mechanic service request is registered. Order No. 70001, "
				+ "Ref No. 101/70001.", order(service, R.string.hotplate_dialog_msg));
		HotplateHistory history = menu(follow(service), R.id.mechanic_inner_second_rl);
		assertEquals("Mechanic Service History", text(history, R.id.title_tv));
		// The mechanic history labels its date Attended Date, unlike the refill history's combined
		// label.
		String rows = rows(history, R.id.refill_list, 1);
		assertTrue(rows, rows.startsWith("Ref No :\n101/70001\nOrder No :\n70001\n"));
		assertTrue(rows, rows.contains("\nAttended Date :\n"));
		assertTrue(rows, rows.endsWith("Status :\nRegistered\n--\n"));
	}

	@Test
	public void refillHistoryFromHomeTile() throws Exception {
		RefillHistory history = tile(logIn("anita", "anita@123"), 1);
		assertEquals("Refill Booking History", text(history, R.id.title_tv));
		assertEquals("Ref No :\n101/50001\nOrder No :\n50001\nOrder Date :\n02-01-2024\n"
				+ "Delivery / Attended Date :\n04-01-2024\nStatus :\nDelivered\n--\n",
				rows(history, R.id.refill_list, 1));
	}

	@Test
	public void cancelRefillBooking() throws Exception {
		home h = logIn("anita", "anita@123");
		LpgRefill refill = menu(h, R.id.book_inner_first_rl);
		order(refill, R.string.lpg_dialog_msg);
		// cancelFirst returns home, which is reused for the following menu and tile clicks.
		h = cancelFirst(menu(follow(refill), R.id.book_inner_third_rl));
		assertEquals("Your booking 101/50002 is cancelled.", ShadowToast.getTextOfLatestToast());
		menu(h, R.id.book_inner_third_rl);
		// With its only open booking cancelled, the cancel list reports that no record was found.
		toast("No record found.");
		// Two history rows: the cancelled booking keeps its reference 101/50002 but now ends with
		// the status Cancelled.
		String history = rows(tile(h, 1), R.id.refill_list, 2);
		assertTrue(history, history.contains("Ref No :\n101/50002\n"));
		assertTrue(history, history.endsWith("Status :\nCancelled\n--\n"));
	}

	@Test
	public void cancelMechanicServiceRequest() throws Exception {
		home h = logIn("anita", "anita@123");
		LpgRefill service = menu(h, R.id.mechanic_inner_first_rl);
		order(service, R.string.hotplate_dialog_msg);
		CancelHotplateRequest cancel = menu(follow(service), R.id.mechanic_inner_third_rl);
		assertEquals("Mechanic Service > Cancel", text(cancel, R.id.title_tv));
		h = cancelFirst(cancel);
		assertEquals("Your service request 101/70001 is cancelled.",
				ShadowToast.getTextOfLatestToast());
		menu(h, R.id.mechanic_inner_third_rl);
		toast("No record found.");
		String history = rows(menu(h, R.id.mechanic_inner_second_rl), R.id.refill_list, 1);
		assertTrue(history, history.endsWith("Status :\nCancelled\n--\n"));
	}

	@Test
	public void consumerBarredFromOnlineRefillCannotOrder() throws Exception {
		LpgRefill refill = tile(logIn("ravi", "ravi@123"), 0);
		// This alert is the support-library AlertDialog, a different class from
		// android.app.AlertDialog, so the wait names it in full.
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof
				android.support.v7.app.AlertDialog);
		assertEquals("Online refill booking is not available for your connection. "
				+ "Please book at your distributor.", ((TextView) ShadowDialog.getLatestDialog()
						.findViewById(android.R.id.message)).getText().toString());
		assertFalse(refill.findViewById(R.id.btnordernow).isClickable());
	}

	static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void historiesWithoutUrlShowAnError() throws Exception {
		home h = logIn("anita", "anita@123");
		// Removing both history URLs leaves the two history screens with no address. Each screen
		// then toasts unexpected_string.
		prefs().edit().remove("refillorderhistory").remove("hotplateorderhistory").commit();
		tile(h, 1);
		toast(string(R.string.unexpected_string));
		// Clearing the toasts keeps the second wait from passing on the first screen's identical
		// message.
		ShadowToast.reset();
		menu(h, R.id.mechanic_inner_second_rl);
		toast(string(R.string.unexpected_string));
	}

	@Test
	public void serviceScreensWithoutUrlsAskToLogInAgain() throws Exception {
		home h = logIn("anita", "anita@123");
		// Without these URLs, both LpgRefill modes, the refill at tile 0 and the mechanic service
		// at tile 2, show the invalid-access alert and leave Order Now unclickable.
		prefs().edit().remove("onlinerefillinfo").remove("mechanic_service_price_list").commit();
		for (int position : new int[] { 0, 2 }) {
			LpgRefill screen = tile(h, position);
			waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
					&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
			assertEquals("Invalid access! Please login again", ((TextView) ShadowDialog
					.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
			assertFalse(screen.findViewById(R.id.btnordernow).isClickable());
			// Dismissed so that the next pass's wait must see a new alert.
			ShadowDialog.getLatestDialog().dismiss();
		}
	}

	@Test
	public void orderWithoutBookingUrlShowsConnectionError() throws Exception {
		LpgRefill refill = tile(logIn("anita", "anita@123"), 0);
		loaded();
		// Removed only after the screen has loaded, so just the order request lacks an address.
		// Order Now is enabled again after the error, so the user can retry.
		prefs().edit().remove("booking").commit();
		refill.findViewById(R.id.btnordernow).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialoge_positive_button).performClick();
		toast(string(R.string.connection_error_message));
		assertTrue(refill.findViewById(R.id.btnordernow).isEnabled());
	}

	@Test
	public void failedCancelLeavesTheTappedRowCancellable() throws Exception {
		home h = logIn("anita", "anita@123");
		LpgRefill refill = tile(h, 0);
		order(refill, R.string.lpg_dialog_msg);
		CancelBooking cancel = menu(follow(refill), R.id.book_inner_third_rl);
		ListView list = (ListView) cancel.findViewById(R.id.booking_list);
		rows(cancel, R.id.booking_list, 1);
		// tapped and other are two separately inflated views of row 0. Only tapped is clicked,
		// which shows the disabled state belongs to the clicked view alone.
		View tapped = list.getAdapter().getView(0, null, list).findViewById(R.id.cancel_button);
		View other = list.getAdapter().getView(0, null, list).findViewById(R.id.cancel_button);
		// Appending -gone to the cancel URL makes the cancel request fail with the connection
		// error that the later wait expects.
		prefs().edit().putString("booking_cancel",
				prefs().getString("booking_cancel", "") + "-gone").commit();
		tapped.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialoge_positive_button).performClick();
		// The tapped button is disabled while the request runs and enabled again after it fails,
		// so the row can still be cancelled.
		assertFalse(tapped.isEnabled());
		assertTrue(other.isEnabled());
		toast(string(R.string.connection_error_message));
		assertTrue(tapped.isEnabled());
	}
}
