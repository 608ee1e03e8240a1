/*
 * Appends timestamped lines to a log file and first hands each message to an optional uploader.
 * The first write calls prepareLogFile, which deletes a file over 1 MiB, creates folders and the
 * file, and opens a RandomAccessFile. Later writes reuse that static file and writer, seeking to
 * the end each time. writeLog is synchronized, so lines from different threads do not interleave.
 * setLogPath must come before the first write to change where the file is prepared.
 */
package com.nd.paysdk.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.nd.paysdk.model.INotifyUploadLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Calendar;
import java.util.Date;

public class PayLog {

	private static final String TAG = "HW_NdPayLog";
	private static final String LOG_DIR_NAME = "nd-os";
	private static final String LOG_FILE_NAME = "paylog.txt";

	/**
	 * Checked by every public log method; nothing in this class changes it.
	 */
	private static boolean enabled = true;
	private static File logFile;
	private static RandomAccessFile logWriter;
	private static String logPath;
	/**
	 * 0x100000 bytes is 1,048,576, or 1 MiB.
	 */
	private static final int MAX_FILE_SIZE = 0x100000;

	// 可以为null，为null时不上传
	private static INotifyUploadLog uploader;
	
	
    public static void setUploader(INotifyUploadLog uploader) {
        PayLog.uploader = uploader;
    }

    /**
     * 校验并准备日志文件，打开写入流。
     * 文件超过指定大小后，将会被删除。
     */
	private static boolean prepareLogFile(Context context) {
		try {
			// A path set by setLogPath takes priority; otherwise the default is <external files
			// dir>/nd-os/paylog.txt.
			if (TextUtils.isEmpty(logPath)) {
				logPath = context.getExternalFilesDir(null).getAbsolutePath()
						+ File.separator + LOG_DIR_NAME + File.separator
						+ LOG_FILE_NAME;
			}

			logDebug("sLogPathFull=" + logPath);
			
			logFile = new File(logPath);

			// If the file exists and its size is greater than 1M, delete it.
			if (logFile != null && logFile.exists()) {
				FileInputStream inputStream = new FileInputStream(logFile);
				// The byte count available on a freshly opened stream is used as the file size.
				long size = inputStream.available();
				inputStream.close();
				
				logDebug("fileSize=" + size);

				if (size > MAX_FILE_SIZE) {
					logFile.delete();
					logDebug("delete logfile, limit " + MAX_FILE_SIZE);
				}
			}

			boolean fileCreated = false;
			if (logFile != null) {
				// Parent folders are made first because createNewFile fails when they are missing.
				ensureParentDir(logFile);
				
				// An existing file counts as ready; only a new file depends on what createNewFile
				// returns.
				fileCreated = true;
				if (!logFile.exists()) {
					fileCreated = logFile.createNewFile();
				}
			}

			if (!fileCreated) {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		// initialize the writer
		try {
			// Mode "rw" keeps existing content, and the pointer starts at offset 0, so the BOM
			// bytes go at the start of the file; writeLog seeks to the end before each line.
			logWriter = new RandomAccessFile(logPath, "rw");
			
			// Write UTF-8 BOM
			logWriter.write(0xEF);
			logWriter.write(0xBB);
			logWriter.write(0xBF);
		} catch (IOException e) {
			Log.e(TAG, "exception occurred:" + e.getMessage());
			return false;
		}

		return true;
	}
	
	public static void setLogPath(String pathName) {
		logPath = pathName;
		Log.d(TAG, "setLogPath=" + logPath);
	}

	// 创建所有上级目录
	public static void ensureParentDir(File childFile) {
		File parentDir = childFile.getParentFile();

		if (parentDir != null && !parentDir.exists()) {
			ensureParentDir(parentDir);

			parentDir.mkdirs();
		}
	}

	private static void logDebug(String message) {
		// These diagnostics go to Logcat only when DebugMode found its flag file, and never into
		// the log file.
		if (DebugMode.isEnabled()) {
			Log.d(TAG, message);
		}
	}

	public static void error(String tag, String msg, Context context) {
		if (enabled) {
			writeLog(Log.ERROR, tag, msg, context);
		}
	}

	public static void info(String tag, String msg, Context context) {
		if (enabled) {
			writeLog(Log.INFO, tag, msg, context);
		}
	}

	public static void verbose(String tag, String msg, Context context) {
		if (enabled) {
			writeLog(Log.VERBOSE, tag, msg, context);
		}
	}

	public static void warn(String tag, String msg, Context context) {
		if (enabled) {
			writeLog(Log.WARN, tag, msg, context);
		}
	}
	
	public static void debug(String tag, String msg, Context context) {
		if (enabled) {
			writeLog(Log.DEBUG, tag, msg, context);
		}
	}

	/**
	 * The upload comes before any file work, so the uploader still gets the message when the file
	 * cannot be prepared; only ERROR priority is sent as "Error", and every other level, WARN
	 * included, as "Info".
	 */
	private static synchronized void writeLog(int priority, String tag, String msg,
			Context context) {
		if(uploader != null) {
		    String eventID = "PayEvent";
		    String attributeName = tag;
		    String attributeValue = msg;
		    String errorLevel = Log.ERROR == priority ? "Error" : "Info";
		    uploader.upload(eventID, attributeName, attributeValue, errorLevel);
		}
		
		// Preparation runs only while logFile is null. prepareLogFile assigns logFile before its
		// later steps, so once it has run this branch is entered even if that run returned false,
		// and a missing writer is opened below.
		if (logFile != null || prepareLogFile(context)) {
			// initialize the writer
			if (logWriter == null) {
				try {
					logWriter = new RandomAccessFile(logPath, "rw");
				} catch (FileNotFoundException e) {
					Log.e(TAG, "exception occurred:" + e.getMessage());
					return;
				}
			}

			// Seeking to the current length makes each line an append; the long length is
			// converted to an int offset through its string form.
			int end = Integer.parseInt(String.valueOf(logFile.length()));
			try {
				logWriter.seek(end);
			} catch (IOException e) {
				Log.e(TAG, "exception occurred:" + e.getMessage());
			}

			try {
				synchronized (logFile) {
					// The line is encoded in the platform default charset and ends with CRLF.
					String logString = getTimestamp() + ":" + tag + ":" + msg;
					logWriter.write(logString.getBytes());
					logWriter.write("\r\n".getBytes());
				}
			} catch (Exception e) {
				Log.e(TAG, "exception occurred:" + e.getMessage());
			}
		}
	}

	/**
	 * Fields are not zero-padded and MONTH is zero-based, so month 3, day 5 at 09:07:03 gives
	 * "-3-5 9:7:3" after the year.
	 */
	public static String getTimestamp() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(System.currentTimeMillis()));
		return new StringBuilder(20).append(calendar.get(Calendar.YEAR))
				.append("-").append(calendar.get(Calendar.MONTH) + 1)
				.append("-").append(calendar.get(Calendar.DATE)).append(" ")
				.append(calendar.get(Calendar.HOUR_OF_DAY)).append(":")
				.append(calendar.get(Calendar.MINUTE)).append(":")
				.append(calendar.get(Calendar.SECOND)).toString();
	}
}
