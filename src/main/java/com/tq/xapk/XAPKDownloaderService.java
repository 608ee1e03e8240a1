package com.tq.xapk;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * The app's expansion-file download service: gives the downloader its Play licensing key and salt.
 */
public class XAPKDownloaderService extends DownloaderService {

	// The app's Play licensing public key and salt are not in the tree: left blank.
	private static final String BASE64_PUBLIC_KEY = "";
	private static final byte[] SALT = new byte[0];

	@Override
	public String getPublicKey() {
		return BASE64_PUBLIC_KEY;
	}

	@Override
	public byte[] getSALT() {
		return SALT;
	}
}
