/*
 * Stand-in for the maker's framework ch.talterio.jfw, which can't be had;
 * written from the calls in this project.
 */
package ch.talterio.jfw.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.Timer;
import javax.swing.UIManager;

/**
 * Shows a validation message in a small window below a component. The message goes
 * away after some seconds, on a click, or when the next message is shown.
 */
public class ValidationPopup {
    private static final int SHOW_MILLIS = 5000;

    private static final ValidationPopup instance = new ValidationPopup();

    private Popup popup;

    private final Timer timer = new Timer(SHOW_MILLIS, new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            hide();
        }
    });

    public static ValidationPopup getInstance() {
        return instance;
    }

    public void showMessage(Component c, String title, String msg) {
        hide();
        if (!c.isShowing()) {
            return;
        }
        JLabel label = new JLabel("<html><b>" + escape(title) + "</b><br>" + escape(msg) + "</html>");
        label.setOpaque(true);
        label.setBackground(UIManager.getColor("ToolTip.background"));
        label.setForeground(Color.RED.darker());
        label.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
                BorderFactory.createEmptyBorder(3, 5, 3, 5)));
        label.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                hide();
            }
        });
        Point p = c.getLocationOnScreen();
        popup = PopupFactory.getSharedInstance().getPopup(c, label, p.x, p.y + c.getHeight());
        popup.show();
        timer.setRepeats(false);
        timer.restart();
    }

    private void hide() {
        timer.stop();
        if (popup != null) {
            popup.hide();
            popup = null;
        }
    }

    private static String escape(String text) {
        return text == null ? "" : text.replaceAll("&", "&amp;").replaceAll("<", "&lt;");
    }
}
