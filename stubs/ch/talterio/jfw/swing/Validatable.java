/*
 * Stand-in for the maker's framework ch.talterio.jfw, which can't be had;
 * written from the calls in this project.
 */
package ch.talterio.jfw.swing;

/**
 * A field that commits and validates its input; see {@link FieldVerifier}.
 */
public interface Validatable {

    /** Takes over the input; false if it is not valid. */
    boolean commitInput();

    /** Shows the message of the failed validation. */
    void showValidation();
}
