package ch.talterio.jastine.resources;

/**
 * Anker der Ressourcen des Programms in diesem Paket: die Texte (messages), das Theme (theme)
 * und die Bilder. Der TaxManager setzt ihn als Default-Ort der Ressourcen.
 */
public final class TaxResources {

  private TaxResources() {
  }
}
