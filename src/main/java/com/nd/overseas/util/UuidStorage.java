/*
 * Reads and deletes a UUID string stored under one fixed file name in two places: the app's
 * private files directory and a folder on external storage. getUuid reads the private copy first
 * and falls back to the external copy only when that yields nothing. It returns an empty string
 * when neither copy has content. The external path is built only when both storage permissions are
 * granted and external storage is mounted; otherwise it is null and the external read and delete
 * do nothing. deleteUuid removes both copies.
 */
package com.nd.overseas.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class UuidStorage {
    private static final String TAG = "R2UUIDManager";
    private final static String FILE_NAME = "cb457978d31f4aa320713fcb96e57344";

    /**
     * Deletes both the app-private copy and the external copy.
     */
    public static void deleteUuid(Context context){
        // The two deletions are independent, and their boolean results are discarded, so a failed
        // delete is not reported to the caller.
        deleteAppFile(context, FILE_NAME);
        deleteExternalFile(context, getExternalFilePath(context, FILE_NAME));
    }

    public static String getUuid(Context context){
        return readUuid(context, FILE_NAME, getExternalFilePath(context, FILE_NAME));
    }

    // 从外部sd卡获取存放的uuid
    private static String readExternalFile(Context context, String filePathWithName) {
        // Null when the path is empty, the file is missing or empty, or decoding fails; bytes are
        // decoded as UTF-8 with no trimming, so a trailing newline stays in the value.
        String result = null;
        if (!TextUtils.isEmpty(filePathWithName)) {
            byte[] data = readFileBytes(filePathWithName);
            if (data != null && data.length > 0) {
                try {
                    result = new String(data, "utf-8");
                } catch (Exception e) {
                }
            }
            if (result != null){
                Log.i("he","getDataFromExCardFile(" + filePathWithName + ") => " + result);
            }else {
                Log.i("he","getDataFromExCardFile(" + filePathWithName + ") => " + "null");
            }
        }
        return result;
    }

    // 删除外部存储中文件
    private static boolean deleteExternalFile(Context context, String filePath) {
        // Returns true when the file is already absent, File.delete's result when it exists, and
        // false for an empty path or an exception.
        boolean result = false;
        if (!TextUtils.isEmpty(filePath)) {
            try {
                File file = new File(filePath);
                if (file.exists()) {
                    LogDebug.d(TAG, "deleteDataFromExCardFile", context);
                    return file.delete();
                }
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    // 从内部存储中读取数据
    private static String readAppFile(Context context, String filePathWithName) {
        // openFileInput takes a bare name inside the private files directory; a missing file
        // throws, is caught below and gives null, as does an empty file.
        if (null == context || TextUtils.isEmpty(filePathWithName)) {
            return null;
        }
        String result = null;
        FileInputStream fis = null;
        ByteArrayOutputStream bos = null;
        try {
            fis = context.openFileInput(filePathWithName);
            bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[2 * 1024];
            int length;
            while ((length = fis.read(buffer)) != -1) {
                bos.write(buffer, 0, length);
            }
            bos.flush();
            byte[] data = bos.toByteArray();
            String content = null;
            if (data != null && data.length > 0) {
                content = new String(data, "utf-8");
            }
            bos.close();
            fis.close();
            result = content;
        } catch (Exception e) {
            try {
                Log.i("he","App File Is Not Found");
                if (fis != null) {
                    fis.close();
                }
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }

        }
        if (result != null) {
            Log.i("he", "getDataFromAppFile(" + filePathWithName + ") => " + result);
        }else {
            Log.i("he", "getDataFromAppFile(" + filePathWithName + ") => " + "null");
        }
        return result;
    }

    // 删除内部存储中的文件
    private static boolean deleteAppFile(Context context, String fileName) {
        boolean result = false;
        if (null != context && !TextUtils.isEmpty(fileName)) {
            try {
                // Builds the same path that openFileInput reads, getFilesDir plus the name, so
                // this deletes the copy readAppFile reads.
                String filePath = context.getFilesDir().getAbsolutePath() + File.separator + fileName;
                File file = new File(filePath);
                if (file.exists()) {
                    LogDebug.d(TAG, "deleteDataFromAppFile", context);
                    return file.delete();
                }
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;

    }

    private static String readUuid(Context context, String appFileName, String externalPath) {
        // Returns null only for a null context; otherwise any miss or exception ends as an empty
        // string.
        if (null == context) {
            return null;
        }
        String result = null;
        try {
            result = readAppFile(context, appFileName);
            LogDebug.d(TAG, "appfile uuid=" + result, context);
            // The external copy is read only when the private one is null or empty, so a non-empty
            // private value always wins.
            if(TextUtils.isEmpty(result)) {
                result = readExternalFile(context, externalPath);
                LogDebug.d(TAG, "sdcard uuid=" + result, context);
            }
        } catch (Exception e) {
            result = null;
        }
        if (TextUtils.isEmpty(result)) {
            result = "";
        }

        return result;
    }
    /**
     * Reads the whole file in 2 KB chunks; returns null for an empty path, a missing file or a
     * read error, and an empty array for an empty file.
     */
    private static byte[] readFileBytes(String filePath) {
        byte[] data = null;
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                FileInputStream fis = null;
                ByteArrayOutputStream bos = null;
                try {
                    fis = new FileInputStream(file);
                    bos = new ByteArrayOutputStream();
                    byte[] buffer = new byte[2 * 1024];
                    int length;
                    while ((length = fis.read(buffer)) != -1) {
                        bos.write(buffer, 0, length);
                    }
                    bos.flush();
                    byte[] content = bos.toByteArray();
                    fis.close();
                    bos.close();
                    data = content;
                } catch (Exception e) {
                    e.printStackTrace();

                    try {
                        if (fis != null) {
                            fis.close();
                        }
                        if (bos != null) {
                            bos.close();
                        }
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }

                }
            }
        }
        return data;
    }

    private static boolean hasPermission(Context context, String permission) {
        if (context == null || permission == null
                || "".equalsIgnoreCase(permission)) {
            return false;
        }
        boolean bPermissionOK = false;
        try {
            // Apps targeting API 23 or higher are checked with ContextCompat and older targets
            // with PermissionChecker; either way only PERMISSION_GRANTED counts, and a thrown
            // exception counts as not granted.
            if (context.getApplicationInfo().targetSdkVersion >= 23) {
                bPermissionOK = ContextCompat.checkSelfPermission(context,
                        permission) == PackageManager.PERMISSION_GRANTED;
            } else {
                bPermissionOK = PermissionChecker.checkSelfPermission(
                        context, permission)
                        == PackageManager.PERMISSION_GRANTED;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bPermissionOK;
    }

    private static boolean hasStoragePermissions(Context context) {
        // Both READ and WRITE external storage must be granted; the second check is skipped when
        // the first fails.
        return hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                && hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    // 获取外部存储中文件的路径
    private static String getExternalFilePath(Context context, String fileName) {
        String filePath = null;
        // An empty name, a missing permission or unmounted storage all take the else branch and
        // log the same permission message.
        if(!TextUtils.isEmpty(fileName) && hasStoragePermissions(context)
                && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            try {
                String packageName = context.getPackageName();
                // The path is the external storage root, then "android/data/rt", the package name
                // and the file name; an exception leaves it null.
                filePath = Environment.getExternalStorageDirectory() + File.separator + "android/data/rt"
                        + File.separator + packageName + File.separator + fileName;
            }catch (Exception e){

            }
        }else{
            Log.i("he","Access External Storage Permission NOT Granted");
        }
        return filePath;
    }
}
