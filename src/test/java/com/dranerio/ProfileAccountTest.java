/*
 * Drives the profile, username, password, contact, important-contacts and change-of-distributor
 * screens end to end under Robolectric against a running GasServer. Each test logs in through
 * logIn and opens a screen by clicking a row or tile, then hands the click's started intent to
 * follow to get the next screen. Replies arrive on background tasks, so every assertion about
 * server data first polls with waitUntil on a view, a toast count or the latest dialog. Some tests
 * rewrite a URL stored in preferences or reseed the server's data file to force an error path.
 * reseed replaces the inherited server field, so later calls in the same test reach the new
 * instance.
 */
package com.dranerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Calendar;

import stub.gas.GasServer;

/** Profile, username, password, contact, important contacts and the change of distributor. */
public class ProfileAccountTest extends ServerTest {

	/**
	 * The cast to TextView also covers EditText and Button, which extend it. An id missing from
	 * the layout gives null, and the getText call then throws NullPointerException rather than
	 * returning empty text.
	 */
	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The shown text of the views, one a line. */
	static String visibleTextOf(Activity activity, int... ids) {
		// The order of ids fixes the order of the joined text, and the assertions compare that
		// whole string at once.
		StringBuilder text = new StringBuilder();
		for (int id : ids)
			text.append(visibleText(activity.findViewById(id)));
		return text.toString();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Clicks a side-menu row or tile of from and returns the screen it opens. */
	static <T extends Activity> T open(Activity from, int row) throws Exception {
		// performClick runs the listener on the test thread, so the started intent is already
		// recorded when follow reads it.
		from.findViewById(row).performClick();
		return follow(from);
	}

	/** Runs the click and returns the text of the toast it leads to. */
	static String toastAfter(Runnable click) throws InterruptedException {
		// The count is taken before the click so the wait ends only on a toast the click produced.
		// Checking the latest text alone would pass at once when two steps show the same message.
		int shown = ShadowToast.shownToastCount();
		click.run();
		// Polls because the toast usually follows a server reply handled on a background task.
		waitUntil(() -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Confirms the app's custom_dialog. */
	static void confirm() {
		// Clicks the custom dialog's own positive-button id, not a standard BUTTON_POSITIVE. The
		// dialog must already be the latest shown.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialoge_positive_button).performClick();
	}

	/**
	 * item is a zero-based index into the list dialog that the field's click opens. For example, 0
	 * picks the first distributor the server listed.
	 */
	static void pick(Activity activity, int id, int item) {
		activity.findViewById(id).performClick();
		// Assumes the click opened its list dialog synchronously, so it is the latest dialog and
		// an AlertDialog when clickOnItem runs.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
	}

	static void pickDate(Activity activity, int id, Calendar day) {
		activity.findViewById(id).performClick();
		// The picker opens on the click itself, so it is the latest dialog here.
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// updateDate takes a zero-based month, which Calendar.MONTH already is, so the fields pass
		// through unchanged.
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
				day.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper delivers the date-set callback, so the field is filled before the
		// next pick or the submit.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Restarts the stand-in on its seed data with text replaced by replacement. */
	void reseed(String text, String replacement) throws Exception {
		// The running server is stopped first so the new one can start on the edited data. The
		// edits go into a temp copy, so stubs/gas-data.txt itself never changes.
		server.stop();
		Path seed = Files.createTempFile("gas-data", ".txt");
		// String.replace swaps every occurrence, not only the first. If text is absent, the data
		// loads unchanged and the test runs on the normal seed.
		Files.writeString(seed, Files.readString(Paths.get("stubs/gas-data.txt"))
				.replace(text, replacement));
		// The stub.data property points GasServer.start at the copy. It is cleared, and the file
		// deleted, in finally whether or not start succeeds.
		System.setProperty("stub.data", seed.toString());
		try {
			server = GasServer.start();
		} finally {
			System.clearProperty("stub.data");
			Files.delete(seed);
		}
	}

	/** The login screen with the name and password typed in, not yet sent. */
	static LoginActivity tryLogIn(String username, String password) throws Exception {
		// setup runs create, start, resume and visible, so the login screen's startup work is
		// already under way when it returns.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Waits until preferences hold a checklogin value, so the caller's later login click does
		// not run before the screen's startup has stored it.
		waitUntil(() -> prefs().getString("checklogin", null) != null);
		type(login, R.id.login_username, username);
		type(login, R.id.login_password, password);
		return login;
	}

	@Test
	public void profileShowsTheServersDataAndSavesTheMobile() throws Exception {
		home home = logIn("anita", "anita@123");
		profile screen = open(home, R.id.profile_inner_first_rl);
		// A non-empty consumer number shows the profile reply has been applied. Only then are the
		// five views and the three phone fields read.
		waitUntil(() -> !text(screen, R.id.profileconno).isEmpty());
		assertEquals("Periyar Gas Agency\n7001234\nAnita Menon\n12 Canal Road, Kochi\n"
				+ "anita@mail.example\n", visibleTextOf(screen, R.id.profiledisname,
						R.id.profileconno, R.id.profileconname, R.id.profileaddress,
						R.id.profileconsumer));
		assertEquals("9847012345", text(screen, R.id.edtprofilemobile));
		assertEquals("0484", text(screen, R.id.edtprofilelandline1));
		assertEquals("2401122", text(screen, R.id.edtprofilelandline2));

		// The new mobile is saved, and the profile is reopened from the screen follow returns.
		// Finding the number again shows it came back from the server, not just from the edit box
		// left on screen.
		type(screen, R.id.edtprofilemobile, "9847099999");
		assertEquals("Your profile has been updated.",
				toastAfter(() -> screen.findViewById(R.id.btnprofilesave).performClick()));
		profile again = open(follow(screen), R.id.profile_inner_first_rl);
		waitUntil(() -> !text(again, R.id.profileconno).isEmpty());
		assertEquals("9847099999", text(again, R.id.edtprofilemobile));
	}

	@Test
	public void changedUsernameLogsIn() throws Exception {
		home home = logIn("anita", "anita@123");
		ChangeUsername screen = open(home, R.id.profile_inner_second_rl);
		type(screen, R.id.change_username, "anita.m");
		screen.findViewById(R.id.submit_button).performClick();
		// The submit opens a confirm. The toast checked here comes only after that confirm is
		// accepted.
		assertEquals("Your username has been changed to anita.m.", toastAfter(() -> confirm()));
		assertTrue(follow(screen) instanceof home);

		// Logging in under the new name and finding the same user id U1001 shows the rename kept
		// the existing account.
		logIn("anita.m", "anita@123");
		assertEquals("U1001", prefs().getString("userid", null));
	}

	@Test
	public void changedPasswordReplacesTheOldOne() throws Exception {
		home home = logIn("ravi", "ravi@123");
		ChangePassword screen = open(home, R.id.profile_inner_third_rl);
		type(screen, R.id.current_password, "ravi@123");
		type(screen, R.id.new_password, "thrissur#9");
		type(screen, R.id.confirm_password, "thrissur#9");
		screen.findViewById(R.id.submit_button).performClick();
		assertEquals("Your password has been changed.", toastAfter(() -> confirm()));
		assertTrue(follow(screen) instanceof home);

		// tryLogIn stops before sending, so the click and its toast can be checked here. The old
		// password must now be refused before the new one is accepted.
		LoginActivity old = tryLogIn("ravi", "ravi@123");
		assertEquals("Invalid username or password",
				toastAfter(() -> old.findViewById(R.id.login_button).performClick()));
		logIn("ravi", "thrissur#9");
		// U1002 is the same user id as before the change, so the new password belongs to the same
		// account.
		assertEquals("U1002", prefs().getString("userid", null));
	}

	@Test
	public void contactSendsTheMessageToTheDistributor() throws Exception {
		home home = logIn("ravi", "ravi@123");
		Contact screen = open(home, R.id.contact_rl);
		// These values come from the logged-in consumer's own distributor, so the two seeded users
		// see different contact details.
		assertEquals("Pooram Gas Service\nRound North, Thrissur\n04872331122\n",
				visibleTextOf(screen, R.id.txtdisnamecontact1, R.id.txtaddresscontact1,
						R.id.txtphonecontact1));
		type(screen, R.id.edtsubjectcontact, "Late delivery");
		type(screen, R.id.edtmessagecontact, "My refill came a week late.");
		screen.findViewById(R.id.btnsubmitcontact).performClick();
		// ProgressDialog extends AlertDialog, so the second test keeps the wait running until the
		// progress dialog gives way to the reply's alert.
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		AlertDialog thanks = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Thank You! Your message has been sent to your distributor",
				((TextView) thanks.findViewById(android.R.id.message)).getText().toString());
		// An emptied subject shows the form was reset after a successful send.
		assertEquals("", text(screen, R.id.edtsubjectcontact));
	}

	@Test
	public void importantContactsShowAndOpenTheDistributorsMap() throws Exception {
		home home = logIn("anita", "anita@123");
		((GridView) home.findViewById(R.id.gridview)).performItemClick(null, 8, 8);
		ImpContactInfo screen = follow(home);
		// The customer-care number is the first field checked. Its text is the sign the contacts
		// reply has been applied.
		waitUntil(() -> !text(screen, R.id.cc_no_val).isEmpty());
		assertEquals("1800-555-0101\nPeriyar Gas Agency\nMG Road, Kochi\n04842345678\n"
				+ "0484-5550199\nKochi Area Office\nPanampilly Nagar, Kochi\n0484-5550150\n"
				+ "9995550101\n", visibleTextOf(screen, R.id.cc_no_val, R.id.dist_name_val,
						R.id.dist_add_val, R.id.dist_phone_val, R.id.emergency_no_val,
						R.id.area_office_val, R.id.office_add_val, R.id.service_cell_no_val,
						R.id.sms_booking_val));

		screen.findViewById(R.id.see_map_button).performClick();
		// The map button's intent is read without following it. The coordinates travel as double
		// extras under lat and lang and are compared with zero tolerance, so the parsed seed
		// values must match exactly.
		Intent map = shadowOf(screen).getNextStartedActivity();
		assertEquals(DistributoMap.class.getName(), map.getComponent().getClassName());
		assertEquals(9.9816, map.getDoubleExtra("lat", 0), 0);
		assertEquals(76.2999, map.getDoubleExtra("lang", 0), 0);
		assertEquals("Periyar Gas Agency", map.getStringExtra("dist_name"));
	}

	/** Opens the change form and waits for the server's reply. */
	static ChangeDistributor changeForm(home home) throws Exception {
		// The row opens the change form. The wait that follows accepts either outcome.
		ChangeDistributor form = open(home, R.id.change_distributor_inner_first_rl);
		// Ends when the form is filled from the server or when the error text is shown. A pending
		// request shows the error view instead of the form, and the wait must not hang in that
		// case.
		waitUntil(() -> !text(form, R.id.name_val).isEmpty()
				|| form.findViewById(R.id.error_msg_tv).getVisibility() == View.VISIBLE);
		return form;
	}

	@Test
	public void changeDistributorFilesARequestWithTheMobile() throws Exception {
		home home = logIn("anita", "anita@123");
		ChangeDistributor form = changeForm(home);
		assertEquals("Anita Menon\n7001234\nPeriyar Gas Agency\n", visibleTextOf(form,
				R.id.name_val, R.id.cons_val, R.id.current_dist_val));
		// Item 0 leaves the date selector GONE, while item 1 in the next test makes it VISIBLE.
		// The wrapper's visibility follows the chosen entry.
		pick(form, R.id.disti_drop_dowmn, 0);
		assertEquals("Marine Drive LPG - IOCL", text(form, R.id.disti_drop_dowmn));
		assertEquals(View.GONE, form.findViewById(R.id.date_drop_down_wrapper).getVisibility());
		pick(form, R.id.reason_drop_dowmn, 4);
		type(form, R.id.mobile_edit_box, "9847012345");
		form.findViewById(R.id.submit_button_change).performClick();
		assertEquals("Your distributor change request No. 5001 has been submitted.",
				toastAfter(() -> confirm()));

		// A second visit shows the pending-request message for 5001 in the error view instead of a
		// fresh form.
		ChangeDistributor again = changeForm(follow(form));
		assertEquals("Your distributor change request No. 5001 is pending. View or cancel it first.",
				text(again, R.id.error_msg_tv));
	}

	@Test
	public void changeRequestByDatesShowsAndCancels() throws Exception {
		home home = logIn("anita", "anita@123");
		ChangeDistributor form = changeForm(home);
		pick(form, R.id.disti_drop_dowmn, 1);
		assertEquals(View.VISIBLE, form.findViewById(R.id.date_drop_down_wrapper).getVisibility());
		pick(form, R.id.reason_drop_dowmn, 0);
		// day starts at today and is moved one day forward before each pick. From the 10th, for
		// example, the three fields get the 11th, 12th and 13th, all distinct and after today.
		// pickDate reads the fields before the next add, so the shared instance is safe to mutate.
		Calendar day = Calendar.getInstance();
		for (int id : new int[] { R.id.date_drop_dowmn, R.id.date_drop_dowmn_second,
				R.id.date_drop_dowmn_third }) {
			day.add(Calendar.DAY_OF_MONTH, 1);
			pickDate(form, id, day);
		}
		form.findViewById(R.id.submit_button_change).performClick();
		// The toast text is not checked here. The wait only makes sure the request was sent before
		// the status screen opens.
		toastAfter(() -> confirm());

		CancelChangeDistributor view = open(follow(form), R.id.change_distributor_inner_second_rl);
		waitUntil(() -> !text(view, R.id.name_val).isEmpty());
		// The status screen reuses the form's field ids to show the stored request, including the
		// distributor and reason chosen above.
		assertEquals("Request No. 5001 is Pending.\nAnita Menon\n7001234\nPeriyar Gas Agency\n"
				+ "Pooram Gas Service\nDelayed Refill Supply\n", visibleTextOf(view,
						R.id.status_tv, R.id.name_val, R.id.cons_val, R.id.current_dist_val,
						R.id.disti_drop_dowmn, R.id.reason_drop_dowmn));
		// On this screen the submit button cancels the shown request after the confirm.
		view.findViewById(R.id.submit_button_change).performClick();
		assertEquals("Your distributor change request No. 5001 has been cancelled.",
				toastAfter(() -> confirm()));

		CancelChangeDistributor cancelled = open(follow(view),
				R.id.change_distributor_inner_second_rl);
		waitUntil(() -> !text(cancelled, R.id.name_val).isEmpty());
		// Once cancelled, the date label reads Cancelled Date and the cancel button is GONE, so
		// the same request cannot be cancelled twice.
		assertEquals("Cancelled Date", text(cancelled, R.id.accepted_date_tv));
		assertEquals(View.GONE, cancelled.findViewById(R.id.submit_button_change).getVisibility());
	}

	@Test
	public void formsRefuseMissingOrShortFields() throws Exception {
		home home = logIn("anita", "anita@123");
		profile profile = open(home, R.id.profile_inner_first_rl);
		waitUntil(() -> !text(profile, R.id.profileconno).isEmpty());
		// Five digits instead of ten draw the length message on save.
		type(profile, R.id.edtprofilemobile, "98470");
		assertEquals("Mobile no. must be of 10 digits",
				toastAfter(() -> profile.findViewById(R.id.btnprofilesave).performClick()));

		// Opened from the same home screen, since open only needs a screen that still holds the
		// row's view.
		Contact contact = open(home, R.id.contact_rl);
		// A message without a subject, so the subject check is the one that fails.
		type(contact, R.id.edtmessagecontact, "Hello");
		assertEquals("Please enter subject",
				toastAfter(() -> contact.findViewById(R.id.btnsubmitcontact).performClick()));

		ChangeDistributor form = changeForm(home);
		// A distributor and a mobile are given but no reason is picked, so the reason check is the
		// one that fails.
		pick(form, R.id.disti_drop_dowmn, 0);
		type(form, R.id.mobile_edit_box, "9847012345");
		assertEquals("Reason field is mandatory",
				toastAfter(() -> form.findViewById(R.id.submit_button_change).performClick()));
	}

	@Test
	public void contactSentOnceThenToAnUnknownHostSaysSo() throws Exception {
		Contact screen = open(logIn("ravi", "ravi@123"), R.id.contact_rl);
		// Waits until the contact address is stored, so the loop's first pass can reuse it.
		waitUntil(() -> prefs().contains("contactdealer"));
		// The first pass posts to the stored address and the second to an unresolvable host. Each
		// pass retypes both fields, since a successful send clears the subject.
		for (String url : new String[] { prefs().getString("contactdealer", null),
				"https://nowhere.example/contactdealer.php" }) {
			prefs().edit().putString("contactdealer", url).commit();
			type(screen, R.id.edtsubjectcontact, "Late delivery");
			type(screen, R.id.edtmessagecontact, "My refill came a week late.");
			// Clearing the recorded dialogs makes the wait below look only at the dialog this
			// click shows.
			ShadowDialog.reset();
			screen.findViewById(R.id.btnsubmitcontact).performClick();
			// Ends when the latest dialog is hidden or is no longer the progress dialog, that is,
			// once the reply or the failure has been handled.
			waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing()
					|| !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		}
		// After the failing pass, the toast is the connection error and the latest dialog is still
		// the progress dialog. The error path therefore shows no thank-you alert.
		assertEquals(screen.getString(R.string.connection_error_message),
				ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
	}

	@Test
	public void profileShowsTheMaintenanceMessageForAReplyThatIsNotXml() throws Exception {
		home home = logIn("anita", "anita@123");
		// Points the profile request at FindDistributorTest.notXml, so its reply cannot be read as
		// XML.
		prefs().edit().putString("show_profile_consumer", FindDistributorTest.notXml).commit();
		open(home, R.id.profile_inner_first_rl);
		FindDistributorTest.awaitMaintenance();
	}

	@Test
	public void changeFormListsADistributorWithNoCompanyId() throws Exception {
		// Blanks one distributor's company id in the seed. That entry is then listed with an empty
		// suffix after the dash, and its date selector stays GONE.
		reseed("company\t2\tCompany B", "company\t\tCompany B");
		ChangeDistributor form = changeForm(logIn("anita", "anita@123"));
		pick(form, R.id.disti_drop_dowmn, 1);
		assertEquals("Pooram Gas Service - ", text(form, R.id.disti_drop_dowmn));
		assertEquals(View.GONE, form.findViewById(R.id.date_drop_down_wrapper).getVisibility());
	}

	@Test
	public void importantContactsWithACoordinateThatIsNoNumberShowTheMaintenanceMessage()
			throws Exception {
		// Appending N makes the latitude fail to parse as a number. The contacts screen reports
		// this with the maintenance message.
		reseed("9.9816\t76.2999", "9.9816 N\t76.2999");
		FindDistributorTest.tile(logIn("anita", "anita@123"), 8);
		FindDistributorTest.awaitMaintenance();
	}
}
