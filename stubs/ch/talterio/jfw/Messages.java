/*
 * Stand-in for the maker's framework ch.talterio.jfw, which can't be had;
 * written from the calls in this project.
 */
package ch.talterio.jfw;

import java.awt.Font;
import java.text.MessageFormat;
import java.util.Locale;

/**
 * UI texts, fonts and message formatting from the bundles named
 * {@link ResourceLocator#MESSAGES} in the packages of the resource locations.
 * A missing key gives the key itself.
 */
public class Messages {
    private static Messages instance;

    public static synchronized Messages getInstance() {
        if (instance == null) {
            instance = new Messages();
        }
        return instance;
    }

    public Locale getLocale() {
        return Localization.getInstance().getLocale();
    }

    public String getText(String key) {
        return getString(key, getLocale());
    }

    public String getString(String key) {
        return getString(key, getLocale());
    }

    public String getString(String key, Locale locale) {
        String text = ResourceLocator.getInstance().findString(ResourceLocator.MESSAGES, key,
                locale == null ? getLocale() : locale);
        return text == null ? key : text;
    }

    public String format(String key, Object[] args) {
        return format(key, args, getLocale());
    }

    String format(String key, Object[] args, Locale locale) {
        return new MessageFormat(getString(key, locale), locale == null ? getLocale() : locale).format(args == null ? new Object[0] : args);
    }

    /**
     * The font stored under the key in the form of Font.decode ("Dialog-BOLD-12");
     * the default dialog font when the key is null or not stored.
     */
    public Font getFont(String key) {
        return Font.decode(ResourceLocator.getInstance().findString(ResourceLocator.MESSAGES, key, getLocale()));
    }
}
