package com.tq.base;

import java.io.File;
import java.io.IOException;

/**
 * Copies an updated native library into the app's private library directory. mLoadErr keeps the
 * reason of the last failure.
 */
public class NativeLibraryLoader {
    public static String mLoadErr = "";

    public static boolean isFileExits(String path) {
        return new File(path).isFile();
    }

    public static boolean copyLibraryToPrivateLibs(String srcPath, String dstPath) {
        try {
            File dst = new File(dstPath);
            dst.getParentFile().mkdirs();
            if (!ResourceCopy.copyFile(new File(srcPath), dst)) {
                mLoadErr = "size mismatch " + dstPath;
                return false;
            }
            return true;
        } catch (IOException e) {
            mLoadErr = e.toString();
            return false;
        }
    }
}
