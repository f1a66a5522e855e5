package ch.talterio.jastine;

import ch.talterio.jastine.form.field.ReportCell;

import java.awt.Component;

/**
 * Findet das Feld, zu dem eine Komponente gehört, zum Beispiel die innere Textkomponente
 * eines Feldes mit dem Fokus.
 */
public class CellLookup {

  private CellLookup() {
  }

  /**
   * Die Komponente selbst oder ihr nächster Vorfahre, der ein ReportCell ist; sonst null.
   */
  public static ReportCell findCell(Component component) {
    for (Component c = component; c != null; c = c.getParent()) {
      if (c instanceof ReportCell) {
        return (ReportCell) c;
      }
    }
    return null;
  }
}
