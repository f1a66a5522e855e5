/*
 * Stand-in for the maker's framework ch.talterio.jfw, which can't be had;
 * written from the calls in this project.
 */
package ch.talterio.jfw.tools;

public class StringTools {
    public static boolean isNotEmpty(String s) {
        return s != null && s.length() > 0;
    }
}
