/*
 * Stand-in for the maker's framework ch.talterio.jfw, which can't be had;
 * written from the calls in this project.
 */
package ch.talterio.jfw.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

/**
 * The border of a form field in one of the framework's styles.
 */
public class FieldBorder implements Border {
    /** No visible border, one pixel of space. */
    public static final int NONE = 0;
    /** A thin grey line. */
    public static final int LINE = 1;
    /** A lowered, sunken edge. */
    public static final int LOWERED = 2;

    private final Border border;

    public FieldBorder(int style) {
        if (style == LINE) {
            border = BorderFactory.createLineBorder(Color.GRAY);
        } else if (style == LOWERED) {
            border = BorderFactory.createLoweredBevelBorder();
        } else {
            border = BorderFactory.createEmptyBorder(1, 1, 1, 1);
        }
    }

    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        border.paintBorder(c, g, x, y, width, height);
    }

    public Insets getBorderInsets(Component c) {
        return border.getBorderInsets(c);
    }

    public boolean isBorderOpaque() {
        return border.isBorderOpaque();
    }
}
