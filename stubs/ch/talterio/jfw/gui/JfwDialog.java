/*
 * Stand-in for the maker's framework ch.talterio.jfw, which can't be had;
 * written from the calls in this project.
 */
package ch.talterio.jfw.gui;

import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.JDialog;

/**
 * The framework's dialog; tool dialogs of the components inside it belong to it.
 */
public class JfwDialog extends JDialog {

    public JfwDialog() {
    }

    public JfwDialog(Frame owner, boolean modal) {
        super(owner, modal);
    }

    public JfwDialog(Dialog owner, boolean modal) {
        super(owner, modal);
    }
}
