/*
 * Stand-in for the Google Play APK-expansion downloader library (IStub). In this stand-in the Play
 * licence check always refuses.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;

/**
 * The client's connection to the download service, made by
 * {@link DownloaderClientMarshaller#CreateStub}. Connect in onResume, disconnect in onStop.
 */
public interface IStub {

	void connect(Context c);

	void disconnect(Context c);
}
