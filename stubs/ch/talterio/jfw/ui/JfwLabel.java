/*
 * Stand-in for the maker's framework ch.talterio.jfw, which can't be had;
 * written from the calls in this project.
 */
package ch.talterio.jfw.ui;

import javax.swing.JLabel;

/**
 * A label that shows its text as given, untranslated.
 */
public class JfwLabel extends JLabel {

    public void setDisplayText(String text) {
        setText(text);
    }
}
