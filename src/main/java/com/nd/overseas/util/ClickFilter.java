/*
 * Treats a call within 500 ms of the previous call as a fast click; each call restarts the timer.
 */
package com.nd.overseas.util;

import java.util.Date;

public class ClickFilter {
	private static int clickIntervalMs = 500;
	private static long lastClickTime = 0;

	public static boolean isFastClick() {
		long now = new Date().getTime();
		if (now - lastClickTime < clickIntervalMs) {
			lastClickTime = now;
			return true;
		} else {
			lastClickTime = now;
			return false;
		}
	}
}
