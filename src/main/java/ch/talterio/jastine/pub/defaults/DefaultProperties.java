package ch.talterio.jastine.pub.defaults;

import ch.talterio.jastine.config.JastineDefaults;
import ch.talterio.jfw.UserSettings;
import ch.talterio.jfw.io.WorkspaceFile;
import ch.talterio.jfw.tools.FileTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Default-Werte für die Properties.
 */
public class DefaultProperties extends JastineDefaults {

	/**
	 * Key für die Property des "Passwort speichern"-Schalters.
	 */
	public final static String SAVE_PASSWORD = "_SavePassword";

	/**
	 * Key für die Property des Default-Dir für Daten.
	 */
	public final static String SAVE_DIR = "_SaveDir";
	
	
	/**
	 * Key zum Speichern des ImportDir
	 */
	public final static String IMPORT_DIR = "_ImportDir";
	
	
	
	/**
	 * Key zum Speichern der LastUsedSteuererklärung
	 */
	public final static String LAST_USED_STE = "_LastUsedStE";
	
	
	
	
	/**
	 * Key für den Namen der Propertiesdatei für den Vorperioden-Import
	 */
	public final static String PROP_FILE_PERIOD = "jastine.pub.propfilevorperiode";
	
	
	/**
	 * Key für das Directory für den Vorperioden-Import
	 */
	public final static String SAVE_DIR_PERIOD = "jastine.pub.savedirvorperiode";

	
	
	
	
	
	
	
	
	
	
	/**
	 * Key für die Property des PDF-Viewers.
	 */
	public final static String PDF_VIEWER_CMD = "pdf.viewer.cmd";

	/**
	 * Key für die Property des externen PDF-Viewers.
	 */
	public final static String PDF_VIEWER_EXTERNAL = "pdf.viewer.useexternal";

	/**
	 * Key für die Property des Zoom-Factors für die Dialog-Masken
	 */
	public final static String FACTOR_ZOOM_DIALOG = "factor.zoom.dialog";

	/**
	 * Key für die Property des Zoom-Factors für die Wegleitung
	 */
	public final static String FACTOR_ZOOM_WEGLEITUNG = "factor.zoom.wegleitung";

	/**
	 * Key für die Property des Zoom-Factors für die Anleitung
	 */
	public final static String FACTOR_ZOOM_ANLEITUNG = "factor.zoom.anleitung";

	/**
	 * Key für die Property der Koordinaten und Size vom Haupt-Frame
	 */
	public final static String FRAME_COORD_HAUPT = "frame.coord.haupt";

	/**
	 * Key für die Property der Koordinaten und Size vom Wegleitungs-Frame
	 */
	public final static String FRAME_COORD_WEGLEITUNG = "frame.coord.wegleitung";

	/**
	 * Key für die Property der Koordinaten und Size vom Anleitungs-Frame
	 */
	public final static String FRAME_COORD_ANLEITUNG = "frame.coord.anleitung";

	/**
	 * Key für die Property, wo bei einem Integer-Feld der Text getrennt
	 * werden muss.
	 * Diese Property steht für den Wegleitungs-Frame zur Verfügung.
	 */
	public static String INTEGER_SPLIT_WEGLEITUNG = "integer.split.wegleitung";

	/**
	 * Key für die Property, wo bei einem Integer-Feld der Text getrennt
	 * werden muss.
	 * Diese Property steht für den Anleitungs-Frame zur Verfügung.
	 */
	public static String INTEGER_SPLIT_ANLEITUNG = "integer.split.anleitung";

	/**
	 * Key für die Property des Haupt-Frame-State.	 
	 */
	public final static String FRAME_STATE_HAUPT = "frame.state.haupt";

	/**
	 * Key für die Property des Wegeleitungs-Frame-State.	 
	 */
	public final static String FRAME_STATE_WEGLEITUNG = "frame.state.wegleitung";

	/**
	 * Key für die Property des Anleitungs-Frame-State.	 
	 */
	public final static String FRAME_STATE_ANLEITUNG = "frame.state.anleitung";

	
	/**
	 * Key für die Property des Zoom-Factors für die Neuerungsanzeige
	 */
	public static String FACTOR_ZOOM_NEUERUNGEN = "factor.zoom.neuerungen";

	
	/**
	 * Key für die Property der Koordinaten und Size vom Neuerungs-Frame
	 */
	public static String FRAME_COORD_NEUERUNGEN = "frame.coord.neuerungen";
	
	
	/**
	 * Key für die Property, wo bei einem Integer-Feld der Text getrennt
	 * werden muss.	 
	 */
	public static String INTEGER_SPLIT_NEUERUNGEN = "integer.split.neuerungen";
	
	
	/**
	 * Key für die Property des Neuerungs-Frame-State.	 
	 */
	public static String FRAME_STATE_NEUERUNGEN = "frame.state.neuerungen";
	
	
	/**
	 * Key für Property zur Anzeige des Neuerungsdialogs beim Programmstart
	 */
	public static String NEUERUNGSDLG_START_SHOW = "neuerungsdlg.start.show";
	
	
	/**
	 * Key für Property zur Anzeige des Neuerungsdialogs vor dem Drucken
	 */
	public static String NEUERUNGSDLG_DRUCK_SHOW = "neuerungsdlg.druck.show";
	
	
	/**
	 * Key für Property zur Anzeige der Liste der zuletzt verwendeten Steuererklärungen
	 */
	public static String LASTUSEDLISTE_SHOW = "lastusedliste.show";
	
	
	
	/**
	 * Key für Property - Zeit für den SteuererklärungsAutoSaver
	 */
	public static String AUTOSAVER_TIME = "autosaver.time";
	
	
	
	/**
	 * Key for the Property to Export Steuererklärung as PDF
	 */
	public static String PRINT_SAVE_STE_AS_PDF = "print.save_ste_as_pdf";
	
	
	
	/**
	 * Key für die Property des Druckrands.
	 */
	public static String PRINT_MARGIN_RECTANGLE = "print.margin.rectangle";
	
	
	/**
	 * Key für die Property des Bereichs der Seitenfusszeile im Report.
	 */
	public static String PRINT_REPORT_PAGEFOOTER_RECTANGLE = "print.report.pagefooter.rectangle";
	
	
	
	/**
	 * Liste der Property-Keys.
	 */
	public final static String[] PROPERTY_KEYS = {
		SAVE_DIR,
		PDF_VIEWER_CMD,
		PDF_VIEWER_EXTERNAL,
		NEUERUNGSDLG_START_SHOW,
		NEUERUNGSDLG_DRUCK_SHOW,
		LASTUSEDLISTE_SHOW,
		AUTOSAVER_TIME,
		PRINT_SAVE_STE_AS_PDF,
		"updaterproxymode"
	};

	/**
	 * Liste der Properties mit Dialog-Einstellungen.
	 */
	public final static String[] DIALOG_KEYS = {
		FACTOR_ZOOM_DIALOG
	};

	/**
	 * Ein Logger.
	 */
	static final Logger LOG = Logger.getLogger("jastine.pub.defaults.JstPubDefaultProperties");


	/**
	 * Instanz dieser Klasse.
	 */
	private static DefaultProperties instance = null;


	/**
	 * Liefere die Singleton-Instanz dieser Klasse zurück.
	 *
	 * @return Die Singleton-Instanz dieser Klasse.
	 */
	public static synchronized ch.talterio.jfw.config.AbstractDefaults getInstance() {
		// The static getInstance is hidden, not overridden, by each platform subclass. Each class
		// keeps its own instance, so the class the caller names decides which defaults it gets.
		// Synchronized so that concurrent first calls create only one instance.
		if (instance == null) {
			instance = new DefaultProperties();
		}

		return instance;
	}


	/**
	 * Lade die Default-Werte aus <code>JstPubDefaults.properties</code>.
	 */
	protected void loadDefaults() {
		try {
			// getResourceAsStream resolves the name relative to this class's package, so this
			// reads the file next to DefaultProperties, not a platform copy.
			load(DefaultProperties.class.
				getResourceAsStream("JstPubDefaults.properties"));
		}
		catch (IOException e){
			LOG.error("Cannot initialize Jastine-Pub-Defaults.", e);
		}
	}




	/**
	 * The import dir is always computed and never read from stored values. Every read of SAVE_DIR
	 * creates the directory if it is missing, not just the first read. All other keys pass
	 * straight through.
	 */
	public String getProperty(String key) {
		if (IMPORT_DIR.equals(key)) {
			return findImportDir();
		} else if (SAVE_DIR.equals(key)) {
			// Nur wenn kein SaveDir existiert, wird es erzeugt
			return ensureDirExists(super.getProperty(key));
		} else {
			return super.getProperty(key);
		}
	}
	
	
	/**
	 * Ermittelt das Import-Verzeichnis.<br></br>
	 * 
	 * 1. Das _SaveDir aus der Vorperioden-Propertydatei, falls es ein Verzeichnis ist.<br></br>
	 * 2. Das Vorperioden-SaveDir, falls es ein Verzeichnis ist.<br></br>
	 * 3. Das Default-User-Home.<br></br>
	 * @return Das gefundene Verzeichnis.
	 */
	private String findImportDir () {
		String sReturn = null; 
		String sTmp = null;
		Properties props_tmp = new Properties();
		String sFileName = UserSettings.getInstance().getString(PROP_FILE_PERIOD);
		
		// Versuche PropertyDatei zu öffnen und pfad zu finden
		try {
			// Any failure here is swallowed and falls through to the next source. That covers no
			// file name set, an unreadable file, or a missing _SaveDir entry, since new File(null)
			// throws.
			FileInputStream fis = new FileInputStream(sFileName);
			try {
				props_tmp.load(fis);
			}
			finally {
				fis.close();
			}
			
			sTmp = props_tmp.getProperty(SAVE_DIR);
			if (new File(sTmp).isDirectory()) {
				sReturn = sTmp;
			}
		}
		catch (Exception e) {
			// NOP
		}

		// Versuche das Vorperioden-SaveDir als Pfad
		if (sReturn == null) {
			sTmp = UserSettings.getInstance().getString (SAVE_DIR_PERIOD);
			
			// This check is needed because new File(null) would throw here, outside any try.
			if (sTmp != null) {
				if (new File(sTmp).isDirectory()) {
					sReturn = sTmp;
				}
			}					
		}
		
		// Wenn keine Vorperioden-PropertyDatei und kein zweiter Pfad existieren, dann Default Userhome
		if (sReturn == null) {
			// This is the last resort, used whenever neither candidate is an existing directory.
			sReturn = FileTools.getUserHome();
		}
		
		return sReturn;
	}
	
	
	
	
	
	
	
	
	
	/**
	 * Stelle sicher, dass das Verzeichnis existiert.
	 * 
	 * @param dirName Name, wo speichern/lesen.
	 *
	 * @return Den Namen (<code>dirName</code>). Das
	 *  Verzeichnis <code>dirName</code> existiert.
	 */
	private String ensureDirExists(String dirName) {
		// A null name means no configured dir; it is returned unchanged and nothing is created.
		// The name is returned whether or not mkdirs succeeds.
		if (dirName != null) {
			WorkspaceFile saveDir = new WorkspaceFile(dirName);
			if (!saveDir.exists()) {
				saveDir.mkdirs();
			}
		}
		return dirName;
	}



	/**
	 * Liefere den Property-Wert des PDF-Viewers aus der
	 * Vorperioden-Propertydatei, sonst den Default-Wert.
	 *
	 * @return Den Property-Wert des PDF-Viewers.
	 */
	protected String loadPdfViewerCmd() {
		String cmd = null;
		Properties props_tmp = new Properties();
		String sFileName = null;
		FileInputStream fis = null;

		sFileName = UserSettings.getInstance().getString(PROP_FILE_PERIOD);
		
		// The inner finally closes the stream. If opening failed, fis is still null and close
		// throws; the outer catch absorbs that as well. So every failure ends with cmd null and
		// the default is used.
		try {
			try {
				fis = new FileInputStream(sFileName);
				props_tmp.load(fis);
				cmd = props_tmp.getProperty(PDF_VIEWER_CMD);
			}
			finally{
				fis.close();
			}
		}
		catch (Exception e){
			// NOP
		}
				
		// super.getProperty is used so that a subclass getProperty that routes PDF_VIEWER_CMD to
		// this method does not recurse.
		return (cmd == null) ? super.getProperty(PDF_VIEWER_CMD) : cmd;
	}
}
