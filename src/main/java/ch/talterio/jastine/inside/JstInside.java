package ch.talterio.jastine.inside;

import ch.talterio.jastine.inside.recorder.JstInsideRecorder;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Startet JastInside; der TaxManager ruft die beiden Methoden über Reflection auf.
 *
 * Der Aufruf kommt aus dem Konstruktor des TaxManagers, der dann noch nicht fertig ist.
 * Die Arbeit wird deshalb auf den Event-Thread verschoben und läuft dort nach dem Start.
 */
public class JstInside {

    final static Logger log = Logger.getLogger("jastine.inside.JstInside");

    /**
     * Zeigt das JastInside-Fenster.
     */
    public static void interactiveStart() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                new JstInsideFrame().setVisible(true);
            }
        });
    }

    /**
     * Spielt die Testsuite ab und beendet das Programm mit dem Exit-Code des Recorders.
     *
     * @param suite Pfad der Datei suite.csv
     */
    public static void batchStart(final String suite) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                JstInsideRecorder recorder = new JstInsideRecorder(null);
                recorder.play(suite);
                log.info("JastInside batch " + suite + " finished with exit code " + recorder.getExitCode());
                System.exit(recorder.getExitCode());
            }
        });
    }
}
