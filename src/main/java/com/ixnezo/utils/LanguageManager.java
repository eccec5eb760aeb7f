package com.ixnezo.utils;

import java.util.Locale;

/** The language the app shows. */
public class LanguageManager {
    /** The languages the app is translated to. */
    public enum LanguageId {
        LANG_ZH,
        LANG_EN,
        LANG_ES
    }

    private static LanguageManager instance;

    public static synchronized LanguageManager getInstance() {
        if (instance == null) {
            instance = new LanguageManager();
        }
        return instance;
    }

    /** Whether the app shows this language (LANG_ZH: "zh", ...). */
    public boolean isLanguage(LanguageId id) {
        return id.name().substring("LANG_".length()).equalsIgnoreCase(getCurLanguage());
    }

    /** The language code, e.g. "zh" or "en". */
    public String getCurLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
