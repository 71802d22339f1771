package stub.gas;

import com.sun.net.httpserver.Headers;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN endpoints for LPG refill bookings and mechanic service requests: the online-refill
 * check, the service price list, booking, the two histories and the two cancel lists. Refill bookings are rows of kind
 * "refill", service requests rows of kind "service"; both are seeded from stubs/gas-data.txt
 * and grow as the app books. Consumers listed under "refillbar" may not book a refill online.
 */
class Bookings implements Endpoints {

	static final String booked = "Booked", registered = "Registered", cancelled = "Cancelled";

	@Override
	public String answer(GasServer gas, String endpoint, Map<String, String> form,
			Headers headers) {
		switch (endpoint) {
		case "onlinerefillinfo":
		case "mechanic_service_price_list":
		case "booking":
		case "complaintbooking":
		case "refillorderhistory":
		case "hotplateorderhistory":
		case "booking_cancel":
		case "hotplate_cancel":
			break;
		default:
			return null;
		}
		synchronized (gas) {
			Map<String, String> consumer = gas.consumer(form, headers);
			// An empty reply is what the app takes for a session the server doesn't know.
			if (consumer == null)
				return "";
			switch (endpoint) {
			case "onlinerefillinfo":
				return onlineRefillInfo(gas, consumer);
			case "mechanic_service_price_list":
				return priceList(gas);
			case "booking":
				return bookRefill(gas, consumer);
			case "complaintbooking":
				return bookService(gas, consumer);
			case "refillorderhistory":
				return history(gas, consumer, "refill", "deldate", "DelDate");
			case "hotplateorderhistory":
				return history(gas, consumer, "service", "attended", "AttendedDate");
			case "booking_cancel":
				return cancel(gas, consumer, form, "refill", booked, "booking");
			default:
				return cancel(gas, consumer, form, "service", registered, "service request");
			}
		}
	}

	static String onlineRefillInfo(GasServer gas, Map<String, String> consumer) {
		Map<String, String> bar = gas.find("refillbar", "userid", consumer.get("userid"));
		if (bar != null)
			return GasServer.element("OnlineRefillInfo", "OnlineRefillStatus", "false",
					"OnlineRefillMessage", bar.get("message"));
		return GasServer.element("OnlineRefillInfo", "OnlineRefillStatus", "true",
				"OnlineRefillMessage", "You can book your LPG refill online.");
	}

	static String priceList(GasServer gas) {
		StringBuilder xml = new StringBuilder("<MechanicServicePrices>");
		for (Map<String, String> price : gas.rows("serviceprice"))
			xml.append(GasServer.element("priceList", "Name", price.get("name"), "Price",
					price.get("price")));
		return xml.append("</MechanicServicePrices>").toString();
	}

	static String bookRefill(GasServer gas, Map<String, String> consumer) {
		Map<String, String> bar = gas.find("refillbar", "userid", consumer.get("userid"));
		if (bar != null)
			return GasServer.element("refillBooking", "orderStatus", "0", "orderMessage",
					bar.get("message"));
		Map<String, String> row = newRow(gas, consumer, "refill", 50001, "deldate", booked);
		return GasServer.element("refillBooking", "orderStatus", "1", "orderMessage",
				"Your LPG refill is booked. Order No. " + row.get("ordno") + ", Ref No. "
						+ row.get("refno") + ".");
	}

	static String bookService(GasServer gas, Map<String, String> consumer) {
		Map<String, String> row = newRow(gas, consumer, "service", 70001, "attended",
				registered);
		return GasServer.element("complaintBooking", "orderStatus", "1", "orderMessage",
				"Your mechanic service request is registered. Order No. " + row.get("ordno")
						+ ", Ref No. " + row.get("refno") + ".");
	}

	/**
	 * Adds a booking of kind for the consumer, numbered one past the highest number of that kind
	 * (first the given number), dated today and not yet delivered or attended.
	 */
	static Map<String, String> newRow(GasServer gas, Map<String, String> consumer, String kind,
			int first, String doneColumn, String status) {
		List<Map<String, String>> rows = gas.rows(kind);
		int number = first;
		for (Map<String, String> row : rows)
			number = Math.max(number, Integer.parseInt(row.get("ordno")) + 1);
		Map<String, String> row = new LinkedHashMap<>();
		row.put("refno", consumer.get("distributor") + "/" + number);
		row.put("ordno", String.valueOf(number));
		row.put("userid", consumer.get("userid"));
		row.put("orddate", LocalDate.now().format(DateTimeFormatter.ofPattern("dd-MM-yyyy")));
		row.put(doneColumn, "");
		row.put("status", status);
		rows.add(row);
		return row;
	}

	/** Every booking of kind that the consumer made, as Refill elements. */
	static String history(GasServer gas, Map<String, String> consumer, String kind,
			String doneColumn, String doneElement) {
		StringBuilder xml = new StringBuilder("<OrderHistory>");
		for (Map<String, String> row : gas.rows(kind))
			if (row.get("userid").equals(consumer.get("userid")))
				xml.append(GasServer.element("Refill", "RefNo", row.get("refno"), "OrdNo",
						row.get("ordno"), "OrdDate", row.get("orddate"), doneElement,
						row.get(doneColumn), "OrdStatus", row.get("status")));
		return xml.append("</OrderHistory>").toString();
	}

	/**
	 * mode=View lists the consumer's open bookings of kind; mode=Cancel cancels the open one
	 * whose number is bookingId.
	 */
	static String cancel(GasServer gas, Map<String, String> consumer, Map<String, String> form,
			String kind, String open, String what) {
		String mode = form.getOrDefault("mode", "");
		if (mode.equals("View")) {
			StringBuilder rows = new StringBuilder();
			int records = 0;
			for (Map<String, String> row : gas.rows(kind))
				if (row.get("userid").equals(consumer.get("userid"))
						&& row.get("status").equals(open)) {
					records++;
					rows.append(GasServer.element("Refill", "RefNo", row.get("refno"), "OrdId",
							row.get("ordno"), "OrdDate", row.get("orddate"), "ConsId",
							consumer.get("id")));
				}
			return "<CancelList>" + GasServer.element("BookingDetails", "Records",
					String.valueOf(records)) + rows + "</CancelList>";
		}
		if (mode.equals("Cancel")) {
			String number = form.getOrDefault("bookingId", "");
			for (Map<String, String> row : gas.rows(kind))
				if (row.get("ordno").equals(number)
						&& row.get("userid").equals(consumer.get("userid"))
						&& row.get("status").equals(open)) {
					row.put("status", cancelled);
					return GasServer.element("BookingDetails", "Status", "true", "Message",
							"Your " + what + " " + row.get("refno") + " is cancelled.");
				}
			return GasServer.element("BookingDetails", "Status", "false", "Message",
					"No open " + what + " with Order No. " + number + ".");
		}
		return GasServer.element("BookingDetails", "Status", "false", "Message",
				"Unknown mode " + mode + ".");
	}
}
