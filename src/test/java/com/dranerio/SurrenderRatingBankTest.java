/*
 * Covers three home tiles against GasServer: surrender of a connection at position 6, rating the
 * distributor at 7 and bank account seeding at 11, plus the request screen for a filed surrender.
 * Most tests file something, go back to home, open the same tile again and check that the screen
 * now shows the saved request read-only. Other tests break one reply by editing the value stored
 * under an endpoint's key in the preferences, then check the message the app shows. tile, confirm
 * and waitForToast do the clicking and waiting that every test repeats.
 */
package com.dranerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

public class SurrenderRatingBankTest extends ServerTest {

	static String day(LocalDate date) {
		// Two-digit day and month and a four-digit year, joined by dashes, which is the form the
		// tests expect in the app's text.
		return date.format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Opens the home tile at position and returns the screen it starts. */
	static <T extends Activity> T tile(home home, int position) throws Exception {
		((GridView) home.findViewById(R.id.gridview)).performItemClick(null, position, position);
		// The grid click starts the new screen from home, so follow reads it from home's started
		// intents.
		return follow(home);
	}

	/** Clicks OK on the app's custom confirm dialog that is showing. */
	static void confirm() {
		// Works only while the latest dialog has a dialoge_positive_button; otherwise findViewById
		// gives null and the click throws.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialoge_positive_button).performClick();
	}

	static void waitForToast(String text) throws InterruptedException {
		// text.equals keeps the wait going while no toast has shown yet, since equals(null) is
		// false. An older toast with the same text would end the wait at once, which is why some
		// tests reset ShadowToast first.
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Answers yes, yes, reason 2 on the surrender form, submits and confirms. */
	static AlertDialog fileSurrender(Surrender form) throws Exception {
		// Submit shows once the form has loaded for a consumer who has not filed yet.
		waitUntil(() -> form.findViewById(R.id.submit).getVisibility() == View.VISIBLE);
		form.findViewById(R.id.yes1).performClick();
		form.findViewById(R.id.yes2).performClick();
		form.findViewById(R.id.opt2).performClick();
		form.findViewById(R.id.submit).performClick();
		confirm();
		// ProgressDialog extends AlertDialog, so the loading dialog has to be excluded; the wait
		// ends only when the result dialog has replaced it.
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void surrenderShowsTheServersMessageThenTheSavedAnswersReadOnly() throws Exception {
		Surrender form = tile(logIn("anita", "anita@123"), 6);
		waitUntil(() -> text(form, R.id.headinglable).length() > 0);
		assertEquals("Surrender of connection 7001234 with distributor Periyar Gas Agency",
				text(form, R.id.headinglable));

		AlertDialog result = fileSurrender(form);
		// The expected message carries today's date in the day() form, so the request is stamped
		// with the day it is filed.
		String message = "Your surrender request of " + day(LocalDate.now())
				+ " is Submitted with your distributor.";
		assertEquals(message,
				((TextView) result.findViewById(android.R.id.message)).getText().toString());
		// OK on the result dialog returns the app to home, which follow(form) picks up before the
		// tile is opened again.
		result.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		Surrender again = tile(follow(form), 6);
		waitUntil(() -> text(again, R.id.headinglable).equals(message));
		// Once filed, the form hides submit, shows the saved answers checked but disabled, and
		// replaces the heading with the same message.
		assertEquals(View.INVISIBLE, again.findViewById(R.id.submit).getVisibility());
		for (int id : new int[] { R.id.yes1, R.id.yes2, R.id.opt2 }) {
			assertTrue(((RadioButton) again.findViewById(id)).isChecked());
			assertFalse(again.findViewById(id).isEnabled());
		}
	}

	@Test
	public void surrenderRefusesAnUnansweredQuestionAndOffersTheAffidavitForNo()
			throws Exception {
		Surrender form = tile(logIn("anita", "anita@123"), 6);
		waitUntil(() -> form.findViewById(R.id.submit).getVisibility() == View.VISIBLE);
		// Question 1 is left unanswered, so submit refuses with a toast.
		form.findViewById(R.id.yes2).performClick();
		form.findViewById(R.id.opt1).performClick();
		form.findViewById(R.id.submit).performClick();
		assertEquals("All Fields Are Mandatory !!", ShadowToast.getTextOfLatestToast());

		// Answering no to question 1 offers the affidavit instead of refusing.
		form.findViewById(R.id.no1).performClick();
		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals(form.getString(R.string.affidavit_string),
				((TextView) offer.findViewById(R.id.dialog_text_view)).getText().toString());
		confirm();
		Intent[] chooser = new Intent[1];
		waitUntil(() -> (chooser[0] = shadowOf(form).getNextStartedActivity()) != null);
		// The app wraps its ACTION_VIEW intent in a chooser, and the link carries the logged-in
		// user's id, U1001.
		assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
		Intent view = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://gas-service.example/mobile_api_coded_123A/surrender_affidavit.php"
				+ "?userid=U1001", view.getDataString());
	}

	@Test
	public void surrenderRequestShowsItsDatesAndStatusAndCancels() throws Exception {
		Surrender form = tile(logIn("anita", "anita@123"), 6);
		// OK on the result dialog comes first, so the request screen below finds a filed request.
		fileSurrender(form).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		home home = follow(form);
		home.findViewById(R.id.surrender_inner_second_rl).performClick();
		CancelSurrenderConnection request = follow(home);
		waitUntil(() -> text(request, R.id.surrender_status_val).length() > 0);
		assertEquals("7001234", text(request, R.id.cons_no_val));
		// The apply date is today, since the request was filed just above.
		assertEquals(day(LocalDate.now()), text(request, R.id.apply_date_val));
		assertEquals("Submitted", text(request, R.id.surrender_status_val));
		// The cancel button is visible while the request is Submitted and gone once it is
		// Cancelled, as the check at the end shows.
		assertEquals(View.VISIBLE,
				request.findViewById(R.id.cancel_button_surrender).getVisibility());

		request.findViewById(R.id.cancel_button_surrender).performClick();
		confirm();
		// The toast confirms the cancel, and the app then returns to home.
		waitForToast("Your surrender request has been cancelled.");
		home = follow(request);

		home.findViewById(R.id.surrender_inner_second_rl).performClick();
		CancelSurrenderConnection after = follow(home);
		waitUntil(() -> text(after, R.id.surrender_status_val).equals("Cancelled"));
		// After a cancel, the second date row is relabelled with cancel_date and holds today's
		// date.
		assertEquals(after.getString(R.string.cancel_date), text(after, R.id.approved_date));
		assertEquals(day(LocalDate.now()), text(after, R.id.approved_date_val));
		assertEquals(View.GONE,
				after.findViewById(R.id.cancel_button_surrender).getVisibility());
	}

	@Test
	public void ratingShowsTheScoresAndAverageAndLocksRatingAgain() throws Exception {
		home home = logIn("anita", "anita@123");
		// Position 7 opens Rating; its submit button shows once the screen has loaded and rating
		// is allowed.
		Rating rating = tile(home, 7);
		waitUntil(() -> rating.findViewById(R.id.btnsubmitrate).getVisibility() == View.VISIBLE);
		int[] bars = { R.id.ratingBar1, R.id.ratingBar2, R.id.ratingBar3, R.id.ratingBar4,
				R.id.ratingBar5 };
		// Five scores that sum to 23 give an overall score of 23 / 5 = 4.6, which the message
		// below reports.
		float[] scores = { 5, 4, 5, 4, 5 };
		for (int i = 0; i < 5; i++)
			((RatingBar) rating.findViewById(bars[i])).setRating(scores[i]);
		rating.findViewById(R.id.btnsubmitrate).performClick();
		confirm();
		// The seeded consumer of distributor 101 gave 3.4 overall, so the average is 4.0.
		String overall = "Overall Rating score given by you is 4.6 and Average Rating is 4.0";
		// Rating again is locked until six months after today.
		String locked = "You cannot Rate before " + day(LocalDate.now().plusMonths(6));
		waitUntil(() -> text(rating, R.id.txtmessagerate).equals(overall));
		assertEquals(locked, text(rating, R.id.txtmessagerate1));
		// ratingBar6 shows the average, 4.0, not the user's own 4.6.
		assertEquals(4.0f, ((RatingBar) rating.findViewById(R.id.ratingBar6)).getRating(), 0);

		Rating again = tile(home, 7);
		waitUntil(() -> text(again, R.id.txtmessagerate1).equals(locked));
		assertEquals(overall, text(again, R.id.txtmessagerate));
		// When reopened, the screen hides submit and shows the stored scores on the five bars.
		assertEquals(View.GONE, again.findViewById(R.id.btnsubmitrate).getVisibility());
		for (int i = 0; i < 5; i++)
			assertEquals(scores[i], ((RatingBar) again.findViewById(bars[i])).getRating(), 0);
	}

	/** Opens bank seeding from its home tile and picks State Bank of India from the list. */
	static BankSeeding pickStateBank(home home) throws Exception {
		BankSeeding seeding = tile(home, 11);
		AutoCompleteTextView bank = seeding.findViewById(R.id.bank_edit_text);
		// The adapter is set once the bank list has arrived, so a bank can be picked only after
		// that.
		waitUntil(() -> bank.getAdapter() != null);
		bank.setText("State Bank of India");
		// Calls the listener directly, as a tap on suggestion 0 would but with no views. This call
		// is what marks the bank as picked from the list.
		bank.getOnItemClickListener().onItemClick(null, null, 0, 0);
		return seeding;
	}

	@Test
	public void bankSeedingLooksUpTheBranchSavesAndShowsThePendingSeeding() throws Exception {
		home home = logIn("anita", "anita@123");
		BankSeeding seeding = pickStateBank(home);
		((EditText) seeding.findViewById(R.id.ifcscode_edittex)).setText("SBIN0070123");
		EditText account = seeding.findViewById(R.id.acc_no_edittex);
		// Moving focus to the account field is what makes the app look up the IFSC code; the
		// branch name then arrives from the server.
		account.requestFocus();
		waitUntil(() -> text(seeding, R.id.branch_name_edittext).equals("Kochi Main Branch"));
		account.setText("30012345678");
		((EditText) seeding.findViewById(R.id.acc_holder_name_edittex)).setText("Anita Menon");
		((EditText) seeding.findViewById(R.id.acc_holder_mobile_edittext)).setText("9847012345");
		seeding.findViewById(R.id.btnsubmit_seeding).performClick();
		confirm();
		waitForToast("Your bank account seeding request has been submitted and is pending"
				+ " for approval.");

		BankSeeding again = tile(follow(seeding), 11);
		// When reopened, the tile shows the pending request with its saved values and no way to
		// edit or resubmit it.
		waitUntil(() -> text(again, R.id.statusval).equals("Pending"));
		assertEquals("SBIN0070123", text(again, R.id.ifcscode_edittex));
		assertEquals("30012345678", text(again, R.id.acc_no_edittex));
		assertFalse(again.findViewById(R.id.acc_no_edittex).isEnabled());
		assertEquals(View.GONE, again.findViewById(R.id.bank_edit_text).getVisibility());
		assertEquals(View.GONE, again.findViewById(R.id.btnsubmit_seeding).getVisibility());
	}

	@Test
	public void bankSeedingRefusesAShortIfscCode() throws Exception {
		BankSeeding seeding = tile(logIn("ravi", "ravi@123"), 11);
		AutoCompleteTextView bank = seeding.findViewById(R.id.bank_edit_text);
		waitUntil(() -> bank.getAdapter() != null);
		bank.setText("Canara Bank");
		// Picks suggestion 1, with id 1, for this bank.
		bank.getOnItemClickListener().onItemClick(null, null, 1, 1);
		((EditText) seeding.findViewById(R.id.ifcscode_edittex)).setText("CNRB00012");
		seeding.findViewById(R.id.acc_no_edittex).requestFocus();
		assertEquals("IFSC Code's length must be 11 characters",
				ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, seeding.findViewById(R.id.branch_name_edittext).getVisibility());
	}

	@Test
	public void bankSeedingWantsTheBankPickedAndShowsMaintenanceForBadReplies()
			throws Exception {
		home home = logIn("anita", "anita@123");
		BankSeeding seeding = pickStateBank(home);
		// Typed over after the pick, so no bank of the list is picked.
		((EditText) seeding.findViewById(R.id.bank_edit_text)).setText("State Bank");
		((EditText) seeding.findViewById(R.id.ifcscode_edittex)).setText("SBIN0070123");
		((EditText) seeding.findViewById(R.id.acc_no_edittex)).setText("30012345678");
		((EditText) seeding.findViewById(R.id.acc_holder_name_edittex)).setText("Anita Menon");
		((EditText) seeding.findViewById(R.id.acc_holder_mobile_edittext)).setText("9847012345");
		seeding.findViewById(R.id.btnsubmit_seeding).performClick();
		// The pick made in pickStateBank no longer counts once the text has changed.
		assertEquals("Please select bank name from drop down.",
				ShadowToast.getTextOfLatestToast());

		String maintenance = home.getString(R.string.maintaince_message);
		for (String endpoint : new String[] { "bank_name_list", "bank_seeding_new_updated" }) {
			// Replaces the stored value for each endpoint in turn with DeliveryTimeDbcTest.notXml,
			// so the reply the app gets for it is not XML.
			prefs().edit().putString(endpoint, DeliveryTimeDbcTest.notXml).commit();
			// Reset so that a maintenance toast from the round before cannot end this round's
			// wait.
			ShadowToast.reset();
			tile(home, 11);
			waitForToast(maintenance);
		}
	}

	@Test
	public void surrenderBearsALinkWithoutTheBlankFormAndAReplyThatIsNotXml()
			throws Exception {
		home home = logIn("anita", "anita@123");
		// Appending "?blank=" changes the other-links request, and the surrender_cancel reply is
		// made not XML for the request screen below.
		prefs().edit().putString("get_other_links", prefs().getString("get_other_links", "")
				+ "?blank=").putString("surrender_cancel", DeliveryTimeDbcTest.notXml).commit();
		Surrender form = tile(home, 6);
		waitUntil(() -> form.findViewById(R.id.submit).getVisibility() == View.VISIBLE);
		form.findViewById(R.id.no1).performClick();
		confirm();
		Intent[] chooser = new Intent[1];
		waitUntil(() -> (chooser[0] = shadowOf(form).getNextStartedActivity()) != null);
		// Still the same affidavit link that the unchanged links reply gives.
		assertEquals("https://gas-service.example/mobile_api_coded_123A/surrender_affidavit.php"
				+ "?userid=U1001", ((Intent) chooser[0].getParcelableExtra(Intent.EXTRA_INTENT))
				.getDataString());

		ShadowToast.reset();
		// Opens the request screen, whose reply was made not XML above, so the maintenance message
		// shows.
		home.findViewById(R.id.surrender_inner_second_rl).performClick();
		follow(home);
		waitForToast(home.getString(R.string.maintaince_message));
	}

	@Test
	public void ratingWithoutTheScoresInItsReplyShowsAnError() throws Exception {
		home home = logIn("anita", "anita@123");
		// The added query makes the rating reply come without the scores, which the app answers
		// with unexpected_string.
		prefs().edit().putString("rating", prefs().getString("rating", "")
				+ "?submitrating=Submit").commit();
		// Reset so that only a toast shown after this point can match.
		ShadowToast.reset();
		tile(home, 7);
		waitForToast(home.getString(R.string.unexpected_string));
	}
}
