package stub.gas;

import com.sun.net.httpserver.Headers;

import java.util.Map;

/** One group of the stand-in server's endpoints. */
interface Endpoints {

	/**
	 * The reply to a request for endpoint, computed from the form, the headers and the server's
	 * state; null when this group doesn't serve that endpoint.
	 */
	String answer(GasServer gas, String endpoint, Map<String, String> form, Headers headers);
}
