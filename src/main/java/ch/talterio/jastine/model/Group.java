package ch.talterio.jastine.model;

/**
 * Gruppe von Feldern: eine Tabellenzeile, eine Feldgruppe oder der Wurzelknoten eines
 * Dokuments.
 */
public class Group extends FormElementNode {

	private Document2 document;

	public Group(ReportSettings report, FormElementNode parent, String name) {
		super(report, parent, name);
	}

	/**
	 * The table of a row; null for other groups.
	 */
	public Object getTable() {
		return getParent() instanceof DataTable ? getParent() : null;
	}

	Document2 getOwnDocument() {
		return document;
	}

	void setOwnDocument(Document2 newDocument) {
		document = newDocument;
	}
}
