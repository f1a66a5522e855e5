/*
 * Stand-in for the maker's framework ch.talterio.jfw, which can't be had;
 * written from the calls in this project.
 */
package ch.talterio.jfw;

import java.util.Locale;

/**
 * The one UI locale, shared by Messages, Translator and the other text lookups.
 */
public class Localization {
    private static Localization instance;

    private Locale locale = Locale.getDefault();

    public static synchronized Localization getInstance() {
        if (instance == null) {
            instance = new Localization();
        }
        return instance;
    }

    public synchronized Locale getLocale() {
        return locale;
    }

    public synchronized void setLocale(Locale locale) {
        if (locale != null) {
            this.locale = locale;
        }
    }
}
