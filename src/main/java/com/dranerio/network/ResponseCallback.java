/*
 * Single-method callback that hands a request's reply body over as text.
 */
package com.dranerio.network;

/**
 * Receives the body of an asynchronous ApiClient request.
 */
public interface ResponseCallback {
	void onResponse(String response);
}
