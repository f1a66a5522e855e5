/*
 * Stand-in for the maker's framework ch.talterio.jfw, which can't be had;
 * written from the calls in this project.
 */
package ch.talterio.jfw.history;

/**
 * Goes to the entries of a history.
 */
public interface HistoryNavigator {
    void navigateTo(HistoryItem entry);
}
