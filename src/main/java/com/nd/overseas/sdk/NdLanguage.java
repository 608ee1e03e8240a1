package com.nd.overseas.sdk;

import java.util.Locale;

/**
 * Languages the SDK screens can be shown in. The constant name is what the game passes and what
 * is saved as the chosen language.
 */
public enum NdLanguage {
    ENGLISH(Locale.ENGLISH),
    SIMPLIFIED_CHINESE(Locale.SIMPLIFIED_CHINESE),
    TRADITIONAL_CHINESE(Locale.TRADITIONAL_CHINESE),
    VIETNAMESE(new Locale("vi")),
    THAI(new Locale("th")),
    FILIPINO(new Locale("fil")),
    ARABIC(new Locale("ar")),
    URDU(new Locale("ur"));

    private final Locale locale;

    NdLanguage(Locale locale) {
        this.locale = locale;
    }

    public Locale getLocale() {
        return locale;
    }
}
