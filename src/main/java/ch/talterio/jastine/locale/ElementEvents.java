package ch.talterio.jastine.locale;

/**
 * Anker der Texte zu den Ereignissen der Elemente, den Meldungen der Prüfung von Feldwerten
 * (messages in diesem Paket).
 */
public final class ElementEvents {

  private ElementEvents() {
  }
}
