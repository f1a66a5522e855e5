package ch.talterio.jastine.model;

/**
 * Entscheidet, welche Exemplare (Seiten) eines Dokuments gedruckt werden.
 */
public interface RowFilter {

	boolean accepts(Document2 document, int copy);
}
