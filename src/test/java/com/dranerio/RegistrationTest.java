/*
 * Walks sign-up from the login screen's register link through the linked state, district and
 * distributor spinners, the username and email checks and the terms. It then takes either the OTP
 * or the proof-of-identity path, and logs in with the password the success message states. Other
 * tests cover the forgotten password and Aadhaar seeding, which runs on QRActivity built from an
 * intent carrying the card's fields. Each spinner pick starts a load of the next list, and each
 * submit waits on a reply, so the helpers poll. Outcomes are read from toasts, the latest dialog's
 * message and the next started activity. A few tests redirect URLs in preferences or in
 * LoginActivity.urlMap to force maintenance and connection-error paths, then restore them.
 */
package com.dranerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Registration, OTP, proof of identity, terms, forgotten password and Aadhaar seeding. */
public class RegistrationTest extends ServerTest {

	/** Opens registration from the login screen and picks the lists by name (null: none). */
	static register openRegister(String state, String district, String distributor)
			throws Exception {
		// The login screen is only used to produce the register link's intent, which starts the
		// form below.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.register_link).performClick();
		// create, start, postCreate and resume are run one by one, so focus can be set before
		// visible and topActivityResumed finish the launch.
		ActivityController<register> started = Robolectric
				.buildActivity(register.class, shadowOf(login).getNextStartedActivity())
				.create().start().postCreate(null).resume();
		register form = started.get();
		// The focus that a device gives the layout's <requestFocus/> field; the lists read it.
		shadowOf(form).setCurrentFocus(form.findViewById(R.id.edtconsumer));
		started.visible().topActivityResumed(true);
		// The order matters, because each pick loads the next list: state before district,
		// district before distributor. A null distributor leaves that list unpicked.
		pick(form, R.id.edtstate, state);
		pick(form, R.id.edtcity, district);
		if (distributor != null)
			pick(form, R.id.edtdistributer, distributor);
		return form;
	}

	/** Waits until the list holds the name and no load is running, then picks it. */
	static void pick(register form, int id, String name) throws Exception {
		Spinner list = (Spinner) form.findViewById(id);
		// A one-element array lets the lambda store the index it found, since a lambda can only
		// capture effectively final locals.
		int[] at = { -1 };
		// Ready means the submit button is enabled and the name sits above index 0. The > 0 test
		// rejects both a missing name (-1) and the list's first entry.
		BooleanSupplier ready = () -> form.findViewById(R.id.btnsubmit).isEnabled()
				&& (at[0] = indexOf(list, name)) > 0;
		// The list before may fire its pick once more a little later and load this one anew.
		do {
			// After readiness, a short real sleep and a one-second looper idle give a late
			// repeated pick of the previous list time to reload this one. The loop then rechecks
			// and waits again if it did.
			waitUntil(ready);
			Thread.sleep(200);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		} while (!ready.getAsBoolean());
		// at[0] holds the index found by the last ready check. Idling delivers the selection
		// callback, which may start the next list's load.
		list.setSelection(at[0]);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static int indexOf(Spinner list, String name) {
		// Compares the adapter items with equals, so the name must match an item exactly. Returns
		// -1 when absent.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (name.equals(list.getAdapter().getItem(i)))
				return i;
		return -1;
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Fills the form for a connection, ticks the terms and submits it. */
	static void submit(register form, String consumerNo, String username, String email,
			String mobile) {
		// The four fields are typed and the terms ticked on every call. An unticked submit is
		// tried separately by clearing the box and clicking again.
		type(form, R.id.edtconsumer, consumerNo);
		type(form, R.id.edtusername, username);
		type(form, R.id.edtemail, email);
		type(form, R.id.edtmobile, mobile);
		((CheckBox) form.findViewById(R.id.chkterms)).setChecked(true);
		form.findViewById(R.id.btnsubmit).performClick();
	}

	/** The message of the latest dialog while it shows, or null. */
	static String alertText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A dismissed dialog counts as none, so a later wait cannot read a stale message. A layout
		// without android.R.id.message also gives null.
		if (dialog == null || !dialog.isShowing())
			return null;
		TextView message = (TextView) dialog.findViewById(android.R.id.message);
		return message == null ? null : message.getText().toString();
	}

	static String waitForAlert(String start) throws Exception {
		// Matches on the start of the message, since the full text carries server values such as
		// the new password.
		waitUntil(() -> alertText() != null && alertText().startsWith(start));
		return alertText();
	}

	/** The password that a sign-up message states. */
	static String password(String message) {
		// Takes the run of non-space characters between "password is " and a following dot. From
		// "password is ab12cd." it returns ab12cd. A message without that phrase fails the test.
		Matcher m = Pattern.compile("password is (\\S+)\\.").matcher(message);
		assertTrue(message, m.find());
		return m.group(1);
	}

	/** The user's OTP screen, reached by registering the connection whose mobile is on record. */
	static AskOTPActivity registerToOtp() throws Exception {
		register form = openRegister("Kerala", "Ernakulam", "Periyar Gas Agency");
		// This connection's mobile is on record, so the submit leads to the OTP screen.
		submit(form, "7002001", "lakshmi", "lakshmi@mail.example", "9847055501");
		return follow(form);
	}

	/** Submits the connection whose mobile is not on record, and goes on to the upload. */
	static UploadPOIActivity toProofOfIdentity(register form) throws Exception {
		// This mobile is not on record, so the reply raises a support-library alert. Its neutral
		// button leads to the proof-of-identity upload.
		submit(form, "7002002", "joseph", "joseph@mail.example", "9846000000");
		waitForAlert("Your mobile number is not registered");
		((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
				.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		return follow(form);
	}

	/** Gives the proof of identity a camera picture, as a device with a camera would. */
	static void takePicture(UploadPOIActivity poi) {
		// Granting camera and storage first makes the upload click start the capture intent
		// directly instead of a permission request.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		poi.findViewById(R.id.btn_upload_image).performClick();
		Intent camera = shadowOf(poi).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The picture is returned the way a camera returns a thumbnail: a Bitmap under the data
		// extra. receiveResult hands it to the screen as the result of the capture request.
		Intent picture = new Intent().putExtra("data",
				Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
		shadowOf(poi).receiveResult(camera, Activity.RESULT_OK, picture);
	}

	/** The extras that the card scanner gives the Aadhaar seeding screen. */
	static Intent card(String aadhaarAddress) {
		// Only aadhar_add varies between tests. A null value stores a null extra, which the
		// seeding screen refuses to send.
		return new Intent(RuntimeEnvironment.getApplication(), QRActivity.class)
				.putExtra("cons_no", "7005678").putExtra("cons_name", "Ravi Kumar")
				.putExtra("cons_add", "4 Temple Street").putExtra("cons_add1", "Thrissur")
				.putExtra("cons_add2", "Kerala").putExtra("cons_add3", "680001")
				.putExtra("added_by", "1").putExtra("aadhar_no", "234567890123")
				.putExtra("aadhar_name", "Ravi K").putExtra("mob_no", "9846098765")
				.putExtra("aadhar_add", aadhaarAddress);
	}

	/** Opens the seeding screen for the card and confirms Save. */
	static QRActivity seed(Intent card) {
		// setup shows the card. Save opens the custom confirm, and its positive button sends the
		// seeding request.
		QRActivity qr = Robolectric.buildActivity(QRActivity.class, card).setup().get();
		qr.findViewById(R.id.SaveBtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialoge_positive_button).performClick();
		return qr;
	}

	/** The forgotten-password screen that the login screen's link opens, with the email typed. */
	static forgot openForgot(String email) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Waits until the forgot URL is stored before following the link, so the later send has an
		// address.
		waitUntil(() -> prefs().getString("forgot", null) != null);
		login.findViewById(R.id.forgot_link).performClick();
		forgot screen = follow(login);
		type(screen, R.id.forgotemail, email);
		return screen;
	}

	@Test
	public void registerLoadsListsChecksNamesShowsTermsAndGoesToOtp() throws Exception {
		register form = openRegister("Kerala", "Ernakulam", "Periyar Gas Agency");
		assertEquals("Periyar Gas Agency",
				((Spinner) form.findViewById(R.id.edtdistributer)).getSelectedItem());
		Spinner districts = (Spinner) form.findViewById(R.id.edtcity);
		// The spinner's own count must have caught up with its adapter after the district list was
		// refilled.
		assertEquals(districts.getAdapter().getCount(), districts.getCount());

		EditText username = (EditText) form.findViewById(R.id.edtusername);
		EditText email = (EditText) form.findViewById(R.id.edtemail);
		// Moving focus off a field runs that field's server check. An existing username gets an
		// error mark and the Already Exist toast.
		username.requestFocus();
		username.setText("anita");
		email.requestFocus();
		waitUntil(() -> username.getError() != null);
		assertEquals("Already Exist", ShadowToast.getTextOfLatestToast());
		// Replaces the taken name so only the email check fails next. The focus moves to the
		// mobile field to trigger it.
		username.setText("lakshmi");
		email.setText("ravi@mail.example");
		form.findViewById(R.id.edtmobile).requestFocus();
		waitUntil(() -> email.getError() != null);
		assertTrue(email.getError().toString().contains("exists"));

		// The terms screen builds one child view per term from its reply, so three children mark a
		// complete load.
		form.findViewById(R.id.checkbox_tv).performClick();
		TermsAndCondition terms = follow(form);
		LinearLayout list = (LinearLayout) terms.findViewById(R.id.ll_term);
		waitUntil(() -> list.getChildCount() == 3);
		assertTrue(visibleText(list).startsWith(
				"1. A consumer may register one connection only"));

		// A free username and email this time, so the submit reaches the OTP screen and passes the
		// first name along.
		submit(form, "7002001", "lakshmi", "lakshmi@mail.example", "9847055501");
		AskOTPActivity otp = follow(form);
		assertEquals("Lakshmi", otp.getIntent().getStringExtra("consumer_first_name"));
	}

	@Test
	public void otpSignsUpAfterResendAndTheNewAccountLogsIn() throws Exception {
		AskOTPActivity otp = registerToOtp();
		String first = otp.getIntent().getStringExtra("otp");
		// Types a code surely unlike the one sent: 111111 only when the sent code is 000000,
		// otherwise 000000.
		type(otp, R.id.et_otp, first.equals("000000") ? "111111" : "000000");
		otp.findViewById(R.id.btn_submit_otp).performClick();
		assertEquals("Invalid OTP", ShadowToast.getTextOfLatestToast());

		// Resend replaces serverOtp with a new code. After that, even the first code sent is
		// refused.
		otp.findViewById(R.id.txtResend).performClick();
		waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast())
				.startsWith("A new OTP has been sent"));
		assertNotEquals(first, otp.serverOtp);
		type(otp, R.id.et_otp, first);
		otp.findViewById(R.id.btn_submit_otp).performClick();
		assertEquals("Invalid OTP", ShadowToast.getTextOfLatestToast());
		type(otp, R.id.et_otp, otp.serverOtp);
		otp.findViewById(R.id.btn_submit_otp).performClick();
		String message = waitForAlert("Registration successful");

		// Logging in with the password parsed from the success alert proves the account was
		// created.
		home home = logIn("lakshmi", password(message));
		assertEquals("Lakshmi Nair",
				((TextView) home.findViewById(R.id.user_name_tv)).getText().toString());
	}

	@Test
	public void proofOfIdentitySignsUpAndTheNewAccountLogsIn() throws Exception {
		UploadPOIActivity poi = toProofOfIdentity(
				openRegister("Kerala", "Thrissur", "Pooram Gas Service"));

		Spinner kind = (Spinner) poi.findViewById(R.id.poi_spinner);
		// Passport is chosen by name, and the device is given a camera feature before takePicture
		// runs.
		kind.setSelection(indexOf(kind, "Passport"));
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		takePicture(poi);
		poi.findViewById(R.id.btn_final_signup).performClick();
		String message = waitForAlert("Registration successful");
		// The proof-of-identity path adds a closing sentence to the success message that the OTP
		// path lacks.
		assertTrue(message,
				message.endsWith("Your proof of identity has been sent to your distributor."));

		home home = logIn("joseph", password(message));
		assertEquals("7002002",
				((TextView) home.findViewById(R.id.consumer_no_val)).getText().toString());
	}

	@Test
	public void forgottenPasswordIsSentAndLoginOpensAgain() throws Exception {
		forgot screen = openForgot("ravi@mail.example");
		screen.findViewById(R.id.btnemail).performClick();
		// A known email returns to the login screen, and the toast names the address.
		assertTrue(follow(screen) instanceof LoginActivity);
		assertEquals("Your login details have been sent to ravi@mail.example.",
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aadhaarSeedingShowsTheCardAndStoresItsNumber() throws Exception {
		logIn("ravi", "ravi@123");
		QRActivity qr = seed(card("7 Temple Street, Round North, Thrissur, 680001"));
		// The decor view covers the whole window. The card's shorter name is matched with its
		// trailing newline, so it cannot be found inside the longer consumer name.
		String shown = visibleText(qr.getWindow().getDecorView());
		for (String value : new String[] { "7005678", "Ravi Kumar", "234567890123", "Ravi K\n",
				"7 Temple Street, Round North, Thrissur, 680001" })
			assertTrue(value, shown.contains(value));
		// 0123 is the last four digits of the card's 234567890123.
		assertEquals("Your Aadhaar number ending 0123 has been seeded with consumer no. 7005678.",
				waitForAlert("Your Aadhaar"));
	}

	@Test
	public void signUpRefusesNoDistributorUntickedTermsAndNoPicture() throws Exception {
		register form = openRegister("Kerala", "Thrissur", null);
		submit(form, "7002002", "joseph", "joseph@mail.example", "9846000000");
		// With no distributor picked, the refusal is an alert shown on the click itself, so it is
		// read without waiting.
		assertEquals("Distributer required", alertText());

		pick(form, R.id.edtdistributer, "Pooram Gas Service");
		((CheckBox) form.findViewById(R.id.chkterms)).setChecked(false);
		form.findViewById(R.id.btnsubmit).performClick();
		assertEquals("Please accept T&C first.", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(form).getNextStartedActivity());

		UploadPOIActivity poi = toProofOfIdentity(form);
		// Submitting with no picture taken is refused with a toast.
		poi.findViewById(R.id.btn_final_signup).performClick();
		assertEquals("Please Upload Image of Proof of Identity !",
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void forgotRefusesAnUnknownEmail() throws Exception {
		forgot screen = openForgot("nobody@mail.example");
		screen.findViewById(R.id.btnemail).performClick();
		// An unknown email gets a toast and leaves the user on the screen, with no activity
		// started.
		waitUntil(() -> "This email is not registered with us."
				.equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void termsWithoutAReplyAskToLogInAgainInAFreshTask() throws Exception {
		// No directory was fetched, so the terms have no address and get no reply.
		TermsAndCondition terms = Robolectric.buildActivity(TermsAndCondition.class).setup()
				.get();
		waitForAlert("Invalid access");
		((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
				.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent login = shadowOf(terms).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// Both flags must be set. Masking with the pair and comparing the result to it ignores any
		// other flags the intent carries.
		int flags = Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK;
		assertEquals(flags, login.getFlags() & flags);
	}

	@Test
	public void fieldChecksAfterARefusedConnectionShowTheirOwnResult() throws Exception {
		register form = openRegister("Kerala", "Ernakulam", "Periyar Gas Agency");
		submit(form, "7009999", "lakshmi", "lakshmi@mail.example", "9847055501");
		// A refused connection comes first, so the checks below run after a failed submit.
		waitForAlert("No connection with these details");

		EditText username = (EditText) form.findViewById(R.id.edtusername);
		username.requestFocus();
		username.setText("anita");
		form.findViewById(R.id.edtemail).requestFocus();
		waitUntil(() -> username.getError() != null);

		// A reply that is no status number is the maintenance case.
		String check = LoginActivity.urlMap.get("checkusername");
		// Points checkusername at the terms address. The finally block restores it, so the rest of
		// the run sees the real check.
		LoginActivity.urlMap.put("checkusername", LoginActivity.urlMap.get("tandc"));
		try {
			// Focus must move onto and off the username again to rerun its check on the same text.
			username.requestFocus();
			form.findViewById(R.id.edtemail).requestFocus();
			waitUntil(() -> form.getString(R.string.maintaince_message)
					.equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			LoginActivity.urlMap.put("checkusername", check);
		}
	}

	@Test
	public void proofOfIdentityShowsEachRepliesOwnOutcome() throws Exception {
		UploadPOIActivity poi = toProofOfIdentity(
				openRegister("Kerala", "Thrissur", "Pooram Gas Service"));
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		// A permission request that is interrupted grants nothing.
		poi.findViewById(R.id.btn_upload_image).performClick();
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
				shadowOf(poi).getNextStartedActivity().getAction());
		poi.onRequestPermissionsResult(shadowOf(poi).getLastRequestedPermission().requestCode,
				new String[0], new int[0]);
		assertNull(shadowOf(poi).getNextStartedActivity());
		takePicture(poi);

		// A reply without a SignUp, then an error page: each shows its own message.
		String signUp = prefs().getString("consumersignup_new", null);
		prefs().edit().putString("consumersignup_new", prefs().getString("tandc", null)).commit();
		poi.findViewById(R.id.btn_final_signup).performClick();
		waitUntil(() -> poi.getString(R.string.maintaince_message)
				.equals(ShadowToast.getTextOfLatestToast()));
		// A .missing suffix on the real URL gives the connection error instead.
		prefs().edit().putString("consumersignup_new", signUp + ".missing").commit();
		poi.findViewById(R.id.btn_final_signup).performClick();
		waitUntil(() -> poi.getString(R.string.connection_error_message)
				.equals(ShadowToast.getTextOfLatestToast()));
		// With the real URL restored, the same picture signs up successfully, so each earlier
		// failure left the form usable.
		prefs().edit().putString("consumersignup_new", signUp).commit();
		poi.findViewById(R.id.btn_final_signup).performClick();
		waitForAlert("Registration successful");
	}

	@Test
	public void backDuringTheForgotRequestShowsNoResult() throws Exception {
		forgot screen = openForgot("ravi@mail.example");
		// A separate worker runs the AsyncTask, so the request can be left in flight while the
		// test thread goes on.
		ExecutorService worker = Executors.newSingleThreadExecutor();
		ShadowPausedAsyncTask.overrideExecutor(worker);
		// The server answers only once the user has pressed back.
		synchronized (server) {
			screen.findViewById(R.id.btnemail).performClick();
			screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		}
		// The worker finishes the request after the synchronized block exits. A false from
		// awaitTermination means it did not finish within 20 seconds.
		worker.shutdown();
		assertTrue(worker.awaitTermination(20, TimeUnit.SECONDS));
		// Idling delivers whatever result the request posted. After back, neither a toast nor a
		// started activity must appear.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowToast.getLatestToast());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void aadhaarSeedingTakesAShortAddressAndTellsAFailure() throws Exception {
		logIn("ravi", "ravi@123");
		seed(card("7 Temple Street, Thrissur"));
		waitForAlert("Your Aadhaar number ending 0123 has been seeded");

		// A card without an Aadhaar address can't be sent.
		QRActivity qr = seed(card(null));
		waitUntil(() -> qr.getString(R.string.unexpected_string)
				.equals(ShadowToast.getTextOfLatestToast()));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(alertText());
	}
}
