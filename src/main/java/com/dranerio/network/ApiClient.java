/*
 * Sends form-encoded POST requests to the app's server and returns each response body as a string.
 * loadUrlDirectory fills the "MyPref" preferences with endpoint URLs stored under their names.
 * Most post methods read their URL from there, append an access_token pair holding the Base64 of
 * apiKey to a flat list of alternating keys and values, and pass it to executePost. executePost
 * sends the request on the calling thread over a connection from HttpsConnectionFactory.
 * sendAsyncRequest sends the same kind of request through a shared Volley queue and answers
 * through a ResponseCallback. The static hasError flag and the response field are shared by later
 * calls.
 */
package com.dranerio.network;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dranerio.LoginActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

public class ApiClient {

	/**
	 * Rebuilt by every executePost call on this instance. sendAsyncRequest keeps a map of its own,
	 * so a later call does not change the body of a request still waiting in the queue.
	 */
	HashMap<String, String> params;
	boolean debug = false;
	/**
	 * Last body delivered by sendAsyncRequest; executePost keeps its result in a local of the same
	 * name instead.
	 */
	String response = "";
	Context context;
	SharedPreferences preferences;
	/**
	 * Tag names whose elements loadUrlDirectory pairs by position into name and URL.
	 */
	private String nameLabel = "name";
	private String urlLabel = "url";

	public static String apiKey = "YOUR_API_KEY";

	public static String encodedApiKey;
	public static boolean paramsAdded;
	/** Shared by every sendAsyncRequest, so its dispatcher threads are started once. */
	static RequestQueue requestQueue;
	/**
	 * Starts true but is set to false by every constructor call, so each new instance clears it
	 * for all instances.
	 */
	public static boolean hasError = true;

	public ApiClient(Context context) {
		this.context = context;
		// Reset for every instance at once, because the field is static.
		hasError = false;
		preferences = this.context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
		encodedApiKey = encodeBase64(apiKey);
	}

	/**
	 * Base64.DEFAULT ends the output with a line break. A null input throws inside the try and is
	 * caught, so it returns the empty string.
	 */
	public static String encodeBase64(String apiKey) {
		String encode = "";
		try {
			byte[] b = apiKey.getBytes("UTF-8");
			encode = Base64.encodeToString(b, Base64.DEFAULT);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return encode;

	}

	/**
	 * Joins the entries as key=value pairs separated by "&", URL-encoding both sides, so {a: "1
	 * 2"} becomes "a=1+2". Pair order follows HashMap iteration, not insertion order.
	 */
	private String buildQuery(HashMap<String, String> hashmapparams)
			throws UnsupportedEncodingException {
		StringBuilder result = new StringBuilder();
		boolean start = true;

		for (Map.Entry<String, String> entry : hashmapparams.entrySet()) {
			if (start) {
				start = false;
			} else
				result.append("&");

			result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
			result.append("=");
			result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));

		}
		return result.toString();
	}

	/**
	 * A missing node yields the empty string instead of null.
	 */
	public static String nodeText(Node node) {
		if (node != null)
			return node.getNodeValue();
		else
			return "";
	}

	
	/**
	 * Sends a GET with the username as a query parameter and keeps the last line of the body that
	 * parses as an int. For example, lines "ok" and "42" give 42; 0 comes back when no line parses
	 * or the request fails.
	 */
	public int fetchIntForUser(String serverUrl, String serverParameter) {
		int result = 0;
		try {
			String serverWithField = serverUrl +   "?username=" + serverParameter;
			URL url = new URL(serverWithField);
			BufferedReader br = new BufferedReader(
			new InputStreamReader(url.openStream()));
			String inputLine;
			while ((inputLine= br.readLine()) != null) {
				try {
					result = Integer.parseInt(inputLine);
				} catch (NumberFormatException n) {
					n.printStackTrace();
				}
			}
			br.close();
		} catch (IOException e) {          
		e.printStackTrace();
		}
		return result;
	}

	/**
	 * Fetches the server's endpoint directory, entries of a name and a url, and keeps each url in
	 * LoginActivity.urlMap and in the preferences under its name.
	 */
	public void loadUrlDirectory(String directoryUrl, Activity act) {
		try {
			// Posts to the directory URL with an empty body and parses the reply as XML.
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(
							executePost(directoryUrl, null, null, act))));
			NodeList names = doc.getElementsByTagName(nameLabel);
			NodeList urls = doc.getElementsByTagName(urlLabel);
			SharedPreferences.Editor editor = preferences.edit();
			// Entries are paired by position. If url elements run out first, the exception skips
			// the commit: urlMap keeps the pairs added so far and the preferences stay unchanged.
			for (int i = 0; i < names.getLength(); i++) {
				String name = names.item(i).getTextContent();
				String url = urls.item(i).getTextContent();
				LoginActivity.urlMap.put(name, url);
				editor.putString(name, url);
			}
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String postNearbyDistributor(String lat, String lng,
			ArrayList<String> headElements, Activity act) {
		// Reads the URL stored under this key by loadUrlDirectory; before the directory is loaded
		// it is null and nothing is sent.
		String url = preferences.getString("distributer_lat_long", null);
		ArrayList<String> postElement = new ArrayList<String>();
		postElement.add("user_lat");
		postElement.add(lat);
		postElement.add("user_long");
		postElement.add(lng);

		String apiString = encodeBase64(apiKey);
		postElement.add("access_token");
		postElement.add(apiString);
		// call the request
		if (url != null && url.length() > 0) {
			return executePost(url, postElement, headElements, act);
		} else
			return null;

	}

	public String postLocateDistributor(String distcode,
			ArrayList<String> headElements, Activity act) {
		String url = preferences.getString("locate_distributor", null);
		ArrayList<String> postElement = new ArrayList<String>();
		postElement.add("bgadistrict");
		postElement.add(distcode);
		String apiString = encodeBase64(apiKey);
		postElement.add("access_token");
		postElement.add(apiString);
		// call the request
		if (url != null && url.length() > 0) {
			return executePost(url, postElement, headElements, act);
		} else
			return null;

	}

	public String postWithToken(String url, ArrayList<String> postElement,
			ArrayList<String> headElements, Activity act) {

		if (postElement != null && postElement.size() > 0) {

			String apiString = encodeBase64(apiKey);
			// Appends to the caller's list, so the caller's list holds the token pair afterwards.
			postElement.add("access_token");
			postElement.add(apiString);
		}
		// call the request
		if (url != null && url.length() > 0) {
			return executePost(url, postElement, headElements, act);
		} else
			return null;

	}

	public String postToUrlWithToken(ArrayList<String> postElement, String url,
			ArrayList<String> headElements, Activity act) {

		// Unlike postWithToken, this method sends the token even when there are no other
		// parameters.
		if (postElement == null || postElement.size() <= 0) {
			postElement = new ArrayList<String>();
		}
		String apiString = encodeBase64(apiKey);
		postElement.add("access_token");
		postElement.add(apiString);

		// call the request
		if (url != null && url.length() > 0) {
			return executePost(url, postElement, headElements, act);
		} else
			return null;

	}

	public String postCheckLogin(ArrayList<String> postElement,
			ArrayList<String> headElements, Activity act) {
		String url = preferences.getString("checklogin", null);
		if (postElement != null && postElement.size() > 0) {
			String apiString = encodeBase64(apiKey);
			postElement.add("access_token");
			postElement.add(apiString);
		}
		// call the request
		if (debug)
			Log.i("url", "is" + url);
		if (url != null && url.length() > 0) {
			return executePost(url, postElement, headElements, act);
		} else
			return null;

	}

	public void requestLocateDistributor(String distcode,
			ResponseCallback callback) {
		String url = preferences.getString("locate_distributor", null);
		ArrayList<String> postElement = new ArrayList<String>();
		postElement.add("bgadistrict");
		postElement.add(distcode);
		String apiString = encodeBase64(apiKey);
		postElement.add("access_token");
		postElement.add(apiString);
		// call the request
		if (url != null && url.length() > 0) {
			// Nothing is sent and the callback is never called when no URL is stored.
			sendAsyncRequest(url, postElement, callback);
		}
	}

	/**
	 * Adds a POST to the app's one Volley request queue. On error, response is cleared and the
	 * callback gets that empty response.
	 */
	public void sendAsyncRequest(String url, ArrayList<String> postElement,
			final ResponseCallback callback) {
		final HashMap<String, String> params = new HashMap<String, String>();
		if (postElement != null && postElement.size() > 0) {
			// Reads the list as alternating keys and values. With an odd length the final get
			// throws and is caught, leaving hasError true: ["a", "1", "b"] gives {a=1}.
			for (int i = 0; i < postElement.size(); i += 2) {
				try {
					params.put(postElement.get(i), postElement.get(i + 1));
					hasError = false;
					paramsAdded = false;
				} catch (Exception e) {
					hasError = true;
					e.printStackTrace();
				}
			}
		}

		// Created once with the application context, so the shared queue does not hold on to an
		// activity.
		if (requestQueue == null)
			requestQueue = Volley.newRequestQueue(context.getApplicationContext());
		requestQueue.add(
		new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
		@Override
		public void onResponse(String responseR) {
		response = responseR;
		callback.onResponse(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {				
				// An error is reported as an empty body, so the callback cannot tell a failure
				// from an empty reply.
				response = "";
				callback.onResponse(response);
				}
			}) {
		@Override
		protected Map<String, String> getParams() {
			return params;
		}
	});
}

	public String postByType(String url, String getFrom,
			ArrayList<String> headElements, Activity act) {
		if (debug)
			Log.i("getted", "url" + url);
		ArrayList<String> postElement = new ArrayList<String>();
		// "state" is matched case-sensitively, the other types ignoring case. "distributer" reads
		// the preference stored under "distributor". Any other type gives a null URL and a null
		// result.
		if (url.equals("state")) {
			url = preferences.getString("state", null);
		} else if (url.equalsIgnoreCase("district")) {
			url = preferences.getString("district", null);
			if (getFrom != null && getFrom.length() > 0) {
				postElement.add("idstate");
				postElement.add(getFrom);
			}
		} else if (url.equalsIgnoreCase("distributer")) {
			url = preferences.getString("distributor", null);
			if (debug) {
				Log.i("url",
						"is" + LoginActivity.urlMap.get("distributor"));
			}
			if (getFrom != null && getFrom.length() > 0) {
				postElement.add("bgadistrict");
				postElement.add(getFrom);
			}
		} else {
			url = null;
		}

		// The token is added only when a parameter was added, so a "state" request is sent with an
		// empty body.
		if (postElement.size() > 0) {
			String apiString = encodeBase64(apiKey);
			postElement.add("access_token");
			postElement.add(apiString);
		}
		// Shadows the response field, which this method leaves untouched.
		String response = null;
		if (url != null && url.length() > 0) {
			response = executePost(url, postElement, headElements, act);
		}
		if (debug)
			Log.i("sending", "back res" + response);
		return response;
	}

	public String postRequest(String url, ArrayList<String> postElement,
			ArrayList<String> headElements, Activity act) {
		if (debug)
			Log.i("url", "is" + url);
		if (postElement != null && postElement.size() > 0) {
			String apiString = encodeBase64(apiKey);
			postElement.add("access_token");
			postElement.add(apiString);
		}
		// call the request
		if (url != null && url.length() > 0) {
			return executePost(url, postElement, headElements, act);
		} else
			return null;
	}

	public String postRequestToUrl(ArrayList<String> postElement, String url,
			ArrayList<String> headElements, Activity act) {
		if (postElement != null && postElement.size() > 0) {
			String apiString = encodeBase64(apiKey);
			postElement.add("access_token");
			postElement.add(apiString);
		}
		// call the request
		if (url != null && url.length() > 0) {
			return executePost(url, postElement, headElements, act);
		} else
			return null;

	}

	public String postCheckDbc(ArrayList<String> postElement,
			ArrayList<String> headElements, Activity act) {
		String url = preferences.getString("checkdbc", null);
		if (postElement != null && postElement.size() > 0) {
			String apiString = encodeBase64(apiKey);
			postElement.add("access_token");
			postElement.add(apiString);
		}
		// call the request
		if (debug)
			Log.i("url", "is" + url);
		if (url != null && url.length() > 0) {
			return executePost(url, postElement, headElements, act);
		} else
			return null;

	}

	public String postStringUrl(String url, ArrayList<String> postElement,
			ArrayList<String> headElements, Activity act) {
		// add the required api parameter
		if (postElement != null && postElement.size() > 0) {
			String apiString = encodeBase64(apiKey);
			postElement.add("access_token");
			postElement.add(apiString);
		}
		// call the request
		if (url != null && url.length() > 0) {
			return executePost(url, postElement, headElements, act);
		}
		return null;
	}

	public String postDbc(ArrayList<String> postElement,
			ArrayList<String> headElements, Activity act) {
		String url = preferences.getString("dbc", null);
		if (postElement != null && postElement.size() > 0) {
			String apiString = encodeBase64(apiKey);
			postElement.add("access_token");
			postElement.add(apiString);
		}
		// call the request
		if (url != null && url.length() > 0) {
			return executePost(url, postElement, headElements, act);
		} else
			return null;

	}

	public String executePost(String url, ArrayList<String> postParams,
			ArrayList<String> headArray, Activity act) {
		// Kept local, so executePost never changes the response field.
		String response = "";
		params = new HashMap<String, String>();
		if (postParams != null && postParams.size() > 0) {
			for (int i = 0; i < postParams.size(); i += 2) {
				try {
					params.put(postParams.get(i), postParams.get(i + 1));
					hasError = false;
					paramsAdded = false;
				} catch (Exception e) {
					hasError = true;
					e.printStackTrace();
				}
			}
		}

		HttpsURLConnection urlConnection = HttpsConnectionFactory.create(url, context);
		// Headers are read as alternating names and values; an unpaired last name throws and is
		// caught, and that header is skipped.
		if (headArray != null && headArray.size() > 0) {
			for (int i = 0; i < headArray.size(); i += 2) {
				try {
					urlConnection.setRequestProperty(headArray.get(i),
							headArray.get(i + 1));
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
		try {

			// The method must be set before getOutputStream, which opens the connection and sends
			// the headers.
			urlConnection.setRequestMethod("POST");
			OutputStream outputStream = urlConnection.getOutputStream();

			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
					outputStream, "UTF-8"));
			writer.write(buildQuery(params));
			writer.flush();
			writer.close();
			outputStream.close();
			// Reading the response code waits for the server's reply. Lines of the body are joined
			// without separators, and any status other than 200 gives an empty string.
			if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				hasError = false;
				BufferedReader rd = new BufferedReader(new InputStreamReader(
						urlConnection.getInputStream()));
				String line = "";
				while ((line = rd.readLine()) != null) {
					response += line;
				}

			} else {
				response = "";
			}
			urlConnection.connect();
			urlConnection.disconnect();
		} catch (Exception ex) {
			// On any failure the body read so far is returned, possibly the empty string, and
			// disconnect is skipped.
			ex.printStackTrace();
		}
		return response;
	}

	public String postRating(ArrayList<String> postElement,
			ArrayList<String> headElements, Activity act) {
		// Uses the "rating" endpoint from the loaded directory; returns null when it is absent.
		String url = preferences.getString("rating", null);
		if (postElement != null && postElement.size() > 0) {
			String apiString = encodeBase64(apiKey);
			postElement.add("access_token");
			postElement.add(apiString);
		}
		// call the request
		if (url != null && url.length() > 0) {
			return executePost(url, postElement, headElements, act);
		} else
			return null;
	}

	public String postConsumerSignup(ArrayList<String> postElement,
			ArrayList<String> headElements, Activity act) {
		// Signup posts go to the "consumersignup_new" entry; the token is added only when other
		// parameters are present.
		String url = preferences.getString("consumersignup_new", null);

		if (postElement != null && postElement.size() > 0) {
			String apiString = encodeBase64(apiKey);
			postElement.add("access_token");
			postElement.add(apiString);
		}
		// call the request
		if (url != null && url.length() > 0) {
			return executePost(url, postElement, headElements, act);
		} else
			return null;
	}

	public String postOtp(ArrayList<String> postElement,
			ArrayList<String> headElements, Activity act) {

		// OTP requests use the "otp_secure" entry and return null without sending when it is
		// missing.
		String url = preferences.getString("otp_secure", null);

		if (postElement != null && postElement.size() > 0) {
			String apiString = encodeBase64(apiKey);
			postElement.add("access_token");
			postElement.add(apiString);
		}
		// call the request
		if (url != null && url.length() > 0) {
			return executePost(url, postElement, headElements, act);
		} else
			return null;

	}

	public String postTermsAndConditions(ArrayList<String> postElement,
			ArrayList<String> headElements, Activity act) {

		// Terms and conditions are fetched from the "tandc" entry; an empty parameter list is sent
		// without a token.
		String url = preferences.getString("tandc", null);
		if (postElement != null && postElement.size() > 0) {
			String apiString = encodeBase64(apiKey);
			postElement.add("access_token");
			postElement.add(apiString);
		}
		// call the request
		if (url != null && url.length() > 0) {
			return executePost(url, postElement, headElements, act);
		} else
			return null;
	}

	public String postConsumerMobileVerify(ArrayList<String> postElement,
			ArrayList<String> headElements, Activity act) {

		// Mobile verification posts go to "consumer_mobile_verify"; as with the other wrappers,
		// the token pair is appended to the caller's list.
		String url = preferences
				.getString("consumer_mobile_verify", null);

		if (postElement != null && postElement.size() > 0) {
			String apiString = encodeBase64(apiKey);
			postElement.add("access_token");
			postElement.add(apiString);
		}
		// call the request
		if (url != null && url.length() > 0) {
			return executePost(url, postElement, headElements, act);
		} else
			return null;
	}
}
