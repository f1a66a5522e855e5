/*
 * Stand-in for the maker's framework ch.talterio.jfw, which can't be had;
 * written from the calls in this project.
 */
package ch.talterio.jfw;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Modal dialogs whose title and message come from resource keys. The int arguments
 * are the message and option constants of {@link JOptionPane}, and the results are
 * its answers (YES_OPTION, CANCEL_OPTION, CLOSED_OPTION ...).
 */
public class Dialogs {

    /** An information message over the main window. */
    public static void showMessage(String titleKey, String msgKey) {
        showMessage(Application.instance == null ? null : Application.instance.getMainFrame(), titleKey, msgKey);
    }

    public static void showMessage(Component parent, String titleKey, String msgKey) {
        JOptionPane.showMessageDialog(parent, Messages.getInstance().getString(msgKey),
                Messages.getInstance().getString(titleKey), JOptionPane.INFORMATION_MESSAGE);
    }

    public static int showOptionDialog(Component parent, String titleKey, String msgKey, int msgType,
            int optionType) {
        return confirm(parent, titleKey, Messages.getInstance().getString(msgKey), msgType, optionType);
    }

    /** The message is formatted with the arguments. */
    public static int showOptionDialog(Component parent, String titleKey, String msgKey, Object[] args,
            int msgType, int optionType) {
        return confirm(parent, titleKey, Messages.getInstance().format(msgKey, args), msgType, optionType);
    }

    private static int confirm(Component parent, String titleKey, String message, int msgType, int optionType) {
        return JOptionPane.showConfirmDialog(parent, message, Messages.getInstance().getString(titleKey),
                optionType, msgType);
    }
}
