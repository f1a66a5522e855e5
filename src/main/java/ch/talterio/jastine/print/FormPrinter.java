package ch.talterio.jastine.print;

import ch.talterio.jastine.view.FormPage;

import java.awt.Graphics2D;
import java.awt.print.PageFormat;

/**
 * Druckt ein Formular. Die Klasse wird vom Datensatz des Modells benannt und braucht einen
 * öffentlichen Konstruktor ohne Argumente.
 */
public interface FormPrinter {

  /**
   * Kennung, unter der ein Dokument die Seiten für diesen Drucker zählt.
   */
  String getPrinterId();

  /**
   * Druckt die Seite eines Dokuments anstelle der Felder, die TaxPageable sonst druckt. Die
   * Grafik steht schon auf dem Ursprung der Seite, in Formulareinheiten skaliert.
   */
  void print(TaxPageable pageable, Graphics2D g2, PageFormat format, FormPage page,
      int formPageNumber, int sequenceNumber);
}
