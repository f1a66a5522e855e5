/*
 * Stand-in for the maker's framework ch.talterio.jfw, which can't be had;
 * written from the calls in this project.
 */
package ch.talterio.jfw.history;

/**
 * An entry of the application's history, e.g. a location "form:page:element".
 */
public class HistoryEntry extends DefaultHistoryItem {
    public HistoryEntry(HistoryListener owner, Object target) {
        super(owner, target);
    }
}
