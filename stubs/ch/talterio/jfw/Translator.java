/*
 * Stand-in for the maker's framework ch.talterio.jfw, which can't be had;
 * written from the calls in this project.
 */
package ch.talterio.jfw;

import java.util.Locale;

/**
 * Translates the labels and messages of the model into the locale asked for;
 * the texts are those of {@link Messages}, a missing key gives the key itself.
 */
public class Translator {
    private static Translator instance;

    public static synchronized Translator getInstance() {
        if (instance == null) {
            instance = new Translator();
        }
        return instance;
    }

    /** The UI locale, which each new model takes. */
    public Locale getLocale() {
        return Localization.getInstance().getLocale();
    }

    public String getLabel(String key, Locale locale) {
        return Messages.getInstance().getString(key, locale);
    }

    public String getMessage(String key, Locale locale) {
        return Messages.getInstance().getString(key, locale);
    }

    public String format(String key, Object[] args, Locale locale) {
        return Messages.getInstance().format(key, args, locale);
    }
}
