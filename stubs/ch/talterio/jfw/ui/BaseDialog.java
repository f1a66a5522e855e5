/*
 * Stand-in for the maker's framework ch.talterio.jfw, which can't be had;
 * written from the calls in this project.
 */
package ch.talterio.jfw.ui;

import ch.talterio.jfw.gui.JfwDialog;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * The base of the application's dialogs: F1 calls {@link #onHelp()}, and
 * {@link #destruct()} releases the dialog.
 */
public class BaseDialog extends JfwDialog {

    public BaseDialog() {
        init();
    }

    public BaseDialog(Frame owner, boolean modal) {
        super(owner, modal);
        init();
    }

    public BaseDialog(BaseDialog owner, boolean modal) {
        super(owner, modal);
        init();
    }

    private void init() {
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                .put(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), "help");
        getRootPane().getActionMap().put("help", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                onHelp();
            }
        });
    }

    /**
     * Shows the help of the dialog; called on F1.
     *
     * @return true if help was shown; this base shows none
     */
    public boolean onHelp() {
        return false;
    }

    /** Closes the dialog and releases its resources. */
    public void destruct() {
        dispose();
    }
}
