package stub.gas;

import com.sun.net.httpserver.Headers;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN endpoints for the preferred time of delivery (PTD), DBC (second cylinder) and
 * subsidy opt-out.
 * Weekdays, their slots and extra charges come from the seed kind "ptdday"; each consumer's
 * cylinders from "cylinders" (two make a DBC consumer). Requests are kept as rows of the kinds
 * "ptd" (seeded too), "dbc" and "optout".
 */
class DeliveryAndDbc implements Endpoints {

	static final DateTimeFormatter dateFormat = DateTimeFormatter.ofPattern("dd-MM-yyyy");

	@Override
	public String answer(GasServer gas, String endpoint, Map<String, String> form,
			Headers headers) {
		switch (endpoint) {
		case "prefer_time_delivery":
		case "PTD_edit":
		case "ptd_time_charges":
		case "PTD_cancel":
		case "checkdbc":
		case "dbc":
		case "canceldbc":
		case "opt_out_subsidy":
			break;
		default:
			return null;
		}
		synchronized (gas) {
			Map<String, String> consumer = gas.consumer(form, headers);
			// No session: an empty reply, which the screens show as "Invalid access".
			if (consumer == null)
				return "";
			String mode = form.getOrDefault("mode", "");
			switch (endpoint) {
			case "prefer_time_delivery":
			case "PTD_edit":
				return preferTime(gas, endpoint.equals("PTD_edit"), mode, form, consumer);
			case "ptd_time_charges":
				return charges(gas, form);
			case "PTD_cancel":
				return cancelPreferTime(gas, mode, form, consumer);
			case "checkdbc":
				String refusal = dbcRefusal(gas, consumer);
				return GasServer.element("CheckDBC", "Status", refusal == null ? "true" : "false",
						"CheckDBCStatus", refusal == null ? "You can apply for a DBC connection"
								: refusal);
			case "dbc":
				return applyDbc(gas, mode, consumer);
			case "canceldbc":
				return cancelDbc(gas, mode, form, consumer);
			default:
				return optOut(gas, mode, form, consumer);
			}
		}
	}

	static String today() {
		return LocalDate.now().format(dateFormat);
	}

	/** The consumer's request of kind whose status is status, or null. */
	static Map<String, String> request(GasServer gas, String kind, Map<String, String> consumer,
			String status) {
		for (Map<String, String> row : gas.rows(kind))
			if (row.get("userid").equals(consumer.get("userid"))
					&& row.get("status").equals(status))
				return row;
		return null;
	}

	/** The seeded weekday named day, ignoring case, or null. */
	static Map<String, String> weekday(GasServer gas, String day) {
		for (Map<String, String> row : gas.rows("ptdday"))
			if (row.get("day").equalsIgnoreCase(day))
				return row;
		return null;
	}

	/** True when timeslot is one of the ";"-separated slots of the weekday. */
	static boolean hasSlot(Map<String, String> weekday, String timeslot) {
		return weekday != null
				&& Arrays.asList(weekday.get("timeslots").split(";")).contains(timeslot);
	}

	static String ptdInfo(String status, String message) {
		return GasServer.element("PTDInfo", "ptdStatus", status, "ptdMessage", message);
	}

	/**
	 * A new preference (prefer_time_delivery) or an edit of the active one (PTD_edit): "View"
	 * lists the weekdays and their slots, after the saved choice when editing; "New" and "Edit"
	 * save the posted day and time slot.
	 */
	static String preferTime(GasServer gas, boolean edit, String mode, Map<String, String> form,
			Map<String, String> consumer) {
		Map<String, String> active = request(gas, "ptd", consumer, "Active");
		if (mode.equals("View")) {
			if (edit && active == null)
				return ptdInfo("false", "You have no preferred time of delivery to edit.");
			if (!edit && active != null)
				return ptdInfo("false", "Your preferred time of delivery is already set to "
						+ active.get("day") + ", " + active.get("timeslot")
						+ ". Use Edit Preferred Time to change it.");
			// The app casts every child of PTDslotsinfo to an element: nothing between them.
			StringBuilder slots = new StringBuilder("<PTDslotsinfo>");
			for (Map<String, String> day : gas.rows("ptdday"))
				slots.append(GasServer.element("slot", "name", day.get("day"), "timeslot",
						day.get("timeslots")));
			slots.append("</PTDslotsinfo>");
			String selected = edit ? GasServer.element("PTDSelected", "day", active.get("day"),
					"time", active.get("timeslot")) : "";
			return "<PTDInfo><ptdStatus>true</ptdStatus>" + selected + slots + "</PTDInfo>";
		}
		if (!mode.equals(edit ? "Edit" : "New"))
			return ptdInfo("false", "Invalid request.");
		String day = form.getOrDefault("day", "");
		String timeslot = form.getOrDefault("timeslot", "");
		Map<String, String> weekday = weekday(gas, day);
		if (!hasSlot(weekday, timeslot))
			return ptdInfo("false", "Select a valid weekday and time slot.");
		if (edit) {
			if (active == null)
				return ptdInfo("false", "You have no preferred time of delivery to edit.");
			active.put("day", weekday.get("day"));
			active.put("timeslot", timeslot);
			return ptdInfo("true", "Your preferred time of delivery is changed to "
					+ weekday.get("day") + ", " + timeslot + ". Reference No. "
					+ active.get("ref"));
		}
		if (active != null)
			return ptdInfo("false", "Your preferred time of delivery is already set.");
		List<Map<String, String>> rows = gas.rows("ptd");
		String number = String.valueOf(1001 + rows.size());
		Map<String, String> row = new LinkedHashMap<>();
		row.put("userid", consumer.get("userid"));
		row.put("ref", "PTD" + number);
		row.put("day", weekday.get("day"));
		row.put("timeslot", timeslot);
		row.put("applydate", today());
		row.put("status", "Active");
		row.put("key", "PK" + number);
		row.put("reason", "");
		row.put("canceldate", "");
		rows.add(row);
		return ptdInfo("true", "Your preferred time of delivery is set to " + weekday.get("day")
				+ ", " + timeslot + ". Reference No. " + row.get("ref"));
	}

	/** The extra charge of a weekday's slot. */
	static String charges(GasServer gas, Map<String, String> form) {
		String day = form.getOrDefault("day", "");
		String timeslot = form.getOrDefault("timeslot", "");
		Map<String, String> weekday = weekday(gas, day);
		if (!form.getOrDefault("mode", "").equals("ptdcharges") || !hasSlot(weekday, timeslot))
			return GasServer.element("ptdCharges", "ptdStatus", "false", "ptdMessage",
					"The time slot " + timeslot + " is not available on " + day + ".");
		return GasServer.element("ptdCharges", "ptdStatus", "true", "amount",
				weekday.get("charge"));
	}

	/** "View" shows the active preference; "Cancel" ends it with the posted key and reason. */
	static String cancelPreferTime(GasServer gas, String mode, Map<String, String> form,
			Map<String, String> consumer) {
		Map<String, String> active = request(gas, "ptd", consumer, "Active");
		if (active == null)
			return ptdInfo("false", "You have no preferred time of delivery request.");
		if (mode.equals("View"))
			return GasServer.element("PTDInfo", "ptdStatus", "true", "ptdConsumerno",
					consumer.get("number"), "ptdRefno", active.get("ref"), "ptdPreferday",
					active.get("day"), "ptdTimeslot", active.get("timeslot"), "RequestStatus",
					active.get("status"), "ptdApplydate", active.get("applydate"),
					"ptdcanCancel", "1", "ptdDeactivationKey", active.get("key"));
		if (!mode.equals("Cancel"))
			return ptdInfo("false", "Invalid request.");
		if (!active.get("key").equals(form.get("deactivationkey")))
			return ptdInfo("false", "This preferred time of delivery request can't be cancelled.");
		String reason = form.getOrDefault("deact_reason", "").trim();
		if (reason.isEmpty())
			return ptdInfo("false", "Reason is mandatory.");
		active.put("status", "Cancelled");
		active.put("reason", reason);
		active.put("canceldate", today());
		return ptdInfo("true", "Your preferred time of delivery request " + active.get("ref")
				+ " is cancelled.");
	}

	/** Why the consumer can't apply for a DBC connection, or null when they can. */
	static String dbcRefusal(GasServer gas, Map<String, String> consumer) {
		Map<String, String> cylinders = gas.find("cylinders", "userid", consumer.get("userid"));
		if (cylinders != null && Integer.parseInt(cylinders.get("count")) >= 2)
			return "Already DBC Consumer";
		Map<String, String> pending = request(gas, "dbc", consumer, "Pending");
		if (pending != null)
			return "Your DBC request " + pending.get("ref") + " is already pending";
		return null;
	}

	static String applyDbc(GasServer gas, String mode, Map<String, String> consumer) {
		String refusal = mode.equals("apply") ? dbcRefusal(gas, consumer) : "Invalid request";
		if (refusal != null)
			return GasServer.element("DBC", "Status", "false", "Message", refusal);
		List<Map<String, String>> rows = gas.rows("dbc");
		String number = String.valueOf(5001 + rows.size());
		Map<String, String> row = new LinkedHashMap<>();
		row.put("userid", consumer.get("userid"));
		row.put("ref", "DBC" + number);
		row.put("applydate", today());
		row.put("status", "Pending");
		row.put("key", "DK" + number);
		row.put("canceldate", "");
		rows.add(row);
		return GasServer.element("DBC", "Status", "true", "Message",
				"Your DBC request is registered. Reference No. " + row.get("ref"));
	}

	/**
	 * "View" shows the consumer's latest DBC request (a pending one can be cancelled); "Cancel"
	 * cancels the pending request with the posted key.
	 */
	static String cancelDbc(GasServer gas, String mode, Map<String, String> form,
			Map<String, String> consumer) {
		if (mode.equals("View")) {
			Map<String, String> latest = null;
			for (Map<String, String> row : gas.rows("dbc"))
				if (row.get("userid").equals(consumer.get("userid")))
					latest = row;
			if (latest == null)
				return GasServer.element("DBC", "DBCStatus", "false", "DBCMessage",
						"You have no DBC request.");
			boolean pending = latest.get("status").equals("Pending");
			String info = GasServer.element("DBCinfo", "ConsumerNo", consumer.get("number"),
					"ApplyDate", latest.get("applydate"), "ReferenceNo", latest.get("ref"),
					"RequestStatus", latest.get("status"), "dbcCancancel", pending ? "1" : "0",
					"DBCkey", pending ? latest.get("key") : "", "CancelledDate",
					latest.get("canceldate"));
			return "<DBC><DBCStatus>true</DBCStatus>" + info + "</DBC>";
		}
		Map<String, String> pending = request(gas, "dbc", consumer, "Pending");
		if (!mode.equals("Cancel") || pending == null
				|| !pending.get("key").equals(form.get("DBCKey")))
			return GasServer.element("DBC", "DBCStatus", "false", "DBCMessage",
					"This DBC request can't be cancelled.");
		pending.put("status", "Cancelled");
		pending.put("canceldate", today());
		return GasServer.element("DBC", "DBCStatus", "true", "DBCMessage",
				"Your DBC request " + pending.get("ref") + " is cancelled.");
	}

	/**
	 * "View" tells whether the consumer may still opt out, or since when they have; "New"
	 * stores the opt-out with the Scroll of Honour choice (1 yes, 2 no).
	 */
	static String optOut(GasServer gas, String mode, Map<String, String> form,
			Map<String, String> consumer) {
		Map<String, String> done = gas.find("optout", "userid", consumer.get("userid"));
		if (mode.equals("View")) {
			if (done == null)
				return GasServer.element("OptOutInfo", "CanRequest", "1");
			return GasServer.element("OptOutInfo", "CanRequest", "0", "Reason",
					"You have opted out of the LPG subsidy", "Date", done.get("date"),
					"ScrollOfHonour", done.get("scroll"));
		}
		String scroll = form.getOrDefault("scrollOfHonour", "");
		if (!mode.equals("New") || !(scroll.equals("1") || scroll.equals("2")))
			return GasServer.element("OptOutInfo", "Status", "false", "Message",
					"Select a valid option.", "ScrollOfHonour", "0");
		if (done != null)
			return GasServer.element("OptOutInfo", "Status", "false", "Message",
					"You have already opted out of the LPG subsidy on " + done.get("date"),
					"ScrollOfHonour", done.get("scroll"));
		Map<String, String> row = new LinkedHashMap<>();
		row.put("userid", consumer.get("userid"));
		row.put("scroll", scroll);
		row.put("date", today());
		gas.rows("optout").add(row);
		return GasServer.element("OptOutInfo", "Status", "true", "Message",
				"You have opted out of the LPG subsidy"
						+ (scroll.equals("1") ? ". Your name will be shown in the Scroll of Honour."
								: "."),
				"ScrollOfHonour", scroll);
	}
}
