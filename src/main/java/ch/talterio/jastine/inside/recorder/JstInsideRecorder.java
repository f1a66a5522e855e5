/*
 * Turns tax-model events into a list of script commands and replays such lists against the model
 * held by TaxManager. While capturing, the recorder listens on the shared EventDispatcher for six
 * event types, and eventReceived appends one JstInsideScriptCommand per event to commands and
 * notifies property listeners. save and load move the list to and from a text file with two header
 * lines, and load expands include commands by loading the named files recursively. play walks the
 * list and dispatches each command code to a private method that changes or checks the model,
 * keeping variables per script file and an exit code. The four actions are switched on and off to
 * mark the idle, capturing and playing states.
 */
package ch.talterio.jastine.inside.recorder;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.event.FieldClearEvent;
import ch.talterio.jastine.event.FieldEvent;
import ch.talterio.jastine.event.FormOpenEvent;
import ch.talterio.jastine.event.MethodCallEvent;
import ch.talterio.jastine.event.SessionEvent;
import ch.talterio.jastine.event.TableRowEvent;
import ch.talterio.jastine.model.CellContent;
import ch.talterio.jastine.model.DataTable;
import ch.talterio.jastine.model.DateField;
import ch.talterio.jastine.inside.JstInsideFrame;
import ch.talterio.jfw.Dialogs;
import ch.talterio.jfw.Localization;
import ch.talterio.jfw.type.date.DateValue;
import ch.talterio.jfw.swing.BaseAction;
import ch.talterio.jfw.event.Event;
import ch.talterio.jfw.event.EventDispatcher;
import ch.talterio.jfw.event.EventListener;
import ch.talterio.jfw.io.ExtendedFile;
import ch.talterio.jfw.tools.StringTools;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * Nimmt Ereignisse des Steuermodells als Skript auf und spielt Skripte ab.
 */
public class JstInsideRecorder implements EventListener {
    
    final static Logger log = Logger.getLogger("jastine.inside.JstRecorder");
    
    /**
     * Separator between the location lines that describeLocation builds; play itself appends the
     * literal "\r\n" to its messages.
     */
    final static String LINE_BREAK = "\r\n";
    
    /** Das Recording wurde zurückgesetzt */
    public final static String RESET_FILE_EVENT = "resetFile";
    /** Ein Kommando wurde dem Skript hinzugefügt */
    public final static String ADD_COMMAND_EVENT = "addCommand";

    /** Name der Datei für die Testsuite */
    public static final String SUITE_FILE_NAME = "suite.csv";
    /** Name der Datei für den einzelnen Testfall */
    public static final String CASE_FILE_NAME = "case.csv";
    
    /**
     * Created lazily by the getters below, so these fields stay null until first use; code in this
     * class always reaches them through the getters, never directly.
     */
    private BaseAction captureAction = null;
    private BaseAction stopAction = null;
    private BaseAction playAction = null;
    private BaseAction verifyAction = null;
    
    /**
     * May be null. Play then shows no dialogs: every error skips the rest of the current script
     * file instead of asking the user.
     */
    private JstInsideFrame frame = null;
    
    /** Besteht aus String und JstInsideScriptCommand */
    private ArrayList commands = null;
    /**
     * Null until resetScript or clearVariables runs. Keys are names stored by setVariable; a
     * command value equal to a key is replaced by the mapped value in applyValue and verifyValue.
     */
    private HashMap variables = null;
    /**
     * Passed to describeLocation, which falls back to scriptFile's path, or to "Actual Script",
     * when it is null.
     */
    private String scriptPath = null;
    /**
     * Set by save after a successful write and by load for the top-level file only, so an included
     * file never replaces it.
     */
    private File scriptFile = null;
    /**
     * Read through getExitCode after play(String); it starts at 0 and is set to 1 on a failure.
     */
    private int exitCode = 0;
    
    private int[] rowIndexes = null;
    
    /**
     * Notified in reverse order of registration by firePropertyChange; addPropertyChangeListener
     * keeps null and duplicates out.
     */
    private ArrayList propertyListeners = new ArrayList();

    /**
     * Damit verschachtelte Suites erkannt werden kann die 
     * Include-Tiefe gezählt werden.
     */
    private int includeDepth = 0;
    
    /** Speichert die geladenen Pfade, damit Endlosschleifen verhindert werden können */
    private ArrayList loadedPaths = new ArrayList();
    
    /** Creates a new instance of JstInsideRecorder */
    public JstInsideRecorder(JstInsideFrame frame) {
        // No command list exists yet; resetScript, called by capture or by play(String), creates
        // it together with the variable map.
        this.frame = frame;
    }
    
    /**
     * Skript leeren
     */
    public void resetScript() {
        // A new list, not a cleared one, and the RESET_FILE_EVENT is fired only afterwards, so
        // listeners can empty their view before the first ADD_COMMAND_EVENT of the new script
        // arrives.
        commands = new ArrayList();
        clearVariables();
        firePropertyChange(new PropertyChangeEvent(this, RESET_FILE_EVENT, null, null));
    }
    
    /**
     * Called on reset and by play each time a new suite or case file starts, so variables live
     * only within one script file.
     */
    protected void clearVariables() {
        variables = new HashMap();
    }
    
    /**
     * Liefert, ob ein Skript mit Kommandos vorhanden ist.
     * @return boolean
     */
    public boolean isScriptAvailable() {
        // A list holding only comment strings still counts as available, although play runs
        // nothing for it.
        return commands != null && !commands.isEmpty();
    }
    
    public int getExitCode() {
        return exitCode;
    }

    /**
     * Startet die Aufnahme der Ereignisse des Steuermodells.
     */
    public void captureTaxModelEvents() {
        // A disabled capture action means capturing or playing is already under way, so repeated
        // triggers are ignored.
        if (!getCaptureAction().isEnabled()) {
            return;
        }
        
        // Vorbereitungen
        getCaptureAction().setEnabled(false);
        // Verify is offered only while recording, because it appends a check to the script being
        // captured; play stays off so no replay can mix with the recording.
        getStopAction().setEnabled(true);
        getVerifyAction().setEnabled(true);
        getPlayAction().setEnabled(false);

        if (isScriptAvailable()) {
            // Answer YES_OPTION discards the current script. Any other answer appends the new
            // recording to it.
            int action = Dialogs.showOptionDialog(frame, "inside.frame.title", "inside.capture.appendquestion", JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION);
            if (action == JOptionPane.YES_OPTION) {
                resetScript();
            }
        } else {
            // Without an existing script a fresh list is always made, so commands and variables
            // are non-null before listening starts.
            resetScript();
        }

        // Starte das Abhören des TaxManager Models
        EventDispatcher.getInstance().addListener(SessionEvent.class, this);
        EventDispatcher.getInstance().addListener(TableRowEvent.class, this);
        EventDispatcher.getInstance().addListener(FieldEvent.class, this);
        EventDispatcher.getInstance().addListener(FieldClearEvent.class, this);
        EventDispatcher.getInstance().addListener(MethodCallEvent.class, this);
        EventDispatcher.getInstance().addListener(FormOpenEvent.class, this);
    }
    
    /**
     * Beendet die Aufnahme.
     */
    public void stopCapture() {
        // This set of event types must match the one registered in captureTaxModelEvents, or some
        // events keep being recorded after stopping.
        EventDispatcher.getInstance().removeListener(SessionEvent.class, this);
        EventDispatcher.getInstance().removeListener(TableRowEvent.class, this);
        EventDispatcher.getInstance().removeListener(FieldEvent.class, this);
        EventDispatcher.getInstance().removeListener(FieldClearEvent.class, this);
        EventDispatcher.getInstance().removeListener(MethodCallEvent.class, this);
        EventDispatcher.getInstance().removeListener(FormOpenEvent.class, this);

        // Back to the idle state: capture and play possible, stop and verify not.
        getCaptureAction().setEnabled(true);
        getStopAction().setEnabled(false);
        getVerifyAction().setEnabled(false);
        getPlayAction().setEnabled(true);
    }
    
    /**
     * Command zum Ansteuern des Abspielens
     * @param fileName String
     */
    public void play(String fileName) {
    	try {
    	    // Errors from loading or playing give exit code 1.
    	    loadSuite(fileName);
    	    // play() returns silently when the play action is disabled, for example during a
    	    // recording, so a loaded suite may then not run at all.
    	    play();
    	} catch (Exception e) {
    	    log.error("Die Testsuite " + fileName + " ist nicht abspielbar.", e);
    	    exitCode = 1;
    	}
    }

    /**
     * Spielt das Skript ab
     *
     */
    public void play() {
        int index;
        Iterator iter;
        Object obj;
        JstInsideScriptCommand command;
        // Path of the suite or case file whose commands are running. It starts empty, so the first
        // command carrying such a path counts as a new file.
        String recorderScriptPath = "";
        
        if (!getPlayAction().isEnabled() || !isScriptAvailable()) {
            return; // nix zu spielen
        }
        // Only stop stays enabled while playing; the others are restored after the loop.
        getCaptureAction().setEnabled(false);
        getStopAction().setEnabled(true);
        getVerifyAction().setEnabled(false);
        getPlayAction().setEnabled(false);
        
        // Das Skript wird abgespielt
        log.info("***");
        log.info("Playing" + (scriptFile != null ? " «" +  scriptFile + "»" : ""));
        // Starts at -1 and is raised before each element, comment strings included, so it is
        // always the position in commands that describeLocation reads.
        index = -1;
        
        // Bereits gestoppt?
        boolean scriptStopped = false;
        // Abbruch nach der Fehlerbehandlung
        boolean scriptSkip = false;

        iter = commands.iterator();
        // Comment strings in the list are counted by index but otherwise passed over.
        while (!scriptStopped && iter.hasNext()) {
            index++;
            obj = iter.next();
            if (obj instanceof JstInsideScriptCommand) {
                command = (JstInsideScriptCommand)obj;
                
                // Für eine nachvollziehbare Lokalisierung wird das aktuelle
                // Skript gespeichert.
                if (command.getScriptFilePath() != null && 
                    !recorderScriptPath.equals(command.getScriptFilePath()) &&
                    (command.getScriptFilePath().toLowerCase().endsWith(JstInsideRecorder.SUITE_FILE_NAME) ||
                     command.getScriptFilePath().toLowerCase().endsWith(JstInsideRecorder.CASE_FILE_NAME))) {
                    // Only paths ending in suite.csv or case.csv, in any letter case, mark a new
                    // file. Commands of the top-level file carry a null path, so they never reset
                    // anything. For example, a suite including a/case.csv and then b/case.csv
                    // clears the variables set in a when the first command of b runs, and an error
                    // in a no longer skips b.
                    recorderScriptPath = command.getScriptFilePath();
                    log.info("***");
                    log.info("Playing" + (recorderScriptPath != null ? " «" +  recorderScriptPath + "»" : ""));
                    clearVariables();
                    scriptSkip = false; // Abbruch nach dem Fehler wird für das nächste Skript gelöscht
                }

                if (!scriptSkip) {
                    boolean error = false; // Ein Fehler hat sich ereignet
                    try {
                        // Codes: 1 locale, 2 to 5 value, 6 reset, 7 no-op, 8 method call, 9 and 10
                        // row insert and append, 11 row removal, 12 row move, 13 verify, 14 form,
                        // 17 variable. Any other code, such as 15 for includes already expanded by
                        // load, does nothing.
                        switch (command.getCommand()) {
                        case 1: applyLocale(command); break;
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                            applyValue(command); break;
                        case 6: resetField(command); break;
                        case 7: ignoreCommand(command); break;
                        case 8: invokeMethod(command); break;
                        case 9: applyTableRow(command); break;
                        case 10: applyTableRow(command); break;
                        case 11: editTableRow(command); break;
                        case 12: copyTableRows(command); break;
                        case 13: verifyValue(command); break;
                        case 14: openForm(command); break;
                        case 17: setVariable(command); break;
                        }
                    } catch (VerifyException e) {
                        // The exit code is not set here; verifyValue sets it before throwing. The
                        // dialog gets the model path and the two values the exception carries.
                        error = true;
                        // Bei Abbruch durch den Benutzer wird das Abspielen gestoppt, sonst der Rest des Skripts übersprungen
                        if (frame != null && Dialogs.showOptionDialog(frame, "inside.frame.title", "inside.play.verifyerror", new Object[]{command.getTaxModelPath(), e.getExpected(), e.getActual()}, JOptionPane.ERROR_MESSAGE, JOptionPane.OK_CANCEL_OPTION) == JOptionPane.CANCEL_OPTION) {
                            scriptStopped = true;
                        } else {
                            scriptSkip = true;
                        }
                    } catch (Exception e) {
                        error = true;
                        // Every non-verify failure marks the run as failed, even when the user
                        // chooses to go on.
                        exitCode = 1;
                        // Ausgabe des Fehlers
                    	String message = describeLocation(scriptPath, index) + "\r\n";
                        message += e.toString() + "\r\n";
                        StackTraceElement[] elements = e.getStackTrace();
                        for (int i = 0; i < elements.length; i++) {
                            message += elements[i] + "\r\n";
                        }
                        // Wenn es ein GUI-Fall ist, kann die Ausführung hier gestoppt werden.
                        if (frame != null && Dialogs.showOptionDialog(frame, "inside.frame.title", "inside.play.error", new Object[]{command.toString(), message}, JOptionPane.ERROR_MESSAGE, JOptionPane.OK_CANCEL_OPTION) == JOptionPane.CANCEL_OPTION) {
                            scriptStopped = true;
                        } else {
                            // Same rule as for verify errors: only the CANCEL_OPTION answer of the
                            // dialog stops playback, and everything else skips the remainder of the
                            // current file.
                            scriptSkip = true;
                        }
                    } finally {
                        // For both kinds of error, the include chain and all current variable
                        // values are logged, including when no frame exists to show them.
                        if (error) {
                        	log.error("Aufrufhierarchie des Testskripts:\r\n" + this.describeLocation(scriptPath, index));
                    		log.error(this.variableListing());                        	
                        }
                    }
                }
            }
        }
        log.info("Playing stopped");
        // With a null frame, playback ends without the closing message.
        if (frame != null) {
            Dialogs.showMessage(frame, "inside.frame.title", "inside.play.finished");
        }
        // Restores the idle state whether the loop ended normally, by stop or by skipping to the
        // end.
        getCaptureAction().setEnabled(true);
        getStopAction().setEnabled(false);
        getVerifyAction().setEnabled(false);
        getPlayAction().setEnabled(true);
        
    }
    
    /**
     * One "name = value" line per variable, in the HashMap's iteration order, which is
     * unspecified.
     */
    private String variableListing() {
    	String listing = "Variablenwerte:\r\n";
    	for (String key: (Set<String>)variables.keySet()) {
    		String value = (String)variables.get(key);
    		listing +=  key + " = " + value + "\r\n";
    	}
    	return listing;
    }

    /**
     * Beschreibt die Skriptposition, an der sich der Fehler ereignet hat.
     * @param recorderScriptPath String
     * @param index int
     * @return String
     */
    private String describeLocation(String recorderScriptPath, int index) {
        int includeRecursion;
        String scriptPath;
        String message = "";
        JstInsideScriptCommand command = (JstInsideScriptCommand)commands.get(index);
        // Fallback when the script was neither loaded nor saved, such as a fresh recording.
        String fScriptPath = scriptFile == null ? "Actual Script" : scriptFile.getAbsolutePath(); // Erstinclude wird den Pfad der Datei mitgeben
        String defaultPath = recorderScriptPath == null ? fScriptPath : recorderScriptPath;
        scriptPath = command.getScriptFilePath() == null ? defaultPath : command.getScriptFilePath(); // Das Skriptkommando bekommt die aktuelle Datei direkt mit
        includeRecursion = command.getIncludeRecursion();
        
        // Beschreibung für die erste Skriptposition
        message += "Line " + (command.getScriptRowNo() == 0 ? (index + 1 ) : command.getScriptRowNo()) + ": " + scriptPath + LINE_BREAK;

        int commandRecursion = 0;
        // Rückwärtssuchen der Rekursionsebenenaufrufe
        for (index--; index >= 0; index--) {
            if (!(commands.get(index) instanceof JstInsideScriptCommand)) {
                continue;
            }
            command = (JstInsideScriptCommand)commands.get(index);
            scriptPath = command.getScriptFilePath() == null ? defaultPath : command.getScriptFilePath();
            commandRecursion = command.getIncludeRecursion();
            // Only a strictly lower level counts as a caller, and the level drops each time, so
            // each outer file is reported once, at its nearest include above the failing command.
            if (commandRecursion < includeRecursion) {
                message += "Called by Line " + (command.getScriptRowNo() == 0 ? (index + 1 ) : command.getScriptRowNo()) + ": " + scriptPath + LINE_BREAK;
                includeRecursion = commandRecursion;
            }
        } // for index, command

        new Throwable().getStackTrace();
        return message;
    }
    
    /**
     * Führt eine Aufräumaktion durch: das Steuermodell wird neu erzeugt
     * und initialisiert.
     */
    private void cleanUp() {
        // Replaces the TaxManager's model with a newly created and initialized one, so later
        // commands run on a model built after the locale change; the gc calls around it only
        // request collection.
        System.gc();
        // Baumaufbau wird neu erzeugt
        TaxManager.getInstance().setTaxModel(TaxManager.getInstance().createTaxModel());
        TaxManager.getInstance().getTaxModel().initialize();
        System.gc();
    }

    
    /**
     * Führt das Kommando "applyLocale" durch
     *
     * @param command JstInsideScriptCommand
     * @throws Exception
     */
    private void applyLocale(JstInsideScriptCommand command) throws Exception {
        // The current page is destroyed first, and the model is rebuilt only after the JVM
        // default, Localization and the data elements all have the new locale.
        TaxManager.getInstance().destroyCurrentPage();
        Locale.setDefault(command.getLocale());
        Localization.getInstance().setLocale(command.getLocale());
        TaxManager.getInstance().getDataElements().setLocale(command.getLocale());
        cleanUp();
    }
    
    /**
     * Wandelt ein Datum (dd.MM.yyyy oder yyyy-m-d) in das Format yyyy-mm-dd
     * um, wobei der Monat nullbasiert angegeben wird.
     *
     * @param date String
     * @return String
     * @throws Exception bei falschem Datumsformat
     */
    private String normalizeDate(String date) throws Exception {
        // dd.mm.yyyy wird in yyyy-mm-dd gewandelt
        if (date.matches("\\d{2}[.]\\d{2}[.]\\d{4}")) {
            // Example: "05.03.2021" becomes "2021-03-05" here, then the month step below turns it
            // into "2021-02-05".
            date = date.substring(6, 10) + "-" + date.substring(3, 5) + "-" + date.substring(0, 2);
        }
        // yyyy-(m)m-(d)d wird in yyyy-mm-dd gewandelt
        int pos1 = date.indexOf("-");
        if (pos1 >= 0) {
            int pos2 = date.indexOf("-", pos1 + 1);
            if (pos2 >= 0) {
                try {
                    // The text between the first two dashes is the month; a missing dash or a
                    // non-numeric month gives the format exception.
                    int monat = Integer.parseInt(date.substring(pos1 + 1, pos2));
                    // Die Monate in Calendar sind Index basierend und beginnen mit 0
                    monat--;
                    // Zero-padding to two digits by taking the last two characters of "00" plus
                    // the number: month 3 gives "002", then "02". The day is copied as is, so
                    // "2021-3-5" yields "2021-02-5".
                    String sMonth = "00" + new Integer(monat).toString();
                    sMonth = sMonth.substring(sMonth.length() - 2);
                    date = date.substring(0, pos1) + "-" + sMonth + "-" + date.substring(pos2 + 1, date.length());
                } catch (NumberFormatException e) {
                    throw new Exception("Falsches Datumsformat");
                }
            } else {
                throw new Exception("Falsches Datumsformat");
            }
        } else {
            throw new Exception("Falsches Datumsformat");
        }
        return date;
    }
    
    /**
     * Führt das Kommando "applyValue" durch
     *
     * @param command JstInsideScriptCommand
     * @throws Exception
     */
    private void applyValue(JstInsideScriptCommand command) throws Exception {
        Object value = command.getValue();
        // A value that equals a variable name is replaced by the variable's value, e.g. after
        // setting betrag to "1200", a value "betrag" writes "1200". A literal that happens to
        // match a name is replaced too.
        if (variables.containsKey(value)) {
            value = variables.get(value);
        }
        
        try {
        	CellContent cellContent = (CellContent)TaxManager.getInstance().getTaxModel().getElement(command.getTaxModelPath());

            // Type 1 is a date with a zero-based month, 2 text, 3 Double and 4 Boolean; an empty
            // string becomes null for all four. new Boolean yields true only for "true" in any
            // letter case, so "yes" gives false. Other types keep the value unchanged.
            switch (cellContent.getDatatype()) {
            case 1:
                value = (value == null || value.equals("")) ? null : (String)value;
                // Datum wird in das Format yyyy-mm-dd gewandelt
                if (value != null) {
                    value = normalizeDate((String)value);
                }
                break;
            case 2: 
                value = value == null || value.equals("") ? null : (String)value;
                break;
            case 3: 
                value = (value == null || value.equals("")) ? null : new Double((String)value);
                break;
            case 4:
                value = (value == null || value.equals("")) ? null : new Boolean((String)value);
                break;
            }
            // The flag passed to setValue is true for code 2 and false for code 3, matching
            // eventReceived, which records non-silent regular changes as 2 and silent ones as 3.
            if (command.getCommand() == 3 || command.getCommand() == 2) {
                if (command.getCommand() == 2) {
                    cellContent.setValue(value, true);
                } else {
                    cellContent.setValue(value, false);
                }
            } else {
                // Codes 4 and 5 come from non-regular changes: 4 for non-silent events, 5 for
                // silent ones.
                if (command.getCommand() == 4) {
                	cellContent.forceValue(value);
                } else {
                	cellContent.forceValueSilently(value);
                }
            }
        } catch (Exception e) {
            // A failed cast, an unknown path or a bad number such as "abc" for a Double all end
            // here and are rethrown, so play also shows its error dialog.
            log.error("Operation " + command + " ist nicht durchführbar.", e);
            // exitCode is only ever set to 1, here, in resetField, in verifyValue, in play for any
            // failed step and for a suite that can't be loaded. Nothing in this class sets it back to 0.
            exitCode = 1;
            throw e;
        }
        
    }
    
    /**
     * Führt das Kommando "resetField" durch
     *
     * @param command JstInsideScriptCommand
     * @throws Exception
     */
    private void resetField(JstInsideScriptCommand command) throws Exception {
        
        try {
        	// The path must name a CellContent; any other element fails the cast, which is logged
        	// and counted as a failure.
        	CellContent cellContent = (CellContent) TaxManager.getInstance().getTaxModel().getElement(command.getTaxModelPath());
			cellContent.resetValue();
        } catch (Exception e) {
            log.error("Operation " + command + " ist nicht durchführbar.", e);
            exitCode = 1;
            throw e;
        }
    }
    
    /**
     * Führt das Kommando "ignoreCommand" durch
     *
     * @param command JstInsideScriptCommand
     * @throws Exception
     */
    private void ignoreCommand(JstInsideScriptCommand command) throws Exception {}
    
    /**
     * Führt das Kommando "invokeMethod" durch
     *
     * @param command JstInsideScriptCommand
     * @throws Exception
     */
    private void invokeMethod(JstInsideScriptCommand command) throws Exception {
        try {
        	// Unlike applyValue, no exit code is set here; play sets it when the rethrown
        	// exception reaches its catch block. The same holds for the table, form and variable
        	// commands below.
        	CellContent cellContent = (CellContent) TaxManager.getInstance().getTaxModel().getElement(command.getTaxModelPath());
        	cellContent.performMethodCall();
        } catch (Exception e) {
            log.error("Operation " + command + " ist nicht durchführbar.", e);
            throw e;
        }
    }
    
    /**
     * Führt das Kommando "applyTableRow" durch
     *
     * @param command JstInsideScriptCommand
     * @throws Exception
     */
    private void applyTableRow(JstInsideScriptCommand command) throws Exception {
        try {
        	DataTable table = (DataTable) TaxManager.getInstance().getTaxModel().getElement(command.getTaxModelPath());
            // Code 10 appends at the end; code 9 inserts at the recorded rowPos.
            if (command.getCommand() == 10) {
            	table.addRow();
            } else {
            	table.insertRow(command.getRowPos());
            }
        } catch (Exception e) {
            log.error("Operation " + command + " ist nicht durchführbar.", e);
            throw e;
        }
    }

    /**
     * Führt das Kommando "editTableRow" durch
     *
     * @param command JstInsideScriptCommand
     * @throws Exception
     */
    private void editTableRow(JstInsideScriptCommand command) throws Exception {
        try {
        	DataTable table = (DataTable) TaxManager.getInstance().getTaxModel().getElement(command.getTaxModelPath());
        	// Removes the row at rowPos; code 11 is what eventReceived records for row-removal
        	// events.
        	table.removeRow(command.getRowPos());
        } catch (Exception e) {
            log.error("Operation " + command + " ist nicht durchführbar.", e);
            throw e;
        }
    }

    /**
     * Führt das Kommando "copyTableRows" durch
     *
     * @param command JstInsideScriptCommand
     * @throws Exception
     */
    private void copyTableRows(JstInsideScriptCommand command) throws Exception {
        try {
        	DataTable table = (DataTable) TaxManager.getInstance().getTaxModel().getElement(command.getTaxModelPath());
        	// Start, end and target rows come from a type 3 row event, recorded as code 12.
        	table.moveRow(command.getRowStart(), command.getRowEnd(), command.getRowTo());
        } catch (Exception e) {
            log.error("Operation " + command + " ist nicht durchführbar.", e);
            throw e;
        }
    }
    
    /**
     * Überprüft, ob ein Feld den erwarteten Wert enthält.
     *
     * @param command JstInsideScriptCommand
     * @throws Exception
     */
    private void verifyValue(JstInsideScriptCommand command) throws Exception {
        String varname = null;
        // Same variable substitution as in applyValue; the variable name is kept so the failure
        // message can show it.
        Object value = command.getValue();
        if (variables.containsKey(value)) {
            varname = (String)value;
            value = variables.get(varname);
        }
        
        // Outside the try block, so a bad path or cast reaches play as an ordinary error and its
        // error dialog, not as a verify failure.
        CellContent cellContent = (CellContent)TaxManager.getInstance().getTaxModel().getElement(command.getTaxModelPath());

        boolean verify = false;
        try {
            // Unlike applyValue, an empty string is not turned into null: for a date it makes
            // normalizeDate throw, which counts as a mismatch, and for text it is compared as "".
            switch (cellContent.getDatatype()) {
            case 1: 
            	// TaxManager DateFormat dd.MM.yyyy
            	value = (value == null) ? null : (String)value;
            	if (value != null) {
            		// The date is normalized, parsed and formatted as dd.MM.yyyy, so it can be
            		// compared with the field value formatted the same way below.
            		value = normalizeDate((String)value);
            		value = DateValue.parse((String)value).getTime();
            		value = new SimpleDateFormat("dd.MM.yyyy").format(value);
            	}
            	break;
            case 2: value = (value == null) ? null : (String)value; break;
            case 3: value = (value == null) ? null : new Double((String)value); break;
            case 4: value = (value == null) ? null : new Boolean((String)value); break;
            }
            // Uncomparable Values must be equal
            if (value == null && cellContent.getObjectValue() == null) {
            	verify = true; // Both values are null
            } else {
            	if (value == null) {
            		verify = false; // One Value is not null
            	} else {
            		if (cellContent instanceof DateField) {
            			// Little Conversion is made on DateField
            			verify = value.equals(new SimpleDateFormat("dd.MM.yyyy").format(cellContent.getObjectValue()));
            		} else {
            			// Comparison by equals on the converted value: for a Double field, both
            			// "1200" and "1200.00" become 1200.0 and match a field holding 1200.0.
            			verify = value.equals(cellContent.getObjectValue());
            		}
            	}
            }
        } catch (Exception e) {verify = false;}
        
        if (!verify) {
        	String message = null;
        	try {
                message = "Wert von " + command.getTaxModelPath() + " ist " + cellContent.getObjectValue() +
                " erwartet wurde jedoch " + value + (varname == null ? "" : "("+ varname +")");
                log.error(message);
                exitCode = 1;
        	} catch (NullPointerException e) {}
            // The field's current value goes into the exception's expected slot and the script
            // value into its actual slot; play passes them to its dialog in that order.
            throw new JstInsideRecorder.VerifyException(message, cellContent.getObjectValue(), value);
        }
    }
    
    /**
     * Führt das Kommando "openForm" durch
     *
     * @param command JstInsideScriptCommand
     * @throws Exception
     */
    private void openForm(JstInsideScriptCommand command) throws Exception {
        try {
	        // The path has the form formId:pageId:fieldId, as built by eventReceived from a
	        // FormOpenEvent.
	        TaxManager.getInstance().jumpToLocation(command.getFormPath());
        } catch (Exception e) {
            log.error("Operation " + command + " ist nicht durchführbar.", e);
            throw e;
        }
    }
    
    /**
     * Führt das Kommando "setVariable" durch
     *
     * @param command JstInsideScriptCommand
     * @throws Exception
     */
    private void setVariable(JstInsideScriptCommand command) throws Exception {
        // The value is stored as given, without variable substitution, so a value naming another
        // variable stays literal. A null or empty name is an error.
        if (StringTools.isNotEmpty(command.getVarName())) {
            variables.put(command.getVarName(), command.getValue());
        } else {
            Exception e = new Exception("Name of Variable undefined");
            log.error("Operation " + command + " ist nicht durchführbar.", e);
            throw e;
        }
    }
    
    /**
     * Wertet ein Ereignis aus und speichert das Daten im Skript bei Erfolg.
     *
     * @param event Event
     */
    public void eventReceived(final Event event) {
        String dataID = null; // Datenfeld-ID
        String filename = null; // Name der Stylesheetdatei
        String formPath = null; // Pfad des Formulars
        String varName = null; // Name der Variablen, die übertragen wurde
        String taxModelPath = null; // DataItem Pfad

        JstInsideScriptCommand command = null;
        // Session type 1 records the current data locale as code 1; type 2 records the no-op code
        // 7; any other type records nothing.
        if (event instanceof SessionEvent) {
            SessionEvent sEvent = (SessionEvent)event;
            if (sEvent.getType() == 1) {
                command = new JstInsideScriptCommand(1);
                command.setLocale(TaxManager.getInstance().getDataElements().getLocale());
            } else if (sEvent.getType() == 2) {
            	// do nothing!
            	command = new JstInsideScriptCommand(7);
            }
        } else if (event instanceof FieldEvent) {
            FieldEvent fEvent = (FieldEvent)event;
            // Silent regular changes become 3, silent others 5, non-silent regular 2, non-silent
            // others 4; applyValue maps these back to the matching setter.
            if (fEvent.isSilent()) {
                if (fEvent.isRegularChange()) {
                    command = new JstInsideScriptCommand(3);
                } else {
                    command = new JstInsideScriptCommand(5);
                }
            } else {
                if (fEvent.isRegularChange()) {
                    command = new JstInsideScriptCommand(2);
                } else {
                    command = new JstInsideScriptCommand(4);
                }
            }
            command.setTaxModelPath(fEvent.getTaxModelPath());
            // Null and empty values are both recorded as null; other values are stored as text
            // with newlines escaped so each command stays on one line in the file.
            if (fEvent.getValue() == null || fEvent.getValue().toString().length() == 0) {
                command.setValue(null);
            } else {
                command.setValue(escapeNewlines(fEvent.getValue().toString()));
            }
        } else if (event instanceof FieldClearEvent) {
            FieldClearEvent fcEvent = (FieldClearEvent)event;
            command = new JstInsideScriptCommand(6);
            command.setTaxModelPath(fcEvent.getTaxModelPath());
        } else if (event instanceof MethodCallEvent) {
            MethodCallEvent mEvent = (MethodCallEvent)event;
            command = new JstInsideScriptCommand(8);
            command.setTaxModelPath(mEvent.getTaxModelPath());
        } else if (event instanceof TableRowEvent) {
            TableRowEvent tEvent = (TableRowEvent)event;
            // Row event types map to codes as follows: 1 to 9 (insertRow), 2 to 11 (removeRow), 3 to
            // 12 (moveRow) and 4 to 10 (addRow). Any other type leaves command null, and nothing
            // is recorded.
            switch (tEvent.getType()) {
            case 1:
                command = new JstInsideScriptCommand(9);
                command.setTaxModelPath(tEvent.getTaxModelPath());
                command.setRowPos(tEvent.getRow());
                break;
            case 2:
                command = new JstInsideScriptCommand(11);
                command.setTaxModelPath(tEvent.getTaxModelPath());
                command.setRowPos(tEvent.getRow());
                break;
            case 3:
                command = new JstInsideScriptCommand(12);
                command.setTaxModelPath(tEvent.getTaxModelPath());
                command.setRowStart(tEvent.getRow());
                command.setRowEnd(tEvent.getRowEnd());
                command.setRowTo(tEvent.getRowTo());
                break;
            case 4:
                command = new JstInsideScriptCommand(10);
                command.setTaxModelPath(tEvent.getTaxModelPath());
                break;
            }
        } else if (event instanceof FormOpenEvent) {
            FormOpenEvent oEvent = (FormOpenEvent)event;
            command = new JstInsideScriptCommand(14);
            // Joined with colons into the form openForm passes to jumpToLocation.
            command.setFormPath(oEvent.getFormId() + ":" + oEvent.getPageId() + ":" + oEvent.getFieldId());
        }

        if (command != null) {
            // The row number is the 1-based position the command gets in the list, which
            // describeLocation prints.
            command.setScriptRowNo(commands.size() + 1);
            // Commands whose model path contains the segment |999| are dropped without notice;
            // commands without a path, such as locale or form commands, are always kept.
            if(command.getTaxModelPath() == null || ! command.getTaxModelPath().contains("|999|")) {
            	commands.add(command);
            	firePropertyChange(new PropertyChangeEvent(this, ADD_COMMAND_EVENT, null, command));
            }
        }

    }
    
    private String escapeNewlines(final String string) {
        // CRLF is replaced first, so it becomes the escape \r\n instead of leaving a CR before an
        // escaped \n; a lone CR is kept as is.
        return string.replaceAll("\r\n", "\\\\r\\\\n").replaceAll("\n", "\\\\n");
    }
    
    
    /**
     * Applikationsobjekt für Aufnehmen als Aktion
     *
     * @return CaptureAction
     */
    public BaseAction getCaptureAction() {
        if (captureAction == null) {
            captureAction = new BaseAction("inside.recorder.capture.text", "inside.recorder.capture.tooltip") {
                public void performAction(ActionEvent e) {
					JstInsideRecorder.this.captureTaxModelEvents();
                }
            };
        }
        return captureAction;
    }
    
    /**
     * Applikationsobjekt für Stoppen als Aktion
     *
     * @return StopAction
     */
    public BaseAction getStopAction() {
        if (stopAction == null) {
            stopAction = new BaseAction("inside.recorder.stop.text", "inside.recorder.stop.tooltip") {
                public void performAction(ActionEvent e) {
                	// Nur während einer laufenden Aufnahme wird diese gestoppt
                	if (!JstInsideRecorder.this.getCaptureAction().isEnabled()) {
                		JstInsideRecorder.this.stopCapture();
                	}
                }
            };
            // Initial deaktivieren
            stopAction.setEnabled(false);
        }
        return stopAction;
    }
    
    /**
     * Applikationsobjekt für das Prüfen eines Feldwerts als Aktion
     *
     * @return BaseAction
     */
    public BaseAction getVerifyAction() {
        if (verifyAction == null) {
            verifyAction = new BaseAction("inside.recorder.verify.text", "inside.recorder.verify.tooltip") {
                public void performAction(ActionEvent e) {
                    // The dialog is placed over the frame; only a result of 1 from showDialog adds
                    // a check.
                    JstInsideVerifyDialog dialog = new JstInsideVerifyDialog(frame);
                    dialog.pack();
                    dialog.setLocationRelativeTo(frame);
                    if (1 == dialog.showDialog()) {
                        JstInsideScriptCommand command = new JstInsideScriptCommand(13);
                        // The check targets the element currently selected in TaxManager, with the
                        // text entered in the dialog as the expected value.
                        command.setTaxModelPath(TaxManager.getInstance().getCurrentElement().getContent().getId());
                        command.setValue(dialog.getStringValue());
                        command.setScriptRowNo(commands.size() + 1);
                        commands.add(command);
                        // Here this is the anonymous action, so listeners see the action object,
                        // not the recorder, as the event source.
                        JstInsideRecorder.this.firePropertyChange(new PropertyChangeEvent(this, ADD_COMMAND_EVENT, null, command));
                    }
                }
            };
            // Initial deaktivieren
            verifyAction.setEnabled(false);
        }
        return verifyAction;
    }
    
    /**
     * Applikationsobjekt für Abspielen als Aktion
     *
     * @return PlayAction
     */
    public BaseAction getPlayAction() {
        if (playAction == null) {
            playAction = new BaseAction("inside.recorder.play.text", "inside.recorder.play.tooltip") {
                public void performAction(ActionEvent e) {
					JstInsideRecorder.this.play();
                }
            };
            // Initial aktivieren
            playAction.setEnabled(true);
        }
        return playAction;
    }
    
    /**
     * Speichert das Skript in einer Datei
     *
     * @param file File
     * @throws IOException
     */
    public void save(File file) throws IOException {
        Iterator iter;
        Object obj;
        JstInsideScriptCommand command;
        
        // Writer and reader both use the platform default charset, as does load.
        FileOutputStream stream = new FileOutputStream(file); // Basisstream
        OutputStreamWriter writer = new OutputStreamWriter (stream); // Stream des Textes
        BufferedWriter bWriter = new BufferedWriter (writer); // Für zeilenweisen Zugriff
        
        iter = commands.iterator();
        
        // Header in Datei schreiben:
        bWriter.write(JstInsideScriptCommand.getTitleHeader());
        // Two header lines, which load requires as the first two lines.
        bWriter.newLine();
        bWriter.write(JstInsideScriptCommand.getVersionHeader());
        bWriter.newLine();
        try {
            while (iter.hasNext()) {
                obj = iter.next();
                if (obj instanceof JstInsideScriptCommand) {
                    command = (JstInsideScriptCommand)obj;
                    // Commands loaded from included files are left out; the include command itself
                    // is saved, so the next load expands the file again. Comment strings are
                    // written verbatim.
                    if (!command.isIncluded()) {
                        bWriter.write(command.toString());
                        bWriter.newLine();
                    }
                } else {
                    bWriter.write((String)obj);
                    bWriter.newLine();
                }
            }
            // Updated only after every line was written.
            scriptFile = file; // Update des Namen
        } catch (IOException e) {
            log.error("Fehler beim Speichern des Skripts", e);
            throw e;
        } finally {
            // Each stream is closed on its own, and closing the buffered writer first flushes its
            // buffer.
            try {bWriter.close();} catch (IOException e) {}
            try {writer.close();} catch (IOException e) {}
            try {stream.close();} catch (IOException e) {}
        }
    }

    /**
     * Lädt das Skript aus einer Datei
     *
     * @param file ExtendedFile
     * @throws IOException
     */
    public void load(ExtendedFile file) throws IOException {
        // Only the top-level call records the file, so included files never replace it.
        if(includeDepth == 0) {
            scriptFile = file;
        }

        // A suite may hold only includes, blank lines and comments; a non-suite file may not
        // include a suite.
        boolean parentCaseInSuiteExpected = (file.getName().toLowerCase().endsWith(SUITE_FILE_NAME));

        FileInputStream stream = new FileInputStream(file); // Basisstream
        // Directory used to resolve relative include paths.
        String basePath = (new File(file.getCanonicalPath())).getParentFile().getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // Holds only the chain of files currently being loaded, because each path is removed again
        // in the finally block. A suite may include the same case twice in a row, but a file that
        // includes itself, directly or through others, is rejected.
        loadedPaths.add(filePath);
        
        InputStreamReader reader = new InputStreamReader (stream); // Stream des Textes
        BufferedReader bReader = new BufferedReader (reader); // Für zeilenweisen Zugriff
        String line = "";
        int iRowCount = 0;
        try {
            while ((line = bReader.readLine()) != null) {
                iRowCount++;
                if (iRowCount == 1) {
                    // Überprüfung der Titelzeile 
                    if (!line.equals(JstInsideScriptCommand.getTitleHeader())) {
                        log.error("Fehler beim Laden des Skripts: " + "Titelzeile fehlt oder ist fehlerhaft.");
                        throw new IOException("Dateiformatfehler: Titelzeile fehlt oder ist fehlerhaft");
                    }
                } else if(iRowCount == 2) {
                    // Überprüfung der Versionszeile
                    if (!line.equals(JstInsideScriptCommand.getVersionHeader())) {
                        log.error("Fehler beim Laden des Skripts: " + "Versions-Header fehlt oder ist fehlerhaft.");
                        throw new IOException("Dateiformatfehler: Versions-Header fehlt oder ist fehlerhaft");
                    }
                } else {
                    // Only lines after the two headers are trimmed; the headers must match
                    // exactly.
                    line = line.trim(); //removes unpredictable whitespace from start or end
                    // Wenn die Zeile leer oder ein Kommentar ist wird diese als solcher behandelt
                    if (line.length() == 0 || line.startsWith("#") || line.startsWith("//") || line.startsWith("!")) {
                        // Nur beim Hauptfile hinzufügen
                        if (includeDepth == 0) {
                            commands.add(line);
                        }

                        // Der Kommentar wird den Listenern trotzdem gemeldet
                        firePropertyChange(new PropertyChangeEvent(this, ADD_COMMAND_EVENT, null, line));
                    } else {
                        // iRowCount counts physical lines including both headers, so the first
                        // command sits in row 3. Included commands carry their file path and
                        // include level, while top-level ones get a null path.
                        JstInsideScriptCommand command = new JstInsideScriptCommand(line, includeDepth > 0 ? filePath : null, iRowCount, includeDepth);
                        commands.add(command);
                        firePropertyChange(new PropertyChangeEvent(this, ADD_COMMAND_EVENT, null, command));
                        
                        if(command.getCommand() == 15) {
                            ExtendedFile includedFile = null;
                            
                            // Checked before the path is resolved, so a non-suite file naming any
                            // file that ends in suite.csv fails.
                            if(!parentCaseInSuiteExpected && command.getIncludeFilePath().toLowerCase().endsWith(SUITE_FILE_NAME)) {
                                String exMess; 
                                exMess = "Die Datei\n" +
                                            filePath + "\n" +
                                            "fügt die Test-Suite\n" +
                                            command.getIncludeFilePath() + "\n" +
                                            "ein, ist selber aber keine Test-Suite.\n" + 
                                            "Nur eine Test-Suite kann eine andere Test-Suite beinhalten.";
                                throw new IOException(exMess);
                            }
                            
                            // Prüfung handelt es sich um eine relative Angabe
                            includedFile = new ExtendedFile(command.getIncludeFilePath());
                            if(!includedFile.isAbsolute()) {
                                // includedFile ist relativ -> absoluter Pfad bilden
                                // Dabei wird das Verzeichnis der aktuellen Datei verwendet

                                includedFile = new ExtendedFile(basePath + File.separator + includedFile.getPath());

                            }
                            // Example: a suite.csv that includes itself finds its own canonical
                            // path still in the list and fails here.
                            if(loadedPaths.contains(includedFile.getCanonicalPath())) {
                                String exMess; 
                                exMess = "Die Datei\n" +
                                            file.getCanonicalPath() + "\n" +
                                            "fügt rekursiv die bereits zuvor einmal eingefügte Datei\n" +
                                            includedFile.getCanonicalPath() + "\n" +
                                            "ein. Dies führte zu einer Endlosschleife.";
                                throw new IOException(exMess);
                            }
                            
                            // Raised here and lowered in the nested call's finally block. continue
                            // skips the suite check below, so include lines are allowed in suites.
                            includeDepth++;
                            load(includedFile);
                            continue;          
                        }
                        
                        if (parentCaseInSuiteExpected) {
                            // Any command other than an include makes a suite fail to load.
                            throw new IOException("Eine Suite darf nur Include-Kommandos enthalten.");
                        }
                    }
                }
            } // while line
            // Fewer than three lines means nothing follows the headers; a single blank line after
            // them already passes.
            if (iRowCount < 3) {
                log.error("Datei ist leer");
                throw new IOException("Datei ist leer");
            }
            
        } catch (InstantiationException e) {
            // The checked InstantiationException can only come from the JstInsideScriptCommand
            // constructor for a line it cannot parse. Commands added before a failure stay in the
            // list.
            log.error("Fehler beim Laden des Skripts " + file.getPath(), e);
            throw new IOException("Dateiformatfehler");
        } catch (IOException e) {
            log.error("Fehler beim Laden des Skripts " + file.getPath(), e);
            throw e;
        } finally {
            // Runs on success and failure alike, so after the top-level call returns, loadedPaths
            // is empty and includeDepth is 0 again.
            loadedPaths.remove(filePath);
            
            // Die Include-Tiefe wird vom Aufrufer erhöht; die Hauptdatei bleibt auf 0
            if (includeDepth > 0) {
                includeDepth--;
            }
            
            try {bReader.close();} catch (IOException e) {}
            
        }
    }
    
    /**
     * Lädt eine Testsuite aus einer Datei
     *
     * @param fileName String
     * @throws IOException
     */
    private void loadSuite(String fileName) throws IOException {
        try {
            // Reset comes first, so a rejected file name still leaves an empty script.
            resetScript();
            // Only names ending in suite.csv, in any letter case, are accepted as the entry point.
            if (!fileName.toLowerCase().endsWith(SUITE_FILE_NAME)) {
                IOException e = new IOException("Diese Datei ist keine JastInside-Testsuite.");
                log.error(fileName + " ist keine JastInside-Testsuite", e);
                throw e;
            }
            load(new ExtendedFile(fileName));
        } catch(IOException ioEx) {
            // Exception muss durchgereicht werden
            throw ioEx;
        }
   }

    /**
     * Non-Comparable values sort below Comparable ones, and two non-Comparable values count as
     * equal. Example: ("a", new Object()) gives 1.
     */
    private int compareValues(Object obj1, Object obj2) {
    	if (obj1 instanceof Comparable) {
    		if (obj2 instanceof Comparable) {
    			return ((Comparable)obj1).compareTo(obj2);
    		} else {
    			return 1;
    		}
    	} else {
    		if (obj2 instanceof Comparable) {
    			return -1;
    		} else {
    			return 0;
    		}
    	}
    }



    /**
     * Property-Change-Support
     */
    public void addPropertyChangeListener(PropertyChangeListener l) {
        // Null and already registered listeners are ignored, so each listener is notified once per
        // event.
        if (l != null && !propertyListeners.contains(l)) {
            propertyListeners.add(l);
        }
    }
    
    /**
     * Property-Change-Support
     */
    public void removePropertyChangeListener(PropertyChangeListener l) {
        propertyListeners.remove(l);
    }

    /**
     * Property-Change-Support
     */
    private void firePropertyChange(PropertyChangeEvent e) {
        // A snapshot array, so listeners may register or unregister while being notified; the loop
        // calls the latest registered listener first.
        Object[] listeners = propertyListeners.toArray();
        for (int i = listeners.length - 1; i >= 0; i--) {
            ((PropertyChangeListener)listeners[i]).propertyChange(e);
        }
    }
    
    
    /**
     * Fehler bei einer fehlgeschlagenen Wertprüfung
     */
    private static class VerifyException extends Exception {
        
        /**
         * Values shown to the user when a check fails.
         */
        private Object expected = null;
        private Object actual = null;
        /**
         * Creates a new instance of VerifyException
         *
         * @param message
         * @param expected
         * @param actual
         */
        public VerifyException(final String message, final Object expected, final Object actual) {
            super(message);
            // A DateValue in the expected slot is stored as dd.MM.yyyy text for display; the
            // actual value is stored as given.
            Object exp = expected;
            if (exp instanceof DateValue) {
                exp = new SimpleDateFormat("dd.MM.yyyy").format(exp);
            }
            this.expected = exp;
            this.actual = actual;
        }

        /**
         * @return Object
         */
        public Object getExpected() {
            return expected;
        }
        
        /**
         * @return Object
         */
        public Object getActual() {
            return actual;
        }
        
    }
}
