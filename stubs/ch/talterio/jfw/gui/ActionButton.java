/*
 * Stand-in for the maker's framework ch.talterio.jfw, which can't be had;
 * written from the calls in this project.
 */
package ch.talterio.jfw.gui;

import ch.talterio.jfw.Resources;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * A button that calls {@link #onAction(ActionEvent)} when it is clicked. Texts are
 * shown as given; an icon location is looked up through {@link Resources}.
 */
public class ActionButton extends JButton {

    public ActionButton() {
        this(null, null, null, null);
    }

    public ActionButton(String text) {
        this(text, null, null, null);
    }

    public ActionButton(String text, String iconLocation) {
        this(text, null, null, loadIcon(iconLocation));
    }

    public ActionButton(String text, String name, String iconLocation) {
        this(text, name, null, loadIcon(iconLocation));
    }

    public ActionButton(Icon icon, String text) {
        this(text, null, null, icon);
    }

    public ActionButton(String text, Icon icon) {
        this(text, null, null, icon);
    }

    public ActionButton(String name, String text, Icon icon) {
        this(text, name, null, icon);
    }

    /**
     * @param helpID the help topic of the button; this stand-in has no help system and
     *            does not use it
     */
    public ActionButton(String text, String name, String helpID, Icon icon) {
        super(text, icon);
        setName(name);
        addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onAction(e);
            }
        });
    }

    private static Icon loadIcon(String location) {
        URL url = location == null ? null : Resources.getInstance().getResource(location);
        return url == null ? null : new ImageIcon(url);
    }

    /** Called on each click; does nothing unless overridden. */
    protected void onAction(ActionEvent e) {
    }
}
