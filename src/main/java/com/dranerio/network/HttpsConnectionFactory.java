/*
 * Builds a form-posting HTTPS connection with UTF-8 form encoding and leaves the request body for
 * the caller to write.
 */
package com.dranerio.network;

import android.content.Context;

import java.io.IOException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Opens the HTTPS connection that ApiClient.executePost writes its form to. Returns null when the
 * address can't be opened.
 */
public class HttpsConnectionFactory {

	public static HttpsURLConnection create(String url, Context context) {
		try {
			// The cast throws ClassCastException, which is not caught here, if the address opens a
			// non-HTTPS connection.
			HttpsURLConnection connection = (HttpsURLConnection) new URL(url)
					.openConnection();
			connection.setDoOutput(true);
			// Both timeouts are in milliseconds, so each is 15 seconds.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			return connection;
		} catch (IOException e) {
			// A malformed address raises MalformedURLException, an IOException, so it also ends
			// here and returns null.
			e.printStackTrace();
			return null;
		}
	}
}
