/*
 * Stand-in for the maker's framework ch.talterio.jfw, which can't be had;
 * written from the calls in this project.
 */
package ch.talterio.jfw.event;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The global event hub. Every listener registered for a class hears every event
 * of that class (or a subclass), synchronously, in the order of registration.
 */
public class EventDispatcher {
    private static EventDispatcher instance;

    /** registrations: {Class, EventListener} */
    private final List registrations = new ArrayList();

    public static synchronized EventDispatcher getInstance() {
        if (instance == null) {
            instance = new EventDispatcher();
        }
        return instance;
    }

    public synchronized void addListener(Class eventClass, EventListener listener) {
        for (Iterator i = registrations.iterator(); i.hasNext();) {
            Object[] r = (Object[]) i.next();
            if (r[0] == eventClass && r[1] == listener) {
                return;
            }
        }
        registrations.add(new Object[] { eventClass, listener });
    }

    public synchronized void removeListener(Class eventClass, EventListener listener) {
        for (Iterator i = registrations.iterator(); i.hasNext();) {
            Object[] r = (Object[]) i.next();
            if (r[0] == eventClass && r[1] == listener) {
                i.remove();
            }
        }
    }

    /** Removes the listener from every class it is registered for. */
    public synchronized void removeListener(EventListener listener) {
        for (Iterator i = registrations.iterator(); i.hasNext();) {
            Object[] r = (Object[]) i.next();
            if (r[1] == listener) {
                i.remove();
            }
        }
    }

    public void dispatch(Event event) {
        Object[] copy;
        synchronized (this) {
            copy = registrations.toArray();
        }
        for (int i = 0; i < copy.length; i++) {
            Object[] r = (Object[]) copy[i];
            if (((Class) r[0]).isInstance(event)) {
                ((EventListener) r[1]).eventReceived(event);
            }
        }
    }
}
