package ch.talterio.jastine;

import ch.talterio.jastine.view.GuideFrame;
import ch.talterio.jastine.view.MainFrame;
import ch.talterio.jfw.Application;
import ch.talterio.jfw.config.AppConfig;

import javax.swing.SwingUtilities;

/**
 * Startet das Programm: die Kommandozeile geht an die AppConfig, dann entstehen der TaxManager,
 * das Hauptfenster und die Handler, und die erste Seite des Hauptformulars wird gezeigt.
 */
public class Jastine {

  public static void main(String[] args) throws Exception {
    AppConfig.setArguments(args);
    // Der TaxManager startet JastInside mit invokeLater. Alles läuft deshalb in einer Aufgabe
    // des Event-Threads, und JastInside findet danach das Fenster mit seiner Seite vor.
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        TaxManager.initialize();
        final TaxManager manager = TaxManager.getInstance();
        MainFrame mainFrame = new MainFrame();
        new Application(mainFrame);
        manager.setFormContainer(mainFrame);
        manager.setOutputHandler(mainFrame);
        manager.setDocumentExporter(new GuideFrame());
        manager.setActionHandler(new ActionHandler() {
          public void trigger() {
            // rechnet nach, was das Modell als anstehend vermerkt hat
            manager.getTaxModel().recalculate();
          }
        });
        manager.reloadForms();
        // sichtbar vor der ersten Seite, damit der Zoom auf Seitenbreite die Breite kennt
        mainFrame.setVisible(true);
        mainFrame.showMainForm();
      }
    });
  }
}
