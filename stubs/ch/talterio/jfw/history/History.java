/*
 * Stand-in for the maker's framework ch.talterio.jfw, which can't be had;
 * written from the calls in this project.
 */
package ch.talterio.jfw.history;

import ch.talterio.jfw.gui.ActionButton;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of visited targets with a current entry. Moving back or forward tells the
 * listeners to go to the new current entry; while they do, {@link #isNavigating()}
 * is true. The registered next and previous buttons are enabled from
 * {@link #hasNextPage()} and {@link #hasPreviousPage()} on every change.
 */
public class History implements HistoryListener, HistoryNavigator {
    private final List entries = new ArrayList();
    private int currentIndex = -1;
    private boolean navigating = false;
    private final List listeners = new ArrayList();
    private final List nextButtons = new ArrayList();
    private final List previousButtons = new ArrayList();

    public boolean hasPreviousPage() {
        return currentIndex > 0;
    }

    public boolean hasNextPage() {
        return currentIndex < entries.size() - 1;
    }

    public void goToPreviousPage() {
        if (currentIndex > 0) {
            currentIndex--;
            move();
        }
    }

    public void goToNextPage() {
        if (currentIndex < entries.size() - 1) {
            currentIndex++;
            move();
        }
    }

    /** The listeners go to the new current entry; meanwhile isNavigating() is true. */
    private void move() {
        navigating = true;
        try {
            notifyNavigation();
        } finally {
            navigating = false;
        }
        fireChanged();
    }

    /** Drops the entries after the current one, appends the entry and makes it current. */
    public void addEntry(HistoryItem entry) {
        truncate(currentIndex);
        entries.add(entry);
        currentIndex = entries.size() - 1;
        fireChanged();
    }

    /** The entry at the index; null outside the history. */
    public HistoryItem getEntry(int index) {
        return index < 0 || index >= entries.size() ? null : (HistoryItem) entries.get(index);
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public int getEntryCount() {
        return entries.size();
    }

    /** Keeps the entries 0 to i and drops the rest. */
    public void truncate(int i) {
        while (entries.size() > Math.max(i + 1, 0)) {
            entries.remove(entries.size() - 1);
        }
        currentIndex = Math.min(currentIndex, entries.size() - 1);
    }

    public void clearHistory() {
        entries.clear();
        currentIndex = -1;
        fireChanged();
    }

    public boolean isNavigating() {
        return navigating;
    }

    /** Tells the listeners that the history stands at its current entry. */
    public void notifyNavigation() {
        HistoryItem current = getEntry(currentIndex);
        if (current == null) {
            return;
        }
        HistoryListener[] copy = (HistoryListener[]) listeners.toArray(new HistoryListener[listeners.size()]);
        for (int i = 0; i < copy.length; i++) {
            copy[i].navigateToTarget(current);
        }
    }

    /** Enables the registered buttons from hasNextPage() and hasPreviousPage(). */
    public void fireChanged() {
        for (int i = 0; i < nextButtons.size(); i++) {
            ((ActionButton) nextButtons.get(i)).setEnabled(hasNextPage());
        }
        for (int i = 0; i < previousButtons.size(); i++) {
            ((ActionButton) previousButtons.get(i)).setEnabled(hasPreviousPage());
        }
    }

    /** Adds the listener once; a second call with the same listener changes nothing. */
    public void addListener(HistoryListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void registerNextButton(ActionButton button) {
        nextButtons.add(button);
        button.setEnabled(hasNextPage());
    }

    public void registerPreviousButton(ActionButton button) {
        previousButtons.add(button);
        button.setEnabled(hasPreviousPage());
    }

    public boolean isBreadcrumbNavigation() {
        return false;
    }

    /**
     * A listener's call: while this history moves back or forward it goes to the target;
     * told at another time, e.g. after a page was shown, it stands there already.
     */
    public void navigateToTarget(HistoryTarget target) {
        if (navigating) {
            navigateTo((HistoryItem) target);
        }
    }

    /** Makes the entry current; subclasses also go there. */
    public void navigateTo(HistoryItem entry) {
        int index = entries.indexOf(entry);
        if (index >= 0) {
            currentIndex = index;
            fireChanged();
        }
    }
}
