/*
 * Stand-in for the maker's framework ch.talterio.jfw, which can't be had;
 * written from the calls in this project.
 */
package ch.talterio.jfw.gui;

import ch.talterio.jfw.Messages;
import ch.talterio.jfw.tools.Calculator;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * A dialog around the calculator. When it is closed, the number in the calculator is
 * the result; a cleared calculator gives none.
 */
public class ToolDialog extends JDialog {
    private final Calculator calculator;

    public ToolDialog(JfwFrame owner, Calculator calculator, boolean modal) {
        super(owner, modal);
        this.calculator = calculator;
        build();
    }

    public ToolDialog(JfwDialog owner, Calculator calculator, boolean modal) {
        super(owner, modal);
        this.calculator = calculator;
        build();
    }

    private void build() {
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        JButton ok = new JButton(UIManager.getString("OptionPane.okButtonText"));
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        calculator.setBorder(BorderFactory.createEmptyBorder(6, 6, 0, 6));
        getContentPane().add(calculator, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(ok);
    }

    /** Shows the dialog; a modal one returns when it is closed. */
    public void showDialog() {
        pack();
        setLocationRelativeTo(getOwner());
        setVisible(true);
    }

    /** The result as text in the number format of the UI language, without grouping; null if none. */
    public String getResultText() {
        Object result = calculator.getResult();
        if (result == null) {
            return null;
        }
        NumberFormat format = NumberFormat.getNumberInstance(Messages.getInstance().getLocale());
        format.setGroupingUsed(false);
        format.setMaximumFractionDigits(20);
        return format.format(result);
    }
}
