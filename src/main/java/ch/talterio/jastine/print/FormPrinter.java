package ch.talterio.jastine.print;

/**
 * Druckt ein Formular. Die Klasse wird vom Datensatz des Modells benannt und braucht einen
 * öffentlichen Konstruktor ohne Argumente.
 */
public interface FormPrinter {

  /**
   * Kennung, unter der ein Dokument die Seiten für diesen Drucker zählt.
   */
  String getPrinterId();
}
