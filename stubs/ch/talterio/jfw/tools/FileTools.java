/*
 * Stand-in for the maker's framework ch.talterio.jfw, which can't be had;
 * written from the calls in this project.
 */
package ch.talterio.jfw.tools;

public class FileTools {
    /** The user's home directory (system property user.home). */
    public static String getUserHome() {
        return System.getProperty("user.home");
    }
}
