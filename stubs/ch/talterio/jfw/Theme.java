/*
 * Stand-in for the maker's framework ch.talterio.jfw, which can't be had;
 * written from the calls in this project.
 */
package ch.talterio.jfw;

import java.awt.Color;
import java.awt.Font;

/**
 * Theme colours and fonts from the bundles named {@link ResourceLocator#THEME} in the
 * packages of the resource locations: colours as "#rrggbb", fonts as Font.decode reads them
 * ("Dialog-PLAIN-11").
 */
public class Theme {
    private static Theme instance;

    public static synchronized Theme getInstance() {
        if (instance == null) {
            instance = new Theme();
        }
        return instance;
    }

    /** The font of the key; the default dialog font when it is not stored. */
    public Font getFont(String key) {
        return Font.decode(getValue(key));
    }

    /** The colour of the key; null (the component's default) when it is not stored. */
    public Color getColor(String key) {
        String value = getValue(key);
        return value == null ? null : Color.decode(value.trim());
    }

    private String getValue(String key) {
        return ResourceLocator.getInstance().findString(ResourceLocator.THEME, key,
                Localization.getInstance().getLocale());
    }
}
