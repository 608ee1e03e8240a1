package com.tq.base;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads a simple "key=value" file such as version.dat. Section headers and comment lines are
 * skipped, and keys and values come back trimmed.
 */
public class Ini {
    private final Map<String, String> mValues = new HashMap<String, String>();

    public Ini(String filePath) throws IOException {
        InputStream in = new FileInputStream(filePath);
        try {
            load(in);
        } finally {
            in.close();
        }
    }

    public Ini(InputStream in) throws IOException {
        load(in);
    }

    private void load(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            int pos = line.indexOf('=');
            if (pos <= 0 || line.startsWith("[") || line.startsWith(";") || line.startsWith("#"))
                continue;
            mValues.put(line.substring(0, pos).trim(), line.substring(pos + 1).trim());
        }
    }

    /**
     * Returns null when the key is missing.
     */
    public String getValue(String key) {
        return mValues.get(key);
    }
}
