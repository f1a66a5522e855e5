package ch.talterio.jastine;

import ch.talterio.jastine.model.ElementValue;

/**
 * Eine anwendungsspezifische Funktion, die die Werteliste eines Auswahlfelds liefert. Wird mit
 * <CODE>TaxManager.registerFunction</CODE> unter ihrem Namen registriert.
 */
public interface CustomFunction {

  public String getName();

  /**
   * Die Werte in der Sprache des Steuermodells.
   */
  public ElementValue apply(String language, String country, String variant);

  public void dispose();
}
