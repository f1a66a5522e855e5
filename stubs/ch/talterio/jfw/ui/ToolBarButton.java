/*
 * Stand-in for the maker's framework ch.talterio.jfw, which can't be had;
 * written from the calls in this project.
 */
package ch.talterio.jfw.ui;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;

/**
 * A button of a {@link ToolBar}.
 */
public class ToolBarButton extends JButton {

    public ToolBarButton(Action action) {
        super(action);
    }

    public ToolBarButton(Icon icon) {
        super(icon);
    }
}
