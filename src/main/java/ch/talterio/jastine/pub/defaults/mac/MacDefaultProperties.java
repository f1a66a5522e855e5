package ch.talterio.jastine.pub.defaults.mac;

import ch.talterio.jastine.pub.defaults.DefaultProperties;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Default-Werte für die Mac-Properties.
 *
 */
public class MacDefaultProperties extends DefaultProperties {

	/**
	 * Ein Logger.
	 */
	static final Logger LOG = Logger.getLogger("jastine.pub.defaults.mac.JstPubMacDefaultProperties");


	/**
	 * Instanz dieser Klasse.
	 */
	private static MacDefaultProperties instance = null;


	/**
	 * Liefere die Singleton-Instanz dieser Klasse zurück.
	 *
	 * @return Die Singleton-Instanz dieser Klasse.
	 */
	public static synchronized ch.talterio.jfw.config.AbstractDefaults getInstance() {
		// This static instance is separate from the base class one; only this getInstance returns
		// the Mac defaults.
		if (instance == null) {
			instance = new MacDefaultProperties();
		}

		return instance;
	}

	/**
	 * As on Linux, the PDF viewer command is looked up first in the previous-period property file.
	 * All other keys follow the base rules.
	 */
	public String getProperty(String key) {
		if (PDF_VIEWER_CMD.equals(key)) {
			return loadPdfViewerCmd();
		} else {
			return super.getProperty(key);
		}
	}

	/**
	 * Lade die Default-Werte aus <code>JstPubDefaults.properties</code>.
	 */
	protected void loadDefaults() {
		try {
			// Resolved relative to this class's package, so the Mac copy of
			// JstPubDefaults.properties is loaded.
			load(MacDefaultProperties.class.
				getResourceAsStream("JstPubDefaults.properties"));
		}
		catch (IOException e){
			LOG.error("Cannot initialize Jastine-Pub-Mac-Defaults.", e);
		}
	}
}
