/*
 * Stand-in for the maker's framework ch.talterio.jfw, which can't be had;
 * written from the calls in this project.
 */
package ch.talterio.jfw.ui;

import javax.swing.JTextField;

/**
 * A one-line text field in a {@link FieldStyle}.
 */
public class InputField extends JTextField {

    public InputField(FieldStyle style) {
        super(style.getColumns());
    }
}
