/*
 * Stand-in for the maker's framework ch.talterio.jfw, which can't be had;
 * written from the calls in this project.
 */
package ch.talterio.jfw.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * An action whose {@link #actionPerformed(ActionEvent)} hands on to
 * {@link #execute(ActionEvent)}.
 */
public abstract class BaseAction extends AbstractAction {

    public void actionPerformed(ActionEvent e) {
        execute(e);
    }

    public abstract void execute(ActionEvent e);
}
