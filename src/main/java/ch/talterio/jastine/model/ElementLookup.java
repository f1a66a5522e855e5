package ch.talterio.jastine.model;

import java.util.Iterator;

/**
 * Findet das Dokument zu einem Datensatz.
 */
public class ElementLookup {

	/**
	 * The path of the record's first document, or null when there is none. The static elements
	 * hold no choice of document in this model.
	 */
	public static String resolvePath(DataRecord record, FormElementNode staticElements) {
		if (record == null) {
			return null;
		}
		Iterator documents = record.getForm().getChildren(record);
		return documents.hasNext() ? ((Document2) documents.next()).getNode().getId() : null;
	}
}
