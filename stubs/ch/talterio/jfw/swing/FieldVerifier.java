/*
 * Stand-in for the maker's framework ch.talterio.jfw, which can't be had;
 * written from the calls in this project.
 */
package ch.talterio.jfw.swing;

import java.awt.Component;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * The input verifier shared by all fields: the enclosing {@link Validatable} commits the
 * input, and shows its message when the input is not valid. The focus stays in a field
 * with invalid input.
 */
public class FieldVerifier extends InputVerifier {
    private static final FieldVerifier instance = new FieldVerifier();

    public static FieldVerifier getInstance() {
        return instance;
    }

    public boolean verify(JComponent input) {
        Component field = input instanceof Validatable ? input
                : SwingUtilities.getAncestorOfClass(Validatable.class, input);
        if (field == null) {
            return true;
        }
        boolean valid = ((Validatable) field).commitInput();
        if (!valid) {
            ((Validatable) field).showValidation();
        }
        return valid;
    }
}
