/*
 * Stand-in for the maker's framework ch.talterio.jfw, which can't be had;
 * written from the calls in this project.
 */
package ch.talterio.jfw.swing;

import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.UIManager;

/**
 * Sizes derived from the look and feel.
 */
public class UIMetrics {

    /** The height of one line of table text, with a pixel of space above and below. */
    public static int getLineHeight() {
        Font font = UIManager.getFont("Table.font");
        JLabel label = new JLabel();
        return label.getFontMetrics(font != null ? font : label.getFont()).getHeight() + 2;
    }
}
