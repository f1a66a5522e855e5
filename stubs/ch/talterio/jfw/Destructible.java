/*
 * Stand-in for the maker's framework ch.talterio.jfw, which can't be had;
 * written from the calls in this project.
 */
package ch.talterio.jfw;

/**
 * Explicit release of listeners and resources.
 */
public interface Destructible {
    void destruct();
}
