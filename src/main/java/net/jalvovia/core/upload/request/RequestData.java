package net.jalvovia.core.upload.request;

import java.util.HashMap;

import net.jalvovia.JsonResponse;

/**
 * One request for RequestSender: subclasses give the URL and body. The JSON answer is kept in
 * response, handed to onResponse, checked with isValid, and its "state" and "stateMsg" go to the
 * callback; the state "FORBID" is reported as error -8.
 */
public abstract class RequestData {
	protected JsonResponse response;
	private UploadCallback callback;

	public void setCallback(UploadCallback callback) {
		this.callback = callback;
	}

	public HashMap<String, Object> getHeaders() {
		return new HashMap<String, Object>();
	}

	public abstract byte[] getBody();

	public abstract String getUrl();

	public boolean isValid() {
		return true;
	}

	public void onResponse() {
	}

	public void onSuccess(byte[] data) {
		response = new JsonResponse(data);
		onResponse();
		if (!isValid()) {
			onError(-7, new RuntimeException("invalid response"));
			return;
		}
		String state = response.getString("state");
		String message = response.getString("stateMsg");
		if ("FORBID".equals(state)) {
			onError(-8, new RuntimeException(message));
		} else if (callback != null) {
			callback.onSuccess(state, message);
		}
	}

	public void onError(int code, Exception e) {
		if (callback != null) {
			callback.onError(code, e);
		}
	}
}
