package ch.talterio.jastine.form.field;

/**
 * An editor component of an InputField, whose value can be committed to the cell.
 */
public interface ValueEditor {

	/**
	 * the value as the editor holds it; the cell converts it
	 */
	Object getValue();
}
