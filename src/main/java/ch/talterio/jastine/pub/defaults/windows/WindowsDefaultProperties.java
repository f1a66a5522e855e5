package ch.talterio.jastine.pub.defaults.windows;

import ch.talterio.jastine.pub.defaults.DefaultProperties;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Default-Werte fuer die Windows-Properties.
 */
public class WindowsDefaultProperties extends DefaultProperties {

	/**
	 * Ein Logger.
	 */
	static final Logger LOG = Logger.getLogger("jastine.pub.defaults.windows.JstPubWindowsDefaultProperties");


	/**
	 * Instanz dieser Klasse.
	 */
	private static WindowsDefaultProperties instance = null;


	/**
	 * Liefere die Singleton-Instanz dieser Klasse zurueck.
	 *
	 * @return Die Singleton-Instanz dieser Klasse.
	 */
	public static synchronized ch.talterio.jfw.config.AbstractDefaults getInstance() {
		// This static instance is separate from the base class one; only this getInstance returns
		// the Windows defaults.
		if (instance == null) {
			instance = new WindowsDefaultProperties();
		}

		return instance;
	}

	/**
	 * Lade die Default-Werte aus <code>JstPubDefaults.properties</code>.
	 */
	protected void loadDefaults() {
		try {
			// Resolved relative to this class's package, so the Windows copy is loaded. No
			// getProperty override exists, so the PDF viewer command comes only from the defaults.
			load(WindowsDefaultProperties.class.
				getResourceAsStream("JstPubDefaults.properties"));
		}
		catch (IOException e){
			LOG.error("Cannot initialize Jastine-Pub-Windows-Defaults.", e);
		}
	}
}
