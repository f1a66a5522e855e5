package ch.talterio.jastine.model;

/**
 * Zelle einer Tabellenzeile: ihr Elternknoten ist eine Row, deren Elternknoten die Tabelle.
 */
public interface CellValue {

	Object getObjectValue();

	String getName();

	Group getRow();
}
