/*
 * Stand-in for the maker's framework ch.talterio.jfw, which can't be had;
 * written from the calls in this project.
 */
package ch.talterio.jfw.thread;

import org.apache.log4j.Logger;

/**
 * Thread base class: names the thread after its class and logs uncaught exceptions.
 */
public class BaseThread extends Thread {
    private static final Logger LOG = Logger.getLogger("jastine.thread");

    public BaseThread() {
        setName(getClass().getName() + "-" + getId());
        setUncaughtExceptionHandler(new UncaughtExceptionHandler() {
            public void uncaughtException(Thread t, Throwable e) {
                LOG.error("Uncaught exception in " + t.getName(), e);
            }
        });
    }
}
