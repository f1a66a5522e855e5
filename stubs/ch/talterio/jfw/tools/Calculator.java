/*
 * Stand-in for the maker's framework ch.talterio.jfw, which can't be had;
 * written from the calls in this project.
 */
package ch.talterio.jfw.tools;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.math.MathContext;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A pocket calculator: digits, the four operations (left to right), "=", "C" to clear
 * and "±". The number in the display is the result.
 */
public class Calculator extends JPanel {
    private static final String[] KEYS = {
        "7", "8", "9", "/",
        "4", "5", "6", "*",
        "1", "2", "3", "-",
        "0", ".", "=", "+",
        "C", "\u00b1"
    };

    private final JTextField display = new JTextField(14);
    private BigDecimal accumulator;
    private String operator;
    private boolean newEntry = true;

    public Calculator() {
        super(new BorderLayout(4, 4));
        display.setEditable(false);
        display.setHorizontalAlignment(JTextField.RIGHT);
        add(display, BorderLayout.NORTH);
        JPanel keys = new JPanel(new GridLayout(0, 4, 2, 2));
        ActionListener listener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                press(e.getActionCommand());
            }
        };
        for (int i = 0; i < KEYS.length; i++) {
            JButton button = new JButton(KEYS[i]);
            button.addActionListener(listener);
            keys.add(button);
        }
        add(keys, BorderLayout.CENTER);
    }

    /** Handles a key of the calculator, given by its label. */
    private void press(String key) {
        char c = key.charAt(0);
        if (Character.isDigit(c) || c == '.') {
            String text = newEntry ? "" : display.getText();
            if (c != '.' || text.indexOf('.') < 0) {
                display.setText(text.length() == 0 && c == '.' ? "0." : text + c);
            }
            newEntry = false;
        } else if (c == 'C') {
            display.setText("");
            accumulator = null;
            operator = null;
            newEntry = true;
        } else if (c == '\u00b1') {
            show(value() == null ? null : value().negate());
        } else {
            BigDecimal value = value();
            if (!newEntry && accumulator != null && operator != null && value != null) {
                value = apply(accumulator, operator, value);
                // division by zero leaves the display empty
                display.setText("");
                show(value);
            }
            accumulator = c == '=' ? null : value;
            operator = c == '=' ? null : key;
            newEntry = true;
        }
    }

    private static BigDecimal apply(BigDecimal a, String op, BigDecimal b) {
        switch (op.charAt(0)) {
        case '+':
            return a.add(b);
        case '-':
            return a.subtract(b);
        case '*':
            return a.multiply(b);
        default:
            return b.signum() == 0 ? null : a.divide(b, MathContext.DECIMAL64);
        }
    }

    private void show(BigDecimal value) {
        if (value != null) {
            value = value.stripTrailingZeros();
            display.setText((value.scale() < 0 ? value.setScale(0) : value).toPlainString());
        }
    }

    /** The number in the display (a BigDecimal); null while it is empty. */
    public Object getResult() {
        return value();
    }

    private BigDecimal value() {
        String text = display.getText();
        return text.length() == 0 ? null : new BigDecimal(text);
    }
}
