package ch.talterio.jastine.model;

/**
 * Knoten, dessen Kinder Zeilen sind, nach ihrer Nummer benannt.
 */
public abstract class FormElementContainer extends FormElementNode {

	public FormElementContainer(ReportSettings report, FormElementNode parent, String name) {
		super(report, parent, name);
	}

	/**
	 * Creates a row with its cells and enters it among the children under the key.
	 */
	public abstract Row newRow(String key);
}
