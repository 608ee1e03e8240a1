/*
 * Stand-in for the Google Play APK-expansion downloader library (impl.DownloaderService): the
 * service that checks the Play licence and downloads the expansion files. In this stand-in the
 * Play licence check always refuses: the service reports STATE_FAILED_UNLICENSED to the connected
 * clients and stops; no download ever starts.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.android.vending.expansion.downloader.IDownloaderClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Started by DownloaderClientMarshaller.startDownloadServiceIfRequired. The app's subclass gives
 * the licensing key and salt.
 */
public abstract class DownloaderService extends Service {

	/** Clients connected through DownloaderClientMarshaller.CreateStub; main thread only. */
	private static final List<IDownloaderClient> sClients = new ArrayList<IDownloaderClient>();

	/** The app's Play licensing public key (Base64). */
	public abstract String getPublicKey();

	/** The salt of the app's licence cache. */
	public abstract byte[] getSALT();

	public static void addClient(IDownloaderClient client) {
		if (!sClients.contains(client)) {
			sClients.add(client);
		}
	}

	public static void removeClient(IDownloaderClient client) {
		sClients.remove(client);
	}

	/**
	 * Runs the licence check on the main thread, tells the connected clients it was refused, and
	 * stops.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!checkLicense(getPublicKey(), getSALT())) {
			for (IDownloaderClient client : new ArrayList<IDownloaderClient>(sClients)) {
				client.onDownloadStateChanged(IDownloaderClient.STATE_FAILED_UNLICENSED);
			}
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	/**
	 * The Play licence check. There is no Play licensing server to ask here, so it refuses
	 * whatever key and salt are given.
	 */
	private boolean checkLicense(String publicKey, byte[] salt) {
		return false;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
