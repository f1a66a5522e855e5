/*
 * Stand-in for the maker's framework ch.talterio.jfw, which can't be had;
 * written from the calls in this project.
 */
package ch.talterio.jfw;

import java.util.Properties;

/**
 * The user's preferences: the values of {@link Settings}, with the application
 * defaults that the start hands in behind them.
 */
public class UserSettings {
    private static UserSettings instance;

    public static synchronized UserSettings getInstance() {
        if (instance == null) {
            instance = new UserSettings();
        }
        return instance;
    }

    /** Puts the application defaults (the platform's default properties) behind the user's values. */
    public void setDefaults(Properties defaults) {
        Settings.getInstance().setDefaults(defaults);
    }

    /** The user's value or the default; null if neither exists. */
    public String getString(String key) {
        return Settings.getInstance().getString(key);
    }

    /** Is the value "true"? */
    public boolean isEnabled(String key) {
        return "true".equalsIgnoreCase(getString(key));
    }
}
