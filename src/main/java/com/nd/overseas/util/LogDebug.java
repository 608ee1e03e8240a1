/*
 * Static logging helper that mirrors the android.util.Log levels through d, e, i, v and w. Each
 * call goes to logcat only when a marker file exists in the app's external files directory, and is
 * appended as a timestamped line to nd-os/log.txt there when that marker exists or writeSdcardFlag
 * is set. The marker check runs once and is cached; the log file is created lazily by the first
 * write, after a read-storage permission check, and is deleted first if it exceeds 1 MB. Marker
 * check and file writes run under the class lock.
 */
package com.nd.overseas.util;

import android.Manifest;
import android.content.Context;
import android.util.Log;

import com.tq.base.PermissionHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Calendar;
import java.util.Date;

/**
 * a tool to write log file
 */
public class LogDebug {

    private static final int LIMIT_FILE_SIZE = 1024 * 1024;				//log file size limit, 1MB
    private static final String LOG_DIR = "nd-os";						//log file directory
    private static final String LOG_FILE = "log.txt";					//log file name
    private static final String TAG = "HW_NdSDK_";
    private static final String ND_HW_SDK_TAG = "HW_NdSDK_";
    private static final String LOG_DEBUG = "debug"; 	                //logcat file sign
    private static boolean writeSdcardFlag = false;	                    //write file flag
    private static File saveFile = null;							    //log file
    private static RandomAccessFile oSavedFile = null;				    //log file object
    private static String sLogPath = null;
    private static boolean showLogcat = false; 					//logcat environment var
    /**
     * Once true, showLogcat is never recomputed, so adding or removing the marker file later has
     * no effect while the class stays loaded.
     */
    private static boolean hasCheckDebugFile = false;

    /**
     * If the first call has a null context, getLogDebugFull catches the failure and returns null,
     * showLogcat stays false and the check is still marked done, so logcat output stays off from
     * then on.
     */
    private static synchronized boolean checkIsShowLogcat(final Context context) {
        if(!hasCheckDebugFile) { 	//check only once
            try{
                File file = getLogDebugFull(context);
                if(file != null) {
                    showLogcat = file.exists();
                }
            } catch(Exception e) {
                showLogcat = false; //any error --> don't debug
            }
            hasCheckDebugFile = true;
        }
        return showLogcat;
    }

    /**
     * Clearing the handle makes the next writeLog open a fresh RandomAccessFile on the same path;
     * saveFile is kept, so setup is not repeated and no byte order mark is written again.
     */
    public static void closeLog() {
        if (oSavedFile != null) {
            try {
                oSavedFile.close();
            } catch (IOException ex) {
                Log.e(TAG, "exception occurred:" + ex.getMessage());
            }
            oSavedFile = null;
        }
    }

    /**
     * Recurses up to the first existing ancestor, then creates each missing directory on the way
     * back down.
     */
    public static void createParentPath(File f) {
        File parent = f.getParentFile();
        if (parent != null && !parent.exists()) {
            createParentPath(parent);
            parent.mkdirs();
        }
    }

    /**
     * The two checks are independent: with writeSdcardFlag set, lines reach the file even when
     * logcat output is off. The same pattern is used by e, i, v and w.
     */
    public static void d(final String title, final String msg, final Context context) {
        if (checkIsShowLogcat(context)) {    //logcat
            Log.d(TAG + title, msg);
        }
        if (writeSdcardFlag || checkIsShowLogcat(context)) {    // Writting?
            writeLog(title, msg, context);
        }
    }

    public static void e(final String title, final String msg, final Context context) {
        if (checkIsShowLogcat(context)) {    //logcat
            Log.e(TAG + title, msg);
        }
        if (writeSdcardFlag || checkIsShowLogcat(context)) {    // Writting?
            writeLog(title, msg, context);
        }
    }

    /**
     * Returns the marker file named by LOG_DEBUG in the directory given by getExternalFilesDir, or
     * null if that lookup throws.
     */
    private synchronized static File getLogDebugFull(final Context context) {
        File logFull = null;
        try{
            File file = context.getExternalFilesDir("");
            logFull = new File(file, LOG_DEBUG);
        } catch(Exception e){
        }
        return logFull;
    }

    /**
     * Fields are not zero-padded and Calendar.MONTH counts from 0, hence the +1; minute 5 prints
     * as 5, not 05.
     */
    public static String getStringTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(System.currentTimeMillis()));
        StringBuilder stb = new StringBuilder(20);
        stb.append(calendar.get(Calendar.YEAR)).append("-").append(calendar.get(Calendar.MONTH) + 1).append("-")
                .append(calendar.get(Calendar.DATE)).append(" ").append(calendar.get(Calendar.HOUR_OF_DAY))
                .append(":").append(calendar.get(Calendar.MINUTE)).append(":").append(calendar.get(Calendar.SECOND));
        return stb.toString();
    }

    public static void i(final String title, final String msg, final Context context) {
        if (checkIsShowLogcat(context)) {    //logcat
            Log.i(TAG + title, msg);
        }
        if (writeSdcardFlag || checkIsShowLogcat(context)) {    // Writting?
            writeLog(title, msg, context);
        }
    }

    private static boolean initLogFile(final Context context) {
        try {
            // Without READ_EXTERNAL_STORAGE granted the method returns false before saveFile is
            // set, so every later writeLog call retries this setup.
            if (!PermissionHelper.isPermissionGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                return false;
            }
            File dir = context.getExternalFilesDir(null);
            sLogPath = dir.getPath() + File.separator + LOG_DIR + File.separator + LOG_FILE;
            logToLogcat(context, "sLogPath=" + sLogPath);

            saveFile = new File(sLogPath);
            if (saveFile != null && saveFile.exists()) {
                FileInputStream fis = new FileInputStream(saveFile);
                // For a freshly opened file, available() gives the bytes left to read, which is
                // its whole length; a file above 1048576 bytes is deleted and recreated empty.
                long fileSize = fis.available();
                fis.close();
                logToLogcat(context, "fileSize=" + fileSize);
                if (fileSize > LIMIT_FILE_SIZE) {    //rm old log
                    saveFile.delete();
                    logToLogcat(context, "delete logfile, limit " + LIMIT_FILE_SIZE);
                }
            }
            boolean createOk = false;
            if (saveFile != null) {
                createParentPath(saveFile);
                if (!saveFile.exists()) {
                    createOk = saveFile.createNewFile();
                } else {
                    createOk = true;
                }
            }
            // A false return here still leaves saveFile set, so later writes skip this method and
            // open the path directly.
            if (!createOk) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        try {
            // UTF-8 byte order mark
            oSavedFile = new RandomAccessFile(sLogPath, "rw");
            oSavedFile.write(239);
            oSavedFile.write(187);
            oSavedFile.write(191);
        } catch (IOException ex) {
            Log.e(TAG, "exception occurred:" + ex.getMessage());
            return false;
        }
        return true;
    }


    public static boolean isWriteSdcardFlag() {
        return writeSdcardFlag;
    }

    private static void logToLogcat(final Context context, final String log) {
        if (checkIsShowLogcat(context)) {
            Log.d(TAG, log);
        }
    }

    public static void setWriteSdcardFlag(final boolean writeSdcardFlag) {
        LogDebug.writeSdcardFlag = writeSdcardFlag;
    }

    public static void v(final String title, final String msg, final Context context) {
        if (checkIsShowLogcat(context)) {    //logcat
            Log.v(TAG + title, msg);
        }
        if (writeSdcardFlag || checkIsShowLogcat(context)) {    // Writting?
            writeLog(title, msg, context);
        }
    }

    public static void w(final String title, final String msg, final Context context) {
        if (checkIsShowLogcat(context)) {    //logcat
            Log.w(TAG + title, msg);
        }
        if (writeSdcardFlag || checkIsShowLogcat(context)) { // Writting?
            writeLog(title, msg, context);
        }
    }

    private synchronized static void writeLog(final String title, final String msg, final Context context) {
        // A null saveFile means setup has not yet got past the path step; if setup fails, the
        // message is dropped without notice.
        if (null == saveFile && !initLogFile(context)) {
            return;
        }
        if (oSavedFile == null) {
            try {
                oSavedFile = new RandomAccessFile(sLogPath, "rw");
            } catch (FileNotFoundException e) {
                Log.e(TAG, "exception occurred:" + e.getMessage());
                return;
            }
        }
        // The handle is opened with its pointer at 0, so seeking to the current length makes every
        // line an append.
        int currentPos = Integer.parseInt(String.valueOf(saveFile.length())); 	 //get file size
        try {
            oSavedFile.seek(currentPos);
        } catch (IOException ex) {
            Log.e(TAG, "exception occurred:" + ex.getMessage());
        }
        try {
            synchronized (saveFile) {
                // Each record is time, title and message joined by colons, ended with CRLF and
                // encoded with the platform default charset.
                StringBuilder stb = new StringBuilder(256);
                stb.append(getStringTime());
                stb.append(":");
                stb.append(title);
                stb.append(":");
                stb.append(msg);
                oSavedFile.write(stb.toString().getBytes());
                oSavedFile.write("\r\n".getBytes());
            }
        } catch (Exception ex) {
            Log.e(TAG, "exception occurred:" + ex.getMessage());
        }
    }
}
