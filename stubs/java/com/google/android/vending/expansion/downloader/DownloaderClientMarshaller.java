/*
 * Stand-in for the Google Play APK-expansion downloader library (DownloaderClientMarshaller). In
 * this stand-in the Play licence check always refuses: the started service reports
 * STATE_FAILED_UNLICENSED to the connected clients and no download ever starts.
 */
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class DownloaderClientMarshaller {

	/** The files are already downloaded: nothing was started. */
	public static final int NO_DOWNLOAD_REQUIRED = 0;
	/** The service was started to run the licence check before any download. */
	public static final int LVL_CHECK_REQUIRED = 1;

	/**
	 * No download has ever completed here, so the service is always started (to run the licence
	 * check) and LVL_CHECK_REQUIRED is returned. The notification intent is not used: no download
	 * runs, so nothing is notified.
	 */
	public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
			Class<?> serviceClass) throws PackageManager.NameNotFoundException {
		context.startService(new Intent(context, serviceClass));
		return LVL_CHECK_REQUIRED;
	}

	public static IStub CreateStub(final IDownloaderClient client, Class<?> serviceClass) {
		return new IStub() {
			@Override
			public void connect(Context c) {
				DownloaderService.addClient(client);
			}

			@Override
			public void disconnect(Context c) {
				DownloaderService.removeClient(client);
			}
		};
	}
}
