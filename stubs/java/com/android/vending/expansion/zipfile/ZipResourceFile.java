/*
 * Stand-in for the Google Play APK-expansion zip_file library (ZipResourceFile): reads a zip
 * (an expansion file) with java.util.zip. The expansion downloader stand-in beside it never
 * downloads, as its Play licence check always refuses.
 */
package com.android.vending.expansion.zipfile;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipResourceFile {

	/** One entry of the zip, as read from its central directory. */
	public static final class ZipEntryRO {
		private final String mZipFileName;
		public final String mFileName;
		/** CRC-32 of the uncompressed data, -1 when unknown. */
		public final long mCRC32;
		public final long mCompressedLength;
		public final long mUncompressedLength;

		ZipEntryRO(String zipFileName, ZipEntry entry) {
			mZipFileName = zipFileName;
			mFileName = entry.getName();
			mCRC32 = entry.getCrc();
			mCompressedLength = entry.getCompressedSize();
			mUncompressedLength = entry.getSize();
		}

		public String getZipFileName() {
			return mZipFileName;
		}
	}

	private final ZipFile mZipFile;
	private final ZipEntryRO[] mEntries;

	public ZipResourceFile(String zipFileName) throws IOException {
		mZipFile = new ZipFile(zipFileName);
		List<ZipEntryRO> entries = new ArrayList<ZipEntryRO>();
		Enumeration<? extends ZipEntry> e = mZipFile.entries();
		while (e.hasMoreElements()) {
			entries.add(new ZipEntryRO(zipFileName, e.nextElement()));
		}
		mEntries = entries.toArray(new ZipEntryRO[entries.size()]);
	}

	public ZipEntryRO[] getAllEntries() {
		return mEntries;
	}

	/** The uncompressed data of the entry named assetPath. */
	public InputStream getInputStream(String assetPath) throws IOException {
		ZipEntry entry = mZipFile.getEntry(assetPath);
		if (entry == null) {
			throw new FileNotFoundException(assetPath);
		}
		return mZipFile.getInputStream(entry);
	}
}
