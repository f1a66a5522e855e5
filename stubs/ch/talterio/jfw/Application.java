/*
 * Stand-in for the maker's framework ch.talterio.jfw, which can't be had;
 * written from the calls in this project.
 */
package ch.talterio.jfw;

import java.awt.Frame;

/**
 * The running application: its main window and its print flags. The start creates
 * it once, which makes it {@link #instance}.
 */
public class Application {
    public static Application instance;

    private final Frame mainFrame;

    public Application(Frame mainFrame) {
        this.mainFrame = mainFrame;
        instance = this;
    }

    public Frame getMainFrame() {
        return mainFrame;
    }

    /**
     * True while the framework's print service prints. This program prints through
     * java.awt.print and never starts that service, so it is always false.
     */
    public boolean isPrintMode() {
        return false;
    }

    /** True when that service prints pages as images rather than as vector graphics; never here. */
    public boolean isPrintAsImage() {
        return false;
    }
}
