/*
 * Abstract entry point for sending requests. getInstance creates an HttpRequestSender on the first
 * call and returns that same one afterwards; the null check is not synchronized.
 */
package net.jalvovia;

import android.content.Context;

import net.jalvovia.core.upload.request.RequestData;

public abstract class RequestSender {
	private static RequestSender instance = null;

	public static RequestSender getInstance() {
		if (instance == null)
			instance = new HttpRequestSender();

		return instance;
	}

	public abstract int send(Context context, boolean async, RequestData request);
}
