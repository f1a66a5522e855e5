package ch.talterio.jastine.pub.defaults.linux;

import ch.talterio.jastine.pub.defaults.DefaultProperties;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Default-Werte fuer die Linux-Properties.
 *
 */
public class LinuxDefaultProperties extends DefaultProperties {

	/**
	 * Ein Logger.
	 */
	static final Logger LOG = Logger.getLogger("jastine.pub.defaults.linux.JstPubLinuxDefaultProperties");


	/**
	 * Instanz dieser Klasse.
	 */
	private static LinuxDefaultProperties instance = null;


	/**
	 * Liefere die Singleton-Instanz dieser Klasse zurueck.
	 *
	 * @return Die Singleton-Instanz dieser Klasse.
	 */
	public static synchronized ch.talterio.jfw.config.AbstractDefaults getInstance() {
		// This static instance is separate from the one in DefaultProperties. Calling
		// DefaultProperties.getInstance() returns a base instance, not this one.
		if (instance == null) {
			instance = new LinuxDefaultProperties();
		}

		return instance;
	}

	/**
	 * The PDF viewer command comes first from the previous-period property file, then from the
	 * defaults. Every other key follows the base rules, including creation of SAVE_DIR.
	 */
	public String getProperty(String key) {
		if (PDF_VIEWER_CMD.equals(key)) {
			return loadPdfViewerCmd ();
		} else {
			return super.getProperty(key);
		}
	}

	/**
	 * Lade die Default-Werte aus <code>JstPubDefaults.properties</code>.
	 */
	protected void loadDefaults() {
		try {
			// Resolved relative to this class's package, so the Linux copy of
			// JstPubDefaults.properties is loaded.
			load(LinuxDefaultProperties.class.
				getResourceAsStream("JstPubDefaults.properties"));
		}
		catch (IOException e){
			LOG.error("Cannot initialize Jastine-Pub-Linux-Defaults.", e);
		}
	}
}
