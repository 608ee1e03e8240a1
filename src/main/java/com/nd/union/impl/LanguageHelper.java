/*
 * Maps the device's current locale to a one-byte language code, switching on the ISO language and,
 * for Chinese only, also on the country.
 */
package com.nd.union.impl;

import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;

public class LanguageHelper {
    public static byte getLanguageCode(Context context) {
        byte code;
        Locale locale = context.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        String country = locale.getCountry();
        switch (language) {
            case "th":
                code = 14;
                break;
            case "ar":
                code = 12;
                break;
            case "ur":
                code = 13;
                break;
            case "vi":
                code = 10;
                break;
            case "fil":
            case "tl":
                code = 8;
                break;
            case "zh":
                // Traditional-Chinese regions (TW, HK, MO) give 1 and any other zh country, such
                // as CN or an empty country, gives 9; both "fil" and "tl" give 8, and any unlisted
                // language such as "en" falls to 0.
                if (TextUtils.equals("TW", country) || TextUtils.equals("HK", country) || TextUtils.equals("MO", country)) {
                    code = 1;
                } else {
                    code = 9;
                }
                break;
            default:
                code = 0;
                break;
        }
        return code;
    }
}
