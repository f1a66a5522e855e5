package ch.talterio.jastine.model;

/**
 * Benennt eine Klasse des Modells: die Klasse einer Bildschirm- oder Druckseite mit dem Pfad
 * ihres PDF-Hintergrunds, oder die Themenklasse, neben der die Schriften liegen.
 */
public class PageDescriptor {

	private final String className;
	private final String background;

	PageDescriptor(String className, String background) {
		this.className = className;
		this.background = background;
	}

	public String getClassName() {
		return className;
	}

	/**
	 * The class path resource of the page's PDF, or null.
	 */
	public String getBackground() {
		return background;
	}
}
