package ch.talterio.jastine.inside.recorder;

import ch.talterio.jastine.inside.JstInsideFrame;
import ch.talterio.jfw.Messages;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Modaler Dialog, der den erwarteten Wert des aktuellen Felds erfragt.
 */
public class JstInsideVerifyDialog extends JDialog {

    private final JTextField valueField = new JTextField(25);
    private final JOptionPane optionPane;

    public JstInsideVerifyDialog(JstInsideFrame frame) {
        super(frame, Messages.getInstance().getText("inside.verify.title"), true);
        optionPane = new JOptionPane(new Object[] {Messages.getInstance().getText("inside.verify.label"), valueField},
                JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
        setContentPane(optionPane);
        setDefaultCloseOperation(HIDE_ON_CLOSE);

        // Ein Klick auf OK oder Abbrechen setzt den Wert des Panes und schliesst den Dialog
        optionPane.addPropertyChangeListener(JOptionPane.VALUE_PROPERTY, new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                if (e.getNewValue() != JOptionPane.UNINITIALIZED_VALUE) {
                    setVisible(false);
                }
            }
        });
        // Enter im Eingabefeld bestätigt
        valueField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                optionPane.setValue(new Integer(JOptionPane.OK_OPTION));
            }
        });
        addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent e) {
                valueField.requestFocusInWindow();
            }
        });
    }

    /**
     * Zeigt den Dialog und wartet auf die Antwort.
     *
     * @return 1 bei OK, sonst 0
     */
    public int showDialog() {
        optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);
        setVisible(true);
        Object answer = optionPane.getValue();
        return answer instanceof Integer && ((Integer) answer).intValue() == JOptionPane.OK_OPTION ? 1 : 0;
    }

    /**
     * Der eingegebene Wert; null, wenn das Feld leer bleiben soll.
     */
    public String getStringValue() {
        String text = valueField.getText();
        return text.length() == 0 ? null : text;
    }
}
