package stub.gas;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * STAND-IN for the distributor network's back-end server (gas-service.example), which can't be
 * had here. It listens over HTTPS on port 443 of the address that the hosts file gives its name
 * (127.0.0.1 in stubs/hosts), and answers the app's form posts with the XML
 * that the app's parsers read, computed from an in-memory state seeded from stubs/gas-data.txt.
 * The app reaches it through the hosts file and trust store that pom.xml passes to the JVM.
 */
public class GasServer {

	static final String base = "/mobile_api_coded_123A/";
	static final String host = "https://gas-service.example";

	/** Every endpoint the app reads from the directory. */
	static final String[] endpoints = { "checklogin", "forgot", "checkusername",
			"checknewemail", "change_username", "consumer_mobile_verify",
			"consumersignup_new", "otp_secure", "tandc", "show_profile_consumer",
			"save_profile_consumer", "state", "district", "distributor",
			"distributor_showcase", "distributer_lat_long", "locate_distributor",
			"contactdealer", "send_mail", "change_distributor", "booking",
			"booking_cancel", "refillorderhistory", "onlinerefillinfo",
			"hotplateorderhistory", "complaintbooking",
			"mechanic_service_price_list", "rating", "checkdbc", "dbc", "canceldbc",
			"savesurrender", "showSurrender", "surrender_cancel",
			"prefer_time_delivery", "ptd_time_charges", "PTD_edit", "PTD_cancel",
			"opt_out_subsidy", "aadhaar_seeding", "bank_name_list",
			"bank_seeding_new_updated", "imp_contact_info", "get_other_links",
			"hotplate_cancel", "change_password" };

	/** The groups of endpoints beside checklogin, each in a file of its own. */
	final Endpoints[] groups = { new Connections(), new DeliveryAndDbc(), new Accounts(),
			new Bookings(), new Distributors(), new Registration() };

	/** Rows of each kind of the seed file, each row by column name. */
	final Map<String, List<Map<String, String>>> tables = new HashMap<>();
	HttpsServer server;

	/** Starts a server whose state is read afresh from the seed file. */
	public static GasServer start() throws Exception {
		GasServer gas = new GasServer();
		gas.load(System.getProperty("stub.data", "stubs/gas-data.txt"));
		char[] password = "changeit".toCharArray();
		KeyStore keys = KeyStore.getInstance("JKS");
		try (FileInputStream in = new FileInputStream(
				System.getProperty("stub.keystore", "target/stub-keystore.jks"))) {
			keys.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
		kmf.init(keys, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		// The address the hosts file gives the server's name: 127.0.0.1 in stubs/hosts.
		gas.server = HttpsServer.create(new InetSocketAddress(
				InetAddress.getByName("gas-service.example"), 443), 50);
		gas.server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		gas.server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "gas-server");
			t.setDaemon(true);
			return t;
		}));
		gas.server.createContext("/", gas::handle);
		gas.server.start();
		return gas;
	}

	public void stop() {
		server.stop(0);
	}

	void load(String path) throws IOException {
		Map<String, String[]> columns = new HashMap<>();
		for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			String[] cells = line.split("\t", -1);
			if (cells[0].startsWith("@")) {
				columns.put(cells[0].substring(1), cells);
				continue;
			}
			String[] names = columns.get(cells[0]);
			Map<String, String> row = new LinkedHashMap<>();
			for (int i = 1; i < names.length; i++)
				row.put(names[i], i < cells.length ? cells[i] : "");
			rows(cells[0]).add(row);
		}
	}

	synchronized List<Map<String, String>> rows(String kind) {
		return tables.computeIfAbsent(kind, k -> new ArrayList<>());
	}

	/** The first row of kind whose column equals value, or null. */
	synchronized Map<String, String> find(String kind, String column, String value) {
		for (Map<String, String> row : rows(kind))
			if (row.get(column).equals(value))
				return row;
		return null;
	}

	void handle(HttpExchange exchange) throws IOException {
		String reply;
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> form = parseForm(exchange);
			if (path.equals(base + "android_app_version.txt")) {
				Map<String, String> version = rows("version").get(0);
				reply = "c-" + version.get("code") + "#$#n-" + version.get("name");
			} else if (path.equals(base + "url_list.php")) {
				StringBuilder list = new StringBuilder("<UrlList>");
				for (String name : endpoints)
					list.append("<Url><name>").append(name).append("</name><url>")
							.append(host).append(base).append(name)
							.append(".php</url></Url>");
				reply = list.append("</UrlList>").toString();
			} else if (path.startsWith(base) && path.endsWith(".php")) {
				reply = answer(path.substring(base.length(), path.length() - 4), form,
						exchange);
			} else {
				reply = null;
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply = null;
		}
		byte[] body = (reply == null ? "Not found" : reply).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** The reply of one endpoint, or null for one this stand-in doesn't serve. */
	String answer(String endpoint, Map<String, String> form, HttpExchange exchange) {
		if (endpoint.equals("checklogin"))
			return checkLogin(form);
		for (Endpoints group : groups) {
			String reply = group.answer(this, endpoint, form, exchange.getRequestHeaders());
			if (reply != null)
				return reply;
		}
		return null;
	}

	/**
	 * The consumer a request is made for: by the "token" header that the app sends (the user id
	 * the login gave), or else by a "userid" parameter. Null when neither names one.
	 */
	synchronized Map<String, String> consumer(Map<String, String> form, Headers headers) {
		String id = headers.getFirst("token");
		if (id == null || id.isEmpty())
			id = headers.getFirst("userId");
		if (id == null || id.isEmpty())
			id = form.getOrDefault("userid", "");
		return find("consumer", "userid", id);
	}

	synchronized String checkLogin(Map<String, String> form) {
		Map<String, String> consumer = find("consumer", "username",
				form.getOrDefault("username", ""));
		if (consumer == null || !consumer.get("password").equals(form.get("password")))
			return element("UserInfo", "Status", "false", "Message",
					"Invalid username or password");
		Map<String, String> dist = find("distributor", "id", consumer.get("distributor"));
		return element("UserInfo", "Status", "true", "Message", "Login successful",
				"UserId", consumer.get("userid"), "ConsumerNo", consumer.get("number"),
				"ConsumerId", consumer.get("id"), "ConsumerName", consumer.get("name"),
				"ConsumerAddress", consumer.get("address"), "consumerEmail",
				consumer.get("email"), "ConsumerContactType", consumer.get("contacttype"),
				"consumerPhone1", consumer.get("phone1"), "consumerPhone2",
				consumer.get("phone2"), "DistributorName", dist.get("name"),
				"DistributorAddress", dist.get("address"), "DistributorEmail",
				dist.get("email"), "DistributorContact", dist.get("phone"));
	}

	/** An element holding one child element for each name and value pair. */
	static String element(String name, String... fields) {
		StringBuilder xml = new StringBuilder("<" + name + ">");
		for (int i = 0; i < fields.length; i += 2)
			xml.append('<').append(fields[i]).append('>').append(escape(fields[i + 1]))
					.append("</").append(fields[i]).append('>');
		return xml.append("</").append(name).append('>').toString();
	}

	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** The query and the url-encoded or multipart body of a request, by name. */
	static Map<String, String> parseForm(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		String body = new String(exchange.getRequestBody().readAllBytes(),
				StandardCharsets.UTF_8);
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0];
			for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
				int name = part.indexOf("name=\"");
				int start = part.indexOf("\r\n\r\n");
				if (name >= 0 && start >= 0)
					form.put(part.substring(name + 6, part.indexOf('"', name + 6)),
							part.substring(start + 4, Math.max(start + 4, part.length() - 2)));
			}
			body = "";
		}
		for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
			int eq = part.indexOf('=');
			if (eq > 0)
				form.put(URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return form;
	}
}
