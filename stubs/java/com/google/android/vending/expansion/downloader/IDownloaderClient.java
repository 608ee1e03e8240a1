/*
 * Stand-in for the Google Play APK-expansion downloader library (IDownloaderClient): the client
 * side of the download service. In this stand-in the Play licence check always refuses, so a
 * client only ever hears STATE_FAILED_UNLICENSED.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/**
 * Implemented by the activity that follows the download; connected through an {@link IStub}.
 * Every call comes on the main thread.
 */
public interface IDownloaderClient {

	/** The expansion files are downloaded. */
	int STATE_COMPLETED = 1;
	/** The download failed: the Play licence check refused the app. */
	int STATE_FAILED_UNLICENSED = 2;

	void onServiceConnected(Messenger m);

	void onDownloadStateChanged(int newState);

	void onDownloadProgress(DownloadProgressInfo progress);
}
