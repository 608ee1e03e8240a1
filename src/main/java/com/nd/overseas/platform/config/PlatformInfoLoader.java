/*
 * Reads the raw resource third_platform_info into a string and parses it with Gson into a
 * PlatformInfo. loadPlatformInfo calls readPlatformJson first and returns null when the read
 * fails, the text is empty, or parsing throws.
 */
package com.nd.overseas.platform.config;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nd.overseas.r.Res;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

public class PlatformInfoLoader {

    public static PlatformInfo loadPlatformInfo(Context context) {
        PlatformInfo info = null;
        String jsonStr = readPlatformJson(context);
        if (!TextUtils.isEmpty(jsonStr)) {
            Gson gson = new Gson();
            Type typeToken = new TypeToken<PlatformInfo>() {
            }.getType();
            try {
                // Parse exceptions are swallowed, so callers must handle a null result rather than
                // an exception.
                info = gson.fromJson(jsonStr, typeToken);
            } catch (Exception e) {
            }
        }
        return info;
    }

    private static String readPlatformJson(Context context) {
        String jsonStr = null;
        try {
            InputStream is = context.getResources().openRawResource(Res.raw.third_platform_info);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder jsonBuilder = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                // readLine drops line terminators, so a '\n' is added back after every line,
                // including the last.
                jsonBuilder.append(line).append('\n');
            }
            reader.close();
            is.close();
            jsonStr = jsonBuilder.toString();
        } catch (Exception e) {
            // On any failure while opening or reading, jsonStr stays null, and loadPlatformInfo
            // treats that like an empty file.
            e.printStackTrace();
        }
        return jsonStr;
    }
}
