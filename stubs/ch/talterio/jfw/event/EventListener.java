/*
 * Stand-in for the maker's framework ch.talterio.jfw, which can't be had;
 * written from the calls in this project.
 */
package ch.talterio.jfw.event;

/**
 * Receives the events of the classes it is registered for.
 */
public interface EventListener {
    void eventReceived(Event event);
}
