/*
 * Stand-in for the maker's framework ch.talterio.jfw, which can't be had;
 * written from the calls in this project.
 */
package ch.talterio.jfw.gui;

import javax.swing.JCheckBox;

/**
 * The framework's check box.
 */
public class JfwCheckBox extends JCheckBox {

    public void setChecked(boolean checked) {
        setSelected(checked);
    }
}
