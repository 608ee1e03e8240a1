package net.jalvovia.core.upload.request;

/**
 * Result of one upload: the server's state and message, or an error code (-1 timeout, -2 I/O or
 * no network, -3 other, -5 no connection, -6 HTTP status not accepted, -7 answer not valid,
 * -8 the server forbids this category).
 */
public interface UploadCallback {
	void onSuccess(String status, String message);

	void onError(int code, Exception e);
}
