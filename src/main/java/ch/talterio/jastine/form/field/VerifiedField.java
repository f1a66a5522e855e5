package ch.talterio.jastine.form.field;

import javax.swing.InputVerifier;

/**
 * An editor that takes over its value through an input verifier when the focus leaves it.
 */
public interface VerifiedField {

	void setInputVerifier(InputVerifier verifier);
}
