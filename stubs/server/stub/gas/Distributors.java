package stub.gas;

import com.sun.net.httpserver.Headers;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN endpoints for finding distributors: the state, district and distributor lists (also
 * read by registration), the distributors of a district, the distributors near a point, a
 * distributor's showcase, and mail to a distributor. All are computed from the seeded states,
 * districts and distributors, the "showcase" rows keyed by distributor id, the area office of the
 * distributor's state, and the mails sent so far.
 */
class Distributors implements Endpoints {

	/** How far from the posted point a distributor still counts as nearby. */
	static final double nearbyKm = 50;

	static final String declaration = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

	@Override
	public String answer(GasServer gas, String endpoint, Map<String, String> form,
			Headers headers) {
		switch (endpoint) {
		case "state":
			return states(gas);
		case "district":
			return districts(gas, form.getOrDefault("idstate", ""));
		case "distributor":
		case "locate_distributor":
			return dealers(gas, form.getOrDefault("bgadistrict", ""));
		case "distributer_lat_long":
			return nearby(gas, Double.parseDouble(form.get("user_lat")),
					Double.parseDouble(form.get("user_long")));
		case "distributor_showcase":
			return showcase(gas, form.getOrDefault("dealerid", ""));
		case "send_mail":
			return sendMail(gas, form, headers);
		default:
			return null;
		}
	}

	String states(GasServer gas) {
		StringBuilder xml = new StringBuilder(declaration + "<StateList>");
		for (Map<String, String> state : gas.rows("state"))
			xml.append(GasServer.element("State", "StateId", state.get("id"), "Name",
					state.get("name")));
		return xml.append("</StateList>").toString();
	}

	/** The districts of one state, or of every state when none is named. */
	String districts(GasServer gas, String stateId) {
		StringBuilder xml = new StringBuilder(declaration + "<DistrictList>");
		for (Map<String, String> district : gas.rows("district"))
			if (stateId.isEmpty() || district.get("state").equals(stateId))
				xml.append(GasServer.element("District", "Id", district.get("id"), "Name",
						district.get("name")));
		return xml.append("</DistrictList>").toString();
	}

	String dealers(GasServer gas, String districtId) {
		List<Map<String, String>> found = new ArrayList<>();
		for (Map<String, String> dealer : gas.rows("distributor"))
			if (dealer.get("district").equals(districtId))
				found.add(dealer);
		return dealerList(found);
	}

	/** The distributors within nearbyKm of the point, nearest first. */
	String nearby(GasServer gas, final double lat, final double lng) {
		List<Map<String, String>> found = new ArrayList<>();
		for (Map<String, String> dealer : gas.rows("distributor"))
			if (km(lat, lng, dealer) <= nearbyKm)
				found.add(dealer);
		found.sort(Comparator.comparingDouble(dealer -> km(lat, lng, dealer)));
		return dealerList(found);
	}

	/** The great-circle distance from the point to a distributor. */
	static double km(double lat, double lng, Map<String, String> dealer) {
		double lat1 = Math.toRadians(lat);
		double lat2 = Math.toRadians(Double.parseDouble(dealer.get("lat")));
		double dLat = lat2 - lat1;
		double dLng = Math.toRadians(Double.parseDouble(dealer.get("lng")) - lng);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/**
	 * Registration tells "no distributor" from a broken reply by "<DealerList>" standing after
	 * the start of the reply, so the list follows the XML declaration.
	 */
	static String dealerList(List<Map<String, String>> dealers) {
		StringBuilder xml = new StringBuilder(declaration + "<DealerList>");
		xml.append("<Records>").append(dealers.size()).append("</Records>");
		for (Map<String, String> dealer : dealers)
			xml.append(GasServer.element("Dealer", "Id", dealer.get("id"), "Name",
					dealer.get("name"), "Address", dealer.get("address"), "PhoneNo",
					dealer.get("phone"), "Colorflag", dealer.get("fivekg"), "Latitude",
					dealer.get("lat"), "Longitude", dealer.get("lng")));
		return xml.append("</DealerList>").toString();
	}

	String showcase(GasServer gas, String dealerId) {
		Map<String, String> dealer = gas.find("distributor", "id", dealerId);
		if (dealer == null)
			return declaration + "<Showcase>" + GasServer.element("DistributorInfo", "Status",
					"false", "Message", "No distributor with id " + dealerId) + "</Showcase>";
		Map<String, String> details = gas.find("showcase", "distributor", dealerId);
		if (details == null)
			details = new LinkedHashMap<>();
		Map<String, String> district = gas.find("district", "id", dealer.get("district"));
		Map<String, String> office = district == null ? null
				: gas.find("areaoffice", "state", district.get("state"));
		if (office == null)
			office = new LinkedHashMap<>();
		// The awards are indented, one a line, as a server that pretty-prints its XML sends them.
		StringBuilder awards = new StringBuilder("<AwardDetails>");
		for (String award : details.getOrDefault("awards", "").split(";"))
			if (!award.isEmpty())
				awards.append("\n  <Award>").append(GasServer.escape(award)).append("</Award>");
		awards.append("\n</AwardDetails>");
		String info = GasServer.element("DistributorInfo", "Status", "true", "Id",
				dealer.get("id"), "DealerName", dealer.get("name"), "DealerAddress",
				dealer.get("address"), "DealerProprietor",
				details.getOrDefault("proprietor", ""), "OperatingSince",
				details.getOrDefault("since", ""), "DealerLandLineNo", dealer.get("phone"),
				"DealerMobileNo", details.getOrDefault("mobile", ""), "DealerEmail",
				dealer.get("email"), "ServiceCellEmail", details.getOrDefault("servicemail", ""),
				"EmergencyNo", office.getOrDefault("emergency", ""), "IvrsBookingNo",
				office.getOrDefault("ivrs", ""), "DistributorWords",
				details.getOrDefault("words", ""), "NoOfConsumers",
				details.getOrDefault("consumers", ""), "NoOfPTDConsumers",
				details.getOrDefault("ptdconsumers", ""), "AreaOfficeName",
				office.getOrDefault("name", ""), "ConsumerServiceCellNo",
				office.getOrDefault("servicecell", ""), "CateringArea",
				details.getOrDefault("catering", ""));
		info = info.replace("</DistributorWords>", "</DistributorWords>" + awards);
		return declaration + "<Showcase>" + info + "</Showcase>";
	}

	/** Keeps the mail, as a "mail" row, and answers with its reference. */
	String sendMail(GasServer gas, Map<String, String> form, Headers headers) {
		String status, message;
		synchronized (gas) {
			Map<String, String> dealer = gas.find("distributor", "id",
					form.getOrDefault("dealerid", ""));
			if (dealer == null) {
				status = "false";
				message = "No distributor to send the mail to";
			} else if (form.getOrDefault("name", "").isEmpty()
					|| form.getOrDefault("email", "").isEmpty()
					|| form.getOrDefault("suggestion", "").isEmpty()) {
				status = "false";
				message = "Name, email and suggestion are required";
			} else {
				Map<String, String> consumer = gas.consumer(form, headers);
				Map<String, String> mail = new LinkedHashMap<>();
				mail.put("ref", "M" + (gas.rows("mail").size() + 1));
				mail.put("distributor", dealer.get("id"));
				mail.put("userid", consumer == null ? "" : consumer.get("userid"));
				for (String field : new String[] { "name", "address", "city", "email", "phone",
						"suggestion" })
					mail.put(field, form.getOrDefault(field, ""));
				gas.rows("mail").add(mail);
				status = "true";
				message = "Your mail " + mail.get("ref") + " has been sent to "
						+ dealer.get("name");
			}
		}
		return declaration + "<Mail>"
				+ GasServer.element("MailInfo", "Status", status, "Message", message) + "</Mail>";
	}
}
