/*
 * The window edits a recorded script through a JstInsideRecorder that it creates with itself as
 * owner. The toolbar buttons are bound to the recorder's capture, stop, verify and play actions.
 * The line list changes only through the recorder's property change events: a reset event clears
 * it and an add-command event appends a line. The File menu resets, loads or saves the script
 * through the same recorder and one shared file chooser, and closing the window invokes the stop
 * action.
 */
package ch.talterio.jastine.inside;

import ch.talterio.jastine.inside.recorder.JstInsideRecorder;
import ch.talterio.jfw.Dialogs;
import ch.talterio.jfw.Messages;
import ch.talterio.jfw.io.ExtendedFile;
import ch.talterio.jfw.swing.BaseAction;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;

import javax.swing.DefaultListModel;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

/**
 * Das Fenster von JastInside: Aufnehmen, Stoppen, Prüfen und Abspielen, die Zeilen des
 * Skripts, Öffnen und Speichern von Skriptdateien.
 */
public class JstInsideFrame extends JFrame {

    private final JstInsideRecorder recorder;
    /**
     * Holds String.valueOf of each reported command in the order the events arrive, so a null new
     * value shows as the text null.
     */
    private final DefaultListModel lines = new DefaultListModel();
    private final JList lineList = new JList(lines);
    /**
     * One chooser serves both open and save, so each dialog starts in the directory last used.
     */
    private final JFileChooser chooser = new JFileChooser();

    public JstInsideFrame() {
        super(Messages.getInstance().getText("inside.frame.title"));
        recorder = new JstInsideRecorder(this);

        // Die Skriptzeilen werden angezeigt, sobald der Recorder sie meldet
        recorder.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                // Comparing from the constant's side means a null property name falls through both
                // branches instead of throwing.
                if (JstInsideRecorder.RESET_FILE_EVENT.equals(e.getPropertyName())) {
                    lines.clear();
                } else if (JstInsideRecorder.ADD_COMMAND_EVENT.equals(e.getPropertyName())) {
                    lines.addElement(String.valueOf(e.getNewValue()));
                    // After the append, the last index is size minus one, so the list scrolls to
                    // the line just recorded.
                    lineList.ensureIndexIsVisible(lines.size() - 1);
                }
            }
        });

        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        // The buttons share the recorder's Action objects, so enabling or disabling an action
        // there also changes its button.
        toolBar.add(recorder.getCaptureAction());
        toolBar.add(recorder.getStopAction());
        toolBar.add(recorder.getVerifyAction());
        toolBar.add(recorder.getPlayAction());

        JMenu fileMenu = new JMenu(Messages.getInstance().getText("inside.menu.file"));
        fileMenu.add(new BaseAction("inside.menu.new.text", "inside.menu.new.tooltip") {
            public void performAction(ActionEvent e) {
                // The list is not cleared here; it follows only the events the recorder fires.
                recorder.resetScript();
            }
        });
        fileMenu.add(new BaseAction("inside.menu.open.text", "inside.menu.open.tooltip") {
            public void performAction(ActionEvent e) {
                openScript();
            }
        });
        fileMenu.add(new BaseAction("inside.menu.save.text", "inside.menu.save.tooltip") {
            public void performAction(ActionEvent e) {
                saveScript();
            }
        });
        JMenuBar menuBar = new JMenuBar();
        menuBar.add(fileMenu);
        setJMenuBar(menuBar);

        getContentPane().add(toolBar, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(lineList), BorderLayout.CENTER);
        setSize(520, 420);

        // Eine laufende Aufnahme endet mit dem Fenster
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                // The stop action receives a null event, because no real action event exists when
                // the window closes.
                recorder.getStopAction().actionPerformed(null);
            }
        });
    }

    /**
     * Lädt ein Skript (case.csv) oder eine Testsuite (suite.csv) anstelle des aktuellen Skripts.
     */
    private void openScript() {
        if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        // Resetting first makes the loaded lines replace the current script rather than follow it;
        // the second reset on failure drops whatever was loaded before the error.
        recorder.resetScript();
        try {
            recorder.load(new ExtendedFile(chooser.getSelectedFile().getPath()));
        } catch (IOException e) {
            recorder.resetScript();
            showError(e);
        }
    }

    /**
     * Speichert das aktuelle Skript in eine Datei.
     */
    private void saveScript() {
        // Because of the short-circuit, the save dialog is not shown at all when the recorder
        // reports no script.
        if (!recorder.isScriptAvailable() || chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        try {
            recorder.save(chooser.getSelectedFile());
        } catch (IOException e) {
            showError(e);
        }
    }

    private void showError(IOException e) {
        Dialogs.showOptionDialog(this, "inside.frame.title", "inside.file.error", new Object[] {e.getMessage()},
                JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION);
    }
}
