/*
 * Stand-in for the maker's framework ch.talterio.jfw, which can't be had;
 * written from the calls in this project.
 */
package ch.talterio.jfw.history;

/**
 * Something a history can lead back to.
 */
public interface HistoryTarget {
    Object getTarget();
}
