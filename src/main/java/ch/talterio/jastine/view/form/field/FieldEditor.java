package ch.talterio.jastine.view.form.field;

/**
 * Editor einer Tabellenzelle. Jeder Editor ist eine Component; sein Wert wird beim Beenden der
 * Bearbeitung in die Zelle übernommen.
 */
public interface FieldEditor {

	/**
	 * The edited value, in a form that CellContent.validate accepts.
	 */
	Object getValue();
}
