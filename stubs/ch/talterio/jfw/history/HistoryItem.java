/*
 * Stand-in for the maker's framework ch.talterio.jfw, which can't be had;
 * written from the calls in this project.
 */
package ch.talterio.jfw.history;

/**
 * An entry of a {@link History}.
 */
public interface HistoryItem extends HistoryTarget {
}
