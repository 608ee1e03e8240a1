/*
 * Connect and read timeouts, in milliseconds, that HttpRequestSender applies to each connection it
 * opens.
 */
package app.config;

public class TimeoutConfig {
	public static int connectTimeout = 8 * 1000;
	public static int readTimeout = 8 * 1000;
}
