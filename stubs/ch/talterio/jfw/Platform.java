/*
 * Stand-in for the maker's framework ch.talterio.jfw, which can't be had;
 * written from the calls in this project.
 */
package ch.talterio.jfw;

import java.awt.Toolkit;

/**
 * Quirks of the operating system and its look and feel.
 */
public class Platform {
    public static final Platform INSTANCE = new Platform();

    /** The same object as {@link #INSTANCE}. */
    public static final Platform CURRENT = INSTANCE;

    private static String osName() {
        return System.getProperty("os.name", "");
    }

    public static boolean isWindows() {
        return osName().startsWith("Windows");
    }

    private static boolean isMac() {
        return osName().startsWith("Mac");
    }

    /** Windows with the visual styles (XP and later themes) turned on. */
    public static boolean isXpStyle() {
        return isWindows()
                && Boolean.TRUE.equals(Toolkit.getDefaultToolkit().getDesktopProperty("win.xpstyle.themeActive"));
    }

    /** The Mac print system turns landscape pages the other way. */
    public boolean needsReverseLandscape() {
        return isMac();
    }

    /** The native table headers of Windows themes and of the Mac ignore the header's colours. */
    public boolean needsPlainHeaderRenderer() {
        return isXpStyle() || isMac();
    }

    /** Name and version of the operating system, e.g. "Linux 6.1". */
    public String getSystemName() {
        return osName() + " " + System.getProperty("os.version", "");
    }
}
