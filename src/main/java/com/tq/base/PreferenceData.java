/*
 * All three operations reach the file through getFile, so the key is used directly as the file
 * name. setData writes the strings line by line, getData reads them back, and
 * deleteFilesByDirectory removes the one file. I/O failures are logged through MyLog and
 * swallowed, and a failed read returns the lines read so far.
 */
package com.tq.base;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a list of strings under a key, one file per key in the app's private "preference_data"
 * directory, so that it survives a restart. getData returns null when nothing is stored.
 */
public class PreferenceData {

    private static File getFile(Context context, String key) {
        // getDir creates the directory when it is absent, so callers need no setup step.
        return new File(context.getDir("preference_data", Context.MODE_PRIVATE), key);
    }

    public static void setData(Context context, List<String> data, String key) {
        try {
            Writer writer = new OutputStreamWriter(new FileOutputStream(getFile(context, key)), "UTF-8");
            // Each item is followed by '\n', so an item holding a line break comes back as two
            // items. An empty list writes an empty file, which getData returns as an empty list,
            // not null.
            for (String item : data) {
                writer.write(item);
                writer.write('\n');
            }
            writer.close();
        } catch (IOException e) {
            MyLog.LogMyException(e);
        }
    }

    public static List<String> getData(Context context, String key) throws IllegalAccessException, InstantiationException {
        File file = getFile(context, key);
        if (!file.exists())
            return null;
        List<String> data = new ArrayList<String>();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                data.add(line);
            }
            reader.close();
        } catch (IOException e) {
            MyLog.LogMyException(e);
        }
        return data;
    }

    public static void deleteFilesByDirectory(Context context, String key) {
        getFile(context, key).delete();
    }
}
