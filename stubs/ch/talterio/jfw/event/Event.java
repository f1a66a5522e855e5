/*
 * Stand-in for the maker's framework ch.talterio.jfw, which can't be had;
 * written from the calls in this project.
 */
package ch.talterio.jfw.event;

/**
 * Base class of all events delivered by the {@link EventDispatcher}.
 */
public class Event {
}
