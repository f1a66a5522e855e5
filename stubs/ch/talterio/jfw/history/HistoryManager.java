/*
 * Stand-in for the maker's framework ch.talterio.jfw, which can't be had;
 * written from the calls in this project.
 */
package ch.talterio.jfw.history;

/**
 * The application-wide history, which also says whether navigation is by breadcrumbs.
 */
public class HistoryManager extends History {
    private static HistoryManager instance;

    private boolean breadcrumbNavigation = false;

    public static synchronized HistoryManager getInstance() {
        if (instance == null) {
            instance = new HistoryManager();
        }
        return instance;
    }

    public boolean isBreadcrumbNavigation() {
        return breadcrumbNavigation;
    }

    public void setBreadcrumbNavigation(boolean breadcrumbNavigation) {
        this.breadcrumbNavigation = breadcrumbNavigation;
    }
}
