/*
 * Stand-in for the maker's framework ch.talterio.jfw, which can't be had;
 * written from the calls in this project.
 */
package ch.talterio.jfw.history;

/**
 * The application-wide history. Its navigation is never by breadcrumbs (see
 * {@link History#isBreadcrumbNavigation()}); nothing in this program turns them on.
 */
public class HistoryManager extends History {
    private static HistoryManager instance;

    public static synchronized HistoryManager getInstance() {
        if (instance == null) {
            instance = new HistoryManager();
        }
        return instance;
    }
}
