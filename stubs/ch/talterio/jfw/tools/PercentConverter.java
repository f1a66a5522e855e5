/*
 * Stand-in for the maker's framework ch.talterio.jfw, which can't be had;
 * written from the calls in this project.
 */
package ch.talterio.jfw.tools;

/**
 * Factors and percentages: 1.25 is 125 %.
 */
public class PercentConverter {
    public static int toPercent(double factor) {
        return (int) Math.round(factor * 100);
    }

    public static double fromPercent(int percent) {
        return percent / 100.0;
    }
}
