package stub.gas;

import com.sun.net.httpserver.Headers;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN endpoints for the consumer's account and distributor: the profile, the username and
 * password, a message to the distributor, the important contacts and the distributor-change
 * request. They change the consumer's row of kind "consumer"; messages are kept as rows of kind
 * "contactmessage" and change requests as rows of kind "portability". Company ids come from the
 * seed kind "company", area offices and their numbers from the seed kind "areaoffice" (by state).
 * A request that names no known consumer gets an empty reply, which the app reads as an invalid
 * access.
 */
class Accounts implements Endpoints {

	static final DateTimeFormatter day = DateTimeFormatter.ofPattern("dd-MM-yyyy");

	@Override
	public String answer(GasServer gas, String endpoint, Map<String, String> form,
			Headers headers) {
		synchronized (gas) {
			Map<String, String> consumer;
			switch (endpoint) {
				case "show_profile_consumer":
				case "save_profile_consumer":
				case "change_username":
				case "change_password":
				case "contactdealer":
				case "imp_contact_info":
				case "change_distributor":
					consumer = gas.consumer(form, headers);
					break;
				default:
					return null;
			}
			if (consumer == null)
				return "";
			switch (endpoint) {
				case "show_profile_consumer":
					return showProfile(gas, consumer);
				case "save_profile_consumer":
					return saveProfile(consumer, form);
				case "change_username":
					return changeUsername(gas, consumer, form);
				case "change_password":
					return changePassword(consumer, form);
				case "contactdealer":
					return contactDealer(gas, consumer, form);
				case "imp_contact_info":
					return impContactInfo(gas, consumer);
				default:
					return changeDistributor(gas, consumer, form);
			}
		}
	}

	static String value(Map<String, String> form, String name) {
		return form.getOrDefault(name, "").trim();
	}

	static String userInfo(String status, String message) {
		return GasServer.element("UserInfo", "Status", status, "Message", message);
	}

	static Map<String, String> distributor(GasServer gas, String id) {
		return gas.find("distributor", "id", id);
	}

	// Profile

	static String showProfile(GasServer gas, Map<String, String> consumer) {
		Map<String, String> dist = distributor(gas, consumer.get("distributor"));
		return GasServer.element("UserInfo", "Status", "true", "DistributorName",
				dist == null ? "" : dist.get("name"), "ConsumerNo", consumer.get("number"),
				"ConsumerId", consumer.get("id"), "ConsumerName", consumer.get("name"),
				"ConsumerAddress", consumer.get("address"), "consumerPhone1",
				consumer.get("phone1"), "consumerLandline", consumer.get("phone2"),
				"consumerEmail", consumer.get("email"));
	}

	/** Mobile and landline ("STD-number") as the profile form sends them. */
	static String saveProfile(Map<String, String> consumer, Map<String, String> form) {
		String mobile = value(form, "txtMobile");
		String std = value(form, "txtSTDCode");
		String landline = value(form, "txtContactNumber");
		if (!mobile.isEmpty() && !mobile.matches("[0-9]{10}"))
			return userInfo("false", "Mobile no. must be of 10 digits");
		if (std.isEmpty() != landline.isEmpty())
			return userInfo("false", "STD Code and Landline both required");
		if (mobile.isEmpty() && std.isEmpty())
			return userInfo("false", "Landline or Mobile no. required");
		consumer.put("phone1", mobile);
		consumer.put("phone2", std.isEmpty() ? "" : std + "-" + landline);
		consumer.put("contacttype", mobile.isEmpty() ? "Landline" : "Mobile");
		return userInfo("true", "Your profile has been updated.");
	}

	// Username and password

	static String changeUsername(GasServer gas, Map<String, String> consumer,
			Map<String, String> form) {
		String username = value(form, "newUserName");
		if (username.isEmpty())
			return userInfo("false", "Please enter new username.");
		for (Map<String, String> other : gas.rows("consumer"))
			if (other.get("username").equalsIgnoreCase(username))
				return userInfo("false", "Username " + username + " is already taken.");
		consumer.put("username", username);
		return userInfo("true", "Your username has been changed to " + username + ".");
	}

	static String changePassword(Map<String, String> consumer, Map<String, String> form) {
		String newPassword = form.getOrDefault("newPassword", "");
		if (!consumer.get("password").equals(form.getOrDefault("oldPassword", "")))
			return userInfo("false", "Current password is incorrect.");
		if (newPassword.isEmpty())
			return userInfo("false", "Please enter new password.");
		consumer.put("password", newPassword);
		return userInfo("true", "Your password has been changed.");
	}

	// Contact the distributor

	static String contactDealer(GasServer gas, Map<String, String> consumer,
			Map<String, String> form) {
		String subject = value(form, "subject");
		String message = value(form, "message");
		if (subject.isEmpty() || message.isEmpty())
			return GasServer.element("Contact", "Status", "false");
		Map<String, String> row = new LinkedHashMap<>();
		row.put("userid", consumer.get("userid"));
		row.put("distributor", consumer.get("distributor"));
		row.put("subject", subject);
		row.put("message", message);
		row.put("date", LocalDate.now().format(day));
		gas.rows("contactmessage").add(row);
		return GasServer.element("Contact", "Status", "true");
	}

	// Important contacts

	static String impContactInfo(GasServer gas, Map<String, String> consumer) {
		Map<String, String> dist = distributor(gas, consumer.get("distributor"));
		Map<String, String> district = gas.find("district", "id", dist.get("district"));
		Map<String, String> office = gas.find("areaoffice", "state", district.get("state"));
		return GasServer.element("ImpContactInfo", "Status", "true", "CustomerCareNo",
				office.get("customercare"), "DistributorName", dist.get("name"),
				"DistributorAddress", dist.get("address"), "DistributorPhone",
				dist.get("phone"), "EmergencyNo", office.get("emergency"), "AreaOfficeName",
				office.get("name"), "AreaOfficeAddress", office.get("address"),
				"CustomerServiceCellNo", office.get("servicecell"), "IvrsBookingNo",
				office.get("ivrs"), "DealerLatitude", dist.get("lat"), "DealerLongitude",
				dist.get("lng"));
	}

	// Change of distributor

	/**
	 * No mode loads the form, mode=Save files a request, mode=View shows the consumer's latest
	 * request and mode=Cancel cancels the pending one named by portabilityID.
	 */
	static String changeDistributor(GasServer gas, Map<String, String> consumer,
			Map<String, String> form) {
		switch (value(form, "mode")) {
			case "Save":
				return saveChange(gas, consumer, form);
			case "View":
				return viewChange(gas, consumer);
			case "Cancel":
				return cancelChange(gas, consumer, form);
			default:
				return changeForm(gas, consumer);
		}
	}

	static String portability(String status, String message) {
		return GasServer.element("PortabilityInfo", "Status", status, "Message", message);
	}

	/** The company id of a distributor, from the seed kind "company"; "0" when unknown. */
	static String companyId(GasServer gas, Map<String, String> dist) {
		Map<String, String> company = gas.find("company", "name", dist.get("company"));
		return company == null ? "0" : company.get("id");
	}

	/** The consumer's request that is still Pending, or null. */
	static Map<String, String> pending(GasServer gas, Map<String, String> consumer) {
		for (Map<String, String> row : gas.rows("portability"))
			if (row.get("userid").equals(consumer.get("userid"))
					&& row.get("status").equals("Pending"))
				return row;
		return null;
	}

	/** The consumer and every distributor but the current one, each with its company id. */
	static String changeForm(GasServer gas, Map<String, String> consumer) {
		Map<String, String> request = pending(gas, consumer);
		if (request != null)
			return portability("false", "Your distributor change request No. "
					+ request.get("id") + " is pending. View or cancel it first.");
		Map<String, String> current = distributor(gas, consumer.get("distributor"));
		// The app casts every child of AvailableDistributors to an element, so nothing may
		// stand between them.
		StringBuilder available = new StringBuilder();
		for (Map<String, String> dist : gas.rows("distributor"))
			if (!dist.get("id").equals(consumer.get("distributor")))
				available.append(GasServer.element("Distributor", "DealerId", dist.get("id"),
						"CompanyId", companyId(gas, dist), "DealerName", dist.get("name")));
		String info = GasServer.element("PortabilityInfo", "Status", "true", "Message", "",
				"ConsumerName", consumer.get("name"), "ConsumerNumber", consumer.get("number"),
				"CurrentDistributor", current.get("name"));
		return info.replace("</PortabilityInfo>", "<AvailableDistributors>" + available
				+ "</AvailableDistributors></PortabilityInfo>");
	}

	/**
	 * A distributor of company 1 asks for a 10-digit mobile number, any other company for three
	 * different preferred dates.
	 */
	static String saveChange(GasServer gas, Map<String, String> consumer,
			Map<String, String> form) {
		if (pending(gas, consumer) != null)
			return portability("false", "A distributor change request is already pending.");
		Map<String, String> target = distributor(gas, value(form, "lstDist"));
		if (target == null || target.get("id").equals(consumer.get("distributor")))
			return portability("false", "Please select a distributor other than your current one.");
		String reason = value(form, "lstReason");
		if (reason.isEmpty())
			return portability("false", "Reason field is mandatory");
		String company = companyId(gas, target);
		String mobile = value(form, "txtMobile");
		String first = value(form, "date");
		String second = value(form, "sec_date");
		String third = value(form, "thrd_date");
		if (company.equals("1")) {
			if (!mobile.matches("[0-9]{10}"))
				return portability("false", "Mobile no. must be of 10 digits");
		} else if (first.isEmpty() || second.isEmpty() || third.isEmpty()
				|| first.equals(second) || first.equals(third) || second.equals(third)) {
			return portability("false", "Three different preferred dates are required.");
		}
		List<Map<String, String>> rows = gas.rows("portability");
		String id = String.valueOf(5001 + rows.size());
		Map<String, String> row = new LinkedHashMap<>();
		row.put("id", id);
		row.put("userid", consumer.get("userid"));
		row.put("from", consumer.get("distributor"));
		row.put("to", target.get("id"));
		row.put("company", company);
		row.put("reason", reason);
		row.put("remark", value(form, "Suggestion"));
		row.put("mobile", mobile);
		row.put("date", first);
		row.put("sec_date", second);
		row.put("thrd_date", third);
		row.put("status", "Pending");
		row.put("applied", LocalDate.now().format(day));
		row.put("cancelled", "");
		rows.add(row);
		return portability("true", "Your distributor change request No. " + id
				+ " has been submitted.");
	}

	/** The consumer's latest request, pending or cancelled. */
	static String viewChange(GasServer gas, Map<String, String> consumer) {
		Map<String, String> request = null;
		for (Map<String, String> row : gas.rows("portability"))
			if (row.get("userid").equals(consumer.get("userid")))
				request = row;
		if (request == null)
			return portability("false", "No distributor change request found.");
		boolean cancelled = request.get("status").equals("Cancelled");
		Map<String, String> from = distributor(gas, request.get("from"));
		Map<String, String> to = distributor(gas, request.get("to"));
		return GasServer.element("PortabilityInfo", "Status", "true", "Message",
				"Request No. " + request.get("id") + " is " + request.get("status") + ".",
				"ConsumerName", consumer.get("name"), "ConsumerNumber", consumer.get("number"),
				"CurrentDistributor", from.get("name"), "InDistributor", to.get("name"),
				"ReasonForPort", request.get("reason"), "CurrentStatus", request.get("status"),
				cancelled ? "CancelledDate" : "AcceptedDate",
				cancelled ? request.get("cancelled") : request.get("applied"),
				"ConsumerRemarks", request.get("remark"), "MobileNo", request.get("mobile"),
				"TTVNo", "", "TSVNo", "", "CanCancel", cancelled ? "0" : "1", "PortabilityId",
				request.get("id"));
	}

	static String cancelChange(GasServer gas, Map<String, String> consumer,
			Map<String, String> form) {
		Map<String, String> request = pending(gas, consumer);
		if (request == null || !request.get("id").equals(value(form, "portabilityID")))
			return portability("false", "No pending distributor change request to cancel.");
		request.put("status", "Cancelled");
		request.put("cancelled", LocalDate.now().format(day));
		return portability("true", "Your distributor change request No. " + request.get("id")
				+ " has been cancelled.");
	}
}
