/*
 * Stand-in for the maker's framework ch.talterio.jfw, which can't be had;
 * written from the calls in this project.
 */
package ch.talterio.jfw;

/**
 * Localised texts; the same texts as {@link Messages}, never null.
 */
public class TextResources {
    private static TextResources instance;

    public static synchronized TextResources getInstance() {
        if (instance == null) {
            instance = new TextResources();
        }
        return instance;
    }

    public String getText(String key) {
        return Messages.getInstance().getText(key);
    }
}
