/*
 * Stand-in for the maker's framework ch.talterio.jfw, which can't be had;
 * written from the calls in this project.
 */
package ch.talterio.jfw.swing;

import ch.talterio.jfw.Messages;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 * An action whose name and tooltip are the texts of resource keys.
 * {@link #actionPerformed(ActionEvent)} hands on to {@link #performAction(ActionEvent)};
 * the event may be null when the action is started from code.
 */
public abstract class BaseAction extends AbstractAction {

    public BaseAction(String labelKey, String toolTipKey) {
        this(labelKey, toolTipKey, null);
    }

    public BaseAction(String labelKey, String toolTipKey, Icon icon) {
        super(Messages.getInstance().getText(labelKey), icon);
        putValue(SHORT_DESCRIPTION, Messages.getInstance().getText(toolTipKey));
    }

    public void actionPerformed(ActionEvent e) {
        performAction(e);
    }

    public abstract void performAction(ActionEvent e);
}
