package ch.talterio.jastine.model;

/**
 * Eintrag einer Kopf- oder Fusszeile: Spalte (0 links, 1 Mitte, 2 rechts), Breite und Inhalt.
 * Der Inhalt ist ein Knoten des Modells, ein Text oder ein Code von 1 bis 7 (1 Datum, 2 Linie,
 * 3 laufende Seite, 4 letzte Seite, 5 System, 6 Formularseite, 7 Exemplare).
 */
public class CellSpec {

	private final int column;
	private final int width;
	private final Object content;
	private final String format;

	CellSpec(int column, int width, Object content, String format) {
		this.column = column;
		this.width = width;
		this.content = content;
		this.format = format;
	}

	public int getColumn() {
		return column;
	}

	public int getWidth() {
		return width;
	}

	public Object getContent() {
		return content;
	}

	/**
	 * The date pattern of code 1, or null.
	 */
	public String getFormat() {
		return format;
	}
}
