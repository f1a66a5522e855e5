/*
 * Stand-in for the maker's framework ch.talterio.jfw, which can't be had;
 * written from the calls in this project.
 */
package ch.talterio.jfw;

import java.net.URL;

/**
 * Images and other files next to the resource locations; its texts are those of {@link Messages}.
 */
public class Resources {
    private static Resources instance;

    public static synchronized Resources getInstance() {
        if (instance == null) {
            instance = new Resources();
        }
        return instance;
    }

    /** The file next to the first resource location that has it, or null. */
    public URL getResource(String name) {
        return ResourceLocator.getInstance().findResource(name);
    }

    public String getString(String key) {
        return Messages.getInstance().getString(key);
    }

    public String format(String key, Object[] args) {
        return Messages.getInstance().format(key, args);
    }
}
