/*
 * Stand-in for the Google Play APK-expansion downloader library (DownloadProgressInfo). In this
 * stand-in the Play licence check always refuses, so no download runs and no progress is sent.
 */
package com.google.android.vending.expansion.downloader;

/**
 * Progress of the whole download, in bytes.
 */
public class DownloadProgressInfo {
	public long mOverallTotal;
	public long mOverallProgress;

	public DownloadProgressInfo(long overallTotal, long overallProgress) {
		mOverallTotal = overallTotal;
		mOverallProgress = overallProgress;
	}
}
