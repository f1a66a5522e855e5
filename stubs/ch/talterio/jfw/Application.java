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
    private boolean printMode;
    private boolean printAsImage;

    public Application(Frame mainFrame) {
        this.mainFrame = mainFrame;
        instance = this;
    }

    public Frame getMainFrame() {
        return mainFrame;
    }

    /** True while the application prints. */
    public boolean isPrintMode() {
        return printMode;
    }

    /** True when pages are printed as images rather than as vector graphics. */
    public boolean isPrintAsImage() {
        return printAsImage;
    }
}
