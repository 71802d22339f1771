package stub.gas;

import com.sun.net.httpserver.Headers;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * STAND-IN endpoints for surrendering a connection, rating the distributor and seeding a bank
 * account. Surrenders, ratings and seeding requests are kept as rows of the kinds "surrender",
 * "rating" and "seeding"; banks and their branches come from the seed kinds "bank" and "branch".
 * A request that names no known consumer gets an empty reply, which the app reads as an invalid
 * access.
 */
class Connections implements Endpoints {

	static final DateTimeFormatter day = DateTimeFormatter.ofPattern("dd-MM-yyyy");

	/** The link the affidavit is served under; a userid parameter fills in the consumer. */
	static final String affidavit = "surrender_affidavit";

	@Override
	public String answer(GasServer gas, String endpoint, Map<String, String> form,
			Headers headers) {
		synchronized (gas) {
			switch (endpoint) {
				case "showSurrender":
					return showSurrender(gas, gas.consumer(form, headers));
				case "savesurrender":
					return saveSurrender(gas, gas.consumer(form, headers), form);
				case "get_other_links":
					return otherLinks(gas.consumer(form, headers), form);
				case affidavit:
					return affidavit(gas, gas.consumer(form, headers));
				case "surrender_cancel":
					return surrenderCancel(gas, gas.consumer(form, headers), form);
				case "rating":
					return rating(gas, gas.consumer(form, headers), form);
				case "bank_name_list":
					return bankNameList(gas, gas.consumer(form, headers), form);
				case "bank_seeding_new_updated":
					return bankSeeding(gas, gas.consumer(form, headers), form);
				default:
					return null;
			}
		}
	}

	static String today() {
		return LocalDate.now().format(day);
	}

	/** The consumer's latest row of kind, or null. */
	static Map<String, String> latest(GasServer gas, String kind, Map<String, String> consumer) {
		Map<String, String> found = null;
		for (Map<String, String> row : gas.rows(kind))
			if (row.get("userid").equals(consumer.get("userid")))
				found = row;
		return found;
	}

	static Map<String, String> row(String... cells) {
		Map<String, String> row = new LinkedHashMap<>();
		for (int i = 0; i < cells.length; i += 2)
			row.put(cells[i], cells[i + 1]);
		return row;
	}

	// Surrender

	static String surrenderMessage(Map<String, String> surrender) {
		return "Your surrender request of " + surrender.get("applied") + " is "
				+ surrender.get("status") + " with your distributor.";
	}

	/** A new request may be filed unless one is still Submitted. */
	static String showSurrender(GasServer gas, Map<String, String> consumer) {
		if (consumer == null)
			return "";
		Map<String, String> surrender = latest(gas, "surrender", consumer);
		if (surrender != null && surrender.get("status").equals("Submitted"))
			return GasServer.element("UserSurrenderInfo", "Status", "Submitted", "answerQ1",
					surrender.get("subscript"), "answerQ2", surrender.get("possess"),
					"answerQ3", surrender.get("reason"), "message",
					surrenderMessage(surrender));
		Map<String, String> dist = gas.find("distributor", "id", consumer.get("distributor"));
		return GasServer.element("UserSurrenderInfo", "Status",
				surrender == null ? "True" : surrender.get("status"), "ConsumerNumber",
				consumer.get("number"), "DealerName", dist.get("name"));
	}

	static String saveSurrender(GasServer gas, Map<String, String> consumer,
			Map<String, String> form) {
		if (consumer == null)
			return "";
		String subscript = form.getOrDefault("subscript", "");
		String possess = form.getOrDefault("possess", "");
		String reason = form.getOrDefault("reason", "");
		Map<String, String> surrender = latest(gas, "surrender", consumer);
		if (surrender != null && surrender.get("status").equals("Submitted"))
			return GasServer.element("UserSurrenderInfo", "Status", "false", "message",
					"A surrender request is already pending.");
		if (!subscript.matches("[01]") || !possess.matches("[01]") || !reason.matches("[1-4]"))
			return GasServer.element("UserSurrenderInfo", "Status", "false", "message",
					"All questions must be answered.");
		List<Map<String, String>> surrenders = gas.rows("surrender");
		surrender = row("id", String.valueOf(5001 + surrenders.size()), "userid",
				consumer.get("userid"), "subscript", subscript, "possess", possess, "reason",
				reason, "applied", today(), "status", "Submitted", "cancelled", "");
		surrenders.add(surrender);
		return GasServer.element("UserSurrenderInfo", "Status", "Submitted", "message",
				surrenderMessage(surrender));
	}

	/**
	 * The affidavit's link for this consumer, then the blank form (or what a "blank" parameter
	 * gives), joined by "#$#". An unknown consumer gets an empty first link, which the app reads
	 * as an invalid access.
	 */
	static String otherLinks(Map<String, String> consumer, Map<String, String> form) {
		if (!form.getOrDefault("action", "").equals("getSurrenderAffidavit"))
			return "";
		String link = GasServer.host + GasServer.base + affidavit + ".php";
		return (consumer == null ? "" : link + "?userid=" + consumer.get("userid")) + "#$#"
				+ form.getOrDefault("blank", link);
	}

	/** The affidavit, filled in for the consumer the userid parameter names, else blank. */
	static String affidavit(GasServer gas, Map<String, String> consumer) {
		String blank = "____________________";
		String name = consumer == null ? blank : consumer.get("name");
		String number = consumer == null ? blank : consumer.get("number");
		String dealer = consumer == null ? blank
				: gas.find("distributor", "id", consumer.get("distributor")).get("name");
		return GasServer.element("Affidavit", "Title",
				"Affidavit for the loss of the Subscription Voucher", "ConsumerName", name,
				"ConsumerNumber", number, "Distributor", dealer, "Declaration",
				"I, " + name + ", holder of LPG connection " + number + " with " + dealer
						+ ", declare that the Subscription Voucher of this connection is lost"
						+ " and that I surrender the connection.");
	}

	/** mode=View shows the latest request; mode=Cancel cancels a Submitted one. */
	static String surrenderCancel(GasServer gas, Map<String, String> consumer,
			Map<String, String> form) {
		if (consumer == null)
			return "";
		if (form.getOrDefault("mode", "").equals("Cancel")) {
			Map<String, String> surrender = gas.find("surrender", "id",
					form.getOrDefault("surrenderId", ""));
			if (surrender == null || !surrender.get("userid").equals(consumer.get("userid"))
					|| !consumer.get("id").equals(form.get("consumerId")))
				return GasServer.element("SurrenderInfo", "Status", "false", "Message",
						"No such surrender request.");
			if (!surrender.get("status").equals("Submitted"))
				return GasServer.element("SurrenderInfo", "Status", "false", "Message",
						"This surrender request is " + surrender.get("status")
								+ " and can no longer be cancelled.");
			surrender.put("status", "Cancelled");
			surrender.put("cancelled", today());
			return GasServer.element("SurrenderInfo", "Status", "true", "Message",
					"Your surrender request has been cancelled.");
		}
		Map<String, String> surrender = latest(gas, "surrender", consumer);
		if (surrender == null)
			return GasServer.element("SurrenderInfo", "Status", "false", "Message",
					"You have no surrender request.");
		return GasServer.element("SurrenderInfo", "Status", "true", "ConsumerNumber",
				consumer.get("number"), "ApplyDate", surrender.get("applied"),
				"SurrenderStatus", surrender.get("status"), "CancellationDate",
				surrender.get("cancelled"), "CanCancel",
				surrender.get("status").equals("Submitted") ? "1" : "0", "SurrenderRowId",
				surrender.get("id"), "ConsumerId", consumer.get("id"));
	}

	// Rating

	static String decimal(double value) {
		return String.format(Locale.ROOT, "%.1f", value);
	}

	static double overall(Map<String, String> rating) {
		double sum = 0;
		for (int i = 1; i <= 5; i++)
			sum += Double.parseDouble(rating.get("score" + i));
		return sum / 5;
	}

	/** A rating locks the consumer's next one for six months. */
	static LocalDate next(Map<String, String> rating) {
		return LocalDate.parse(rating.get("date"), day).plusMonths(6);
	}

	/** The consumer's scores with the average overall score of their distributor. */
	static String ratingReply(GasServer gas, String status, Map<String, String> rating) {
		double sum = 0;
		int count = 0;
		for (Map<String, String> other : gas.rows("rating"))
			if (other.get("distributor").equals(rating.get("distributor"))) {
				sum += overall(other);
				count++;
			}
		return GasServer.element("Rating", "Status", status, "Rate1", rating.get("score1"),
				"Rate2", rating.get("score2"), "Rate3", rating.get("score3"), "Rate4",
				rating.get("score4"), "Rate5", rating.get("score5"), "Avgrating",
				decimal(sum / count), "Overall", decimal(overall(rating)), "Message",
				next(rating).format(day));
	}

	/** Loads the consumer's rating state, or with submitrating=Submit stores five scores. */
	static String rating(GasServer gas, Map<String, String> consumer, Map<String, String> form) {
		if (consumer == null)
			return "";
		Map<String, String> rating = latest(gas, "rating", consumer);
		boolean locked = rating != null && LocalDate.now().isBefore(next(rating));
		if (!form.getOrDefault("submitrating", "").equals("Submit")) {
			if (locked)
				return ratingReply(gas, "false", rating);
			return GasServer.element("Rating", "Status", "true", "Message",
					"You can rate your distributor.");
		}
		if (locked)
			return ratingReply(gas, "false", rating);
		String[] scores = new String[5];
		for (int i = 0; i < 5; i++) {
			scores[i] = form.getOrDefault("score" + (i + 1), "");
			double score;
			try {
				score = Double.parseDouble(scores[i]);
			} catch (NumberFormatException e) {
				score = 0;
			}
			if (score < 1 || score > 5)
				return GasServer.element("Rating", "Status", "false", "Message",
						"Please rate all five questions.");
		}
		rating = row("userid", consumer.get("userid"), "distributor",
				consumer.get("distributor"), "score1", scores[0], "score2", scores[1],
				"score3", scores[2], "score4", scores[3], "score5", scores[4], "date",
				today());
		gas.rows("rating").add(rating);
		return ratingReply(gas, "true", rating);
	}

	// Bank seeding

	/** The bank of kind "bank" with the given column value, or null. */
	static Map<String, String> bank(GasServer gas, String column, String value) {
		return gas.find("bank", column, value);
	}

	/** mode=GetBankList lists the banks; mode=GetBranch looks a branch up by its code. */
	static String bankNameList(GasServer gas, Map<String, String> consumer,
			Map<String, String> form) {
		if (consumer == null)
			return "";
		if (form.getOrDefault("mode", "").equals("GetBranch")) {
			String code = form.getOrDefault("ifscMicrCode", "").toUpperCase(Locale.ROOT);
			Map<String, String> branch = gas.find("branch", "code", code);
			if (branch == null || !branch.get("bank").equals(form.get("bankAvCode")))
				return GasServer.element("BankList", "Status", "false", "Message",
						"No branch of the selected bank has the code " + code + ".");
			return GasServer.element("BankList", "Status", "true", "BranchName",
					branch.get("name"));
		}
		List<Map<String, String>> banks = gas.rows("bank");
		StringBuilder list = new StringBuilder("<BankList><Status>true</Status><Records>")
				.append(banks.size()).append("</Records>");
		for (Map<String, String> bank : banks)
			list.append(GasServer.element("BankDetails", "BankName", bank.get("name"),
					"BankAVCode", bank.get("avcode"), "BankType", bank.get("type"),
					"BankCashTransferId", bank.get("transferid"), "BankAccountNoLength",
					bank.get("acclength")));
		return list.append("</BankList>").toString();
	}

	/** Whether an account number fits a bank's rule: "" at least 9, "N" exactly, "N1,N2" any. */
	static boolean accountFits(String accountNo, String rule) {
		if (!accountNo.matches("[0-9]+"))
			return false;
		if (rule.isEmpty())
			return accountNo.length() >= 9;
		for (String length : rule.split(","))
			if (accountNo.length() == Integer.parseInt(length.trim()))
				return true;
		return false;
	}

	/** mode=View shows the consumer's pending seeding, if any; mode=Save files one. */
	static String bankSeeding(GasServer gas, Map<String, String> consumer,
			Map<String, String> form) {
		if (consumer == null)
			return "";
		Map<String, String> seeding = latest(gas, "seeding", consumer);
		boolean pending = seeding != null && seeding.get("status").equals("Pending");
		if (!form.getOrDefault("mode", "").equals("Save")) {
			if (!pending)
				return GasServer.element("BankSeeding", "Status", "true", "CanRequest", "1");
			return GasServer.element("BankSeeding", "Status", "true", "CanRequest", "0",
					"Reason", "Your bank account seeding request of " + seeding.get("date")
							+ " is pending.",
					"SeededWithCMS", "No", "IFSCCode", seeding.get("code"), "BankAccNo",
					seeding.get("accountno"), "NameAsBank", seeding.get("name"), "MobileNo",
					seeding.get("mobile"), "SeedingStatus", seeding.get("status"));
		}
		if (pending)
			return GasServer.element("BankSeeding", "Status", "false", "Message",
					"A bank account seeding request is already pending.");
		String type = form.getOrDefault("bankType", "");
		String code;
		Map<String, String> bank;
		if (type.equals("IIN")) {
			code = form.getOrDefault("iinNumber", "");
			bank = bank(gas, "transferid", code);
			if (bank != null && !bank.get("type").equals("IIN"))
				bank = null;
		} else if (type.equals("IFSC") || type.equals("MICR")) {
			code = form.getOrDefault("ifscOrMicr", "").toUpperCase(Locale.ROOT);
			Map<String, String> branch = gas.find("branch", "code", code);
			bank = branch == null ? null : bank(gas, "avcode", branch.get("bank"));
		} else {
			return GasServer.element("BankSeeding", "Status", "false", "Message",
					"Please select the bank name from the list.");
		}
		String accountNo = form.getOrDefault("bankAccountNo", "");
		String name = form.getOrDefault("nameAsBank", "").trim();
		String mobile = form.getOrDefault("mobileNo", "");
		String refusal = null;
		if (bank == null)
			refusal = "Unknown " + (type.equals("IIN") ? "IIN" : "IFSC or MICR code") + " "
					+ code + ".";
		else if (!accountFits(accountNo, bank.get("acclength")))
			refusal = "Invalid account number for " + bank.get("name") + ".";
		else if (name.isEmpty())
			refusal = "The account holder's name is mandatory.";
		else if (!mobile.matches("[0-9]{10}"))
			refusal = "The mobile number must have 10 digits.";
		if (refusal != null)
			return GasServer.element("BankSeeding", "Status", "false", "Message", refusal);
		gas.rows("seeding").add(row("userid", consumer.get("userid"), "bank",
				bank.get("avcode"), "type", type, "code", code, "accountno", accountNo, "name",
				name, "mobile", mobile, "status", "Pending", "date", today()));
		return GasServer.element("BankSeeding", "Status", "true", "Message",
				"Your bank account seeding request has been submitted and is pending"
						+ " for approval.");
	}
}
