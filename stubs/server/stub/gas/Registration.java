package stub.gas;

import com.sun.net.httpserver.Headers;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN endpoints for signing up, the terms, a forgotten password and Aadhaar seeding.
 * Connections that may sign up come from the seed kind "unregistered"; a sign-up adds a
 * "consumer" row, with a password the server sets and tells in its message, so the new account
 * logs in at once. OTPs waiting for a mobile are rows of kind "otp", proofs of identity of kind
 * "poi", the mails that a forgotten password sends of kind "passwordmail", and seeded Aadhaar
 * numbers of kind "aadhaar". The terms come from the seed kind "term".
 */
class Registration implements Endpoints {

	static final SecureRandom random = new SecureRandom();

	@Override
	public String answer(GasServer gas, String endpoint, Map<String, String> form,
			Headers headers) {
		synchronized (gas) {
			switch (endpoint) {
				case "checkusername":
					return taken(gas, "username", form.get("username")) ? "0" : "1";
				case "checknewemail":
					return taken(gas, "email", form.get("email")) ? "0" : "1";
				case "consumer_mobile_verify":
					return mobileVerify(gas, form);
				case "otp_secure":
					return resendOtp(gas, form);
				case "consumersignup_new":
					return signUp(gas, form);
				case "tandc":
					return terms(gas);
				case "forgot":
					return forgot(gas, form);
				case "aadhaar_seeding":
					return aadhaarSeeding(gas, gas.consumer(form, headers), form);
				default:
					return null;
			}
		}
	}

	static String value(Map<String, String> form, String name) {
		String value = form.get(name);
		return value == null ? "" : value.trim();
	}

	/** Whether a consumer holds value in column, ignoring case; a blank value counts as taken. */
	static boolean taken(GasServer gas, String column, String value) {
		if (value == null || value.trim().isEmpty())
			return true;
		for (Map<String, String> consumer : gas.rows("consumer"))
			if (consumer.get(column).equalsIgnoreCase(value.trim()))
				return true;
		return false;
	}

	/** Whether row, at the distributor, has the number and the id that are given (not blank). */
	static boolean matches(Map<String, String> row, String distributor, String number,
			String id) {
		return row.get("distributor").equals(distributor)
				&& (number.isEmpty() || row.get("number").equals(number))
				&& (id.isEmpty() || row.get("id").equals(id));
	}

	/** The unregistered connection at the distributor with the number and id, or null. */
	static Map<String, String> connection(GasServer gas, String distributor, String number,
			String id) {
		if (number.isEmpty() && id.isEmpty())
			return null;
		for (Map<String, String> row : gas.rows("unregistered"))
			if (matches(row, distributor, number, id))
				return row;
		return null;
	}

	/** The consumer registered for the connection's number, or null. */
	static Map<String, String> registered(GasServer gas, String distributor, String number,
			String id) {
		if (number.isEmpty() && id.isEmpty())
			return null;
		for (Map<String, String> consumer : gas.rows("consumer"))
			if (matches(consumer, distributor, number, id))
				return consumer;
		return null;
	}

	static String newOtp(String old) {
		String otp;
		do
			otp = String.format("%06d", random.nextInt(1000000));
		while (otp.equals(old));
		return otp;
	}

	/** The OTP row waiting for the mobile, or null. */
	static Map<String, String> pendingOtp(GasServer gas, String mobile) {
		return mobile.isEmpty() ? null : gas.find("otp", "mobile", mobile);
	}

	static String mobileInfo(String status, String message, Map<String, String> connection,
			String otpStatus, String otp) {
		return GasServer.element("ConsumerMobileInfo", "Status", status, "Message", message,
				"ConsumerTitle", connection == null ? "" : connection.get("title"),
				"ConsumerFirstName", connection == null ? "" : connection.get("firstname"),
				"ConsumerLastName", connection == null ? "" : connection.get("lastname"),
				"OtpStatus", otpStatus, "Otp", otp);
	}

	/**
	 * A connection with the consumer's mobile on record gets an OTP (which the app compares on
	 * the device); one without it, or with another mobile, is sent to the proof of identity.
	 */
	static String mobileVerify(GasServer gas, Map<String, String> form) {
		String distributor = value(form, "DealerCode");
		String number = value(form, "consumerNo");
		String id = value(form, "consumerId").replace(" ", "");
		String mobile = value(form, "consMobile");
		if (registered(gas, distributor, number, id) != null)
			return mobileInfo("0", "This connection is already registered. Please log in.", null,
					"", "");
		Map<String, String> connection = connection(gas, distributor, number, id);
		if (connection == null)
			return mobileInfo("0",
					"No connection with these details was found at the selected distributor.",
					null, "", "");
		if (mobile.isEmpty() || !mobile.equals(connection.get("mobile")))
			return mobileInfo("1", "Your mobile number is not registered with your distributor. "
					+ "Please upload a proof of identity to register.", connection, "0", "");
		Map<String, String> pending = pendingOtp(gas, mobile);
		if (pending == null) {
			pending = new LinkedHashMap<>();
			pending.put("mobile", mobile);
			pending.put("otp", "");
			gas.rows("otp").add(pending);
		}
		pending.put("otp", newOtp(pending.get("otp")));
		return mobileInfo("1", "An OTP has been sent to your mobile number " + mobile + ".",
				connection, "1", pending.get("otp"));
	}

	/** A new OTP for a mobile that one is waiting for. */
	static String resendOtp(GasServer gas, Map<String, String> form) {
		String mobile = value(form, "mobileNumber");
		Map<String, String> pending = pendingOtp(gas, mobile);
		if (pending == null)
			return GasServer.element("OtpInfo", "Otp", "", "OtpStatus", "0", "OtpMessage",
					"No registration is waiting for this mobile number. Please register again.");
		pending.put("otp", newOtp(pending.get("otp")));
		return GasServer.element("OtpInfo", "Otp", pending.get("otp"), "OtpStatus", "1",
				"OtpMessage", "A new OTP has been sent to your mobile number " + mobile + ".");
	}

	static String signUpReply(String status, String message) {
		return GasServer.element("SignUp", "Status", status, "Message", message);
	}

	static String password() {
		String letters = "abcdefghjkmnpqrstuvwxyz23456789";
		StringBuilder password = new StringBuilder();
		for (int i = 0; i < 8; i++)
			password.append(letters.charAt(random.nextInt(letters.length())));
		return password.toString();
	}

	static String nextUserId(GasServer gas) {
		int last = 1000;
		for (Map<String, String> consumer : gas.rows("consumer"))
			try {
				last = Math.max(last, Integer.parseInt(consumer.get("userid").substring(1)));
			} catch (RuntimeException e) {
				// not a U<number> id
			}
		return "U" + (last + 1);
	}

	/**
	 * Signs a connection up: by a mobile verified with an OTP, or by a proof of identity. The new
	 * consumer gets a password that the reply tells.
	 */
	static String signUp(GasServer gas, Map<String, String> form) {
		if (!value(form, "mode").equals("add"))
			return signUpReply("false", "Invalid request.");
		String distributor = value(form, "rtbgagid1");
		String number = value(form, "rtcon");
		String id = value(form, "rtconid").replace(" ", "");
		String username = value(form, "username");
		String email = value(form, "rtebemail");
		String mobile = value(form, "txtMobile");
		String image = value(form, "poi_image");
		if (registered(gas, distributor, number, id) != null)
			return signUpReply("false", "This connection is already registered. Please log in.");
		Map<String, String> connection = connection(gas, distributor, number, id);
		if (connection == null)
			return signUpReply("false",
					"No connection with these details was found at the selected distributor.");
		if (taken(gas, "username", username))
			return signUpReply("false", "Username already exists.");
		if (taken(gas, "email", email))
			return signUpReply("false", "Email already registered.");
		Map<String, String> pending = pendingOtp(gas, mobile);
		if (image.isEmpty()) {
			if (pending == null)
				return signUpReply("false", "Please verify your mobile number first.");
			gas.rows("otp").remove(pending);
		} else {
			Map<String, String> poi = new LinkedHashMap<>();
			poi.put("number", connection.get("number"));
			poi.put("type", value(form, "poi_type"));
			poi.put("image", image);
			gas.rows("poi").add(poi);
		}
		String std = value(form, "txtSTDCode");
		String landline = value(form, "txtContactNumber");
		boolean hasLandline = !std.isEmpty() && !std.equals("00") && !landline.isEmpty()
				&& !landline.equals("00");
		String password = password();
		Map<String, String> consumer = new LinkedHashMap<>();
		consumer.put("userid", nextUserId(gas));
		consumer.put("username", username);
		consumer.put("password", password);
		consumer.put("number", connection.get("number"));
		consumer.put("id", connection.get("id"));
		consumer.put("name", connection.get("firstname") + " " + connection.get("lastname"));
		consumer.put("address", connection.get("address"));
		consumer.put("email", email);
		consumer.put("contacttype", mobile.isEmpty() ? "Landline" : "Mobile");
		consumer.put("phone1", mobile);
		consumer.put("phone2", hasLandline ? std + "-" + landline : "");
		consumer.put("distributor", connection.get("distributor"));
		gas.rows("consumer").add(consumer);
		return signUpReply("true", "Registration successful. Your username is " + username
				+ " and your password is " + password + "."
				+ (image.isEmpty() ? ""
						: " Your proof of identity has been sent to your distributor."));
	}

	/** The terms, one child element each, indented as a server's XML may be. */
	static String terms(GasServer gas) {
		List<String> fields = new ArrayList<>();
		for (Map<String, String> term : gas.rows("term")) {
			fields.add("Term");
			fields.add(term.get("text"));
		}
		return GasServer.element("TermsandConditions", fields.toArray(new String[0]))
				.replace("<Term>", "\n  <Term>");
	}

	static String forgotReply(String status, String message) {
		return GasServer.element("ForgotPassword", "Status", status, "Message", message);
	}

	/** Mails the login details to a registered email. */
	static String forgot(GasServer gas, Map<String, String> form) {
		if (!value(form, "mode").equals("forgot"))
			return forgotReply("false", "Invalid request.");
		String email = value(form, "email");
		Map<String, String> found = null;
		for (Map<String, String> consumer : gas.rows("consumer"))
			if (!email.isEmpty() && consumer.get("email").equalsIgnoreCase(email))
				found = consumer;
		if (found == null)
			return forgotReply("false", "This email is not registered with us.");
		Map<String, String> mail = new LinkedHashMap<>();
		mail.put("to", found.get("email"));
		mail.put("text", "Username: " + found.get("username") + ", Password: "
				+ found.get("password"));
		gas.rows("passwordmail").add(mail);
		return forgotReply("true", "Your login details have been sent to " + found.get("email")
				+ ".");
	}

	static String seedingReply(String status, String message) {
		return GasServer.element("AadhaarSeeding", "Status", status, "Message", message);
	}

	/** Stores the Aadhaar number for the consumer, replacing one seeded before. */
	static String aadhaarSeeding(GasServer gas, Map<String, String> consumer,
			Map<String, String> form) {
		if (consumer == null)
			return "";
		if (!value(form, "mode").equals("Save"))
			return seedingReply("false", "Invalid request.");
		String number = value(form, "adhar_no").replace(" ", "");
		if (!number.matches("[0-9]{12}"))
			return seedingReply("false", "Invalid Aadhaar number.");
		for (Iterator<Map<String, String>> rows = gas.rows("aadhaar").iterator(); rows
				.hasNext();)
			if (rows.next().get("userid").equals(consumer.get("userid")))
				rows.remove();
		Map<String, String> aadhaar = new LinkedHashMap<>();
		aadhaar.put("userid", consumer.get("userid"));
		aadhaar.put("number", number);
		aadhaar.put("name", value(form, "txtAdhaarName"));
		aadhaar.put("address", value(form, "txtAdhaarAddress") + ", "
				+ value(form, "txtAdhaarAddress2") + ", " + value(form, "txtAdhaarAddress3"));
		aadhaar.put("mobile", value(form, "mobile_no"));
		gas.rows("aadhaar").add(aadhaar);
		return seedingReply("true", "Your Aadhaar number ending " + number.substring(8)
				+ " has been seeded with consumer no. " + consumer.get("number") + ".");
	}
}
