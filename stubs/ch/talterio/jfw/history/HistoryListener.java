/*
 * Stand-in for the maker's framework ch.talterio.jfw, which can't be had;
 * written from the calls in this project.
 */
package ch.talterio.jfw.history;

/**
 * Is told to go to the target when a history moves.
 */
public interface HistoryListener {
    void navigateToTarget(HistoryTarget target);
}
