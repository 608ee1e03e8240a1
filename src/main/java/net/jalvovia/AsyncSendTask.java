/*
 * Runs one request on a worker thread by calling HttpRequestSender.sendSync; the sender, context
 * and request are fixed when the task is built.
 */
package net.jalvovia;

import android.content.Context;

import net.jalvovia.core.upload.request.RequestData;

class AsyncSendTask implements Runnable {
	final HttpRequestSender sender;
	final Context context;
	final RequestData request;

	AsyncSendTask(HttpRequestSender sender, Context context, RequestData request) {
		this.sender = sender;
		this.context = context;
		this.request = request;
	}

	@Override
	public void run() {
		// The id sendSync returns is dropped here, and callbacks on the request fire on this
		// worker thread.
		this.sender.sendSync(context, request);
	}
}
