package ch.talterio.jastine.view.ui;

import ch.talterio.jfw.Localization;

import javax.swing.JComponent;
import javax.swing.UIManager;

import org.apache.log4j.Logger;

/**
 * Richtet die Oberfläche ein: das Look and Feel des Systems und die Sprache der Oberfläche für
 * die Swing-Komponenten.
 */
public class ViewSetup {
  private final static Logger LOG = Logger.getLogger("jastine.view.ViewSetup");

  private ViewSetup() {
  }

  public static void install() {
    try {
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    } catch (Exception e) {
      LOG.warn("Cannot install the system look and feel", e);
    }
    JComponent.setDefaultLocale(Localization.getInstance().getLocale());
  }
}
