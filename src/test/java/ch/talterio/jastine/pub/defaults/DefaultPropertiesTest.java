/*
 * Checks the defaults that DefaultProperties and its three platform subclasses give for the save
 * directory, the import directory and the PDF viewer command. moveHome points user.home and the
 * settings file at a new temporary directory before any instance is fetched. all holds the four
 * instances in a fixed order used by index: base, Linux, Mac, Windows. Previous-period values come
 * from a properties file whose path is stored in the shared Settings, so a value put there stays
 * for later tests until it is overwritten.
 */
package ch.talterio.jastine.pub.defaults;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.talterio.jastine.pub.defaults.linux.LinuxDefaultProperties;
import ch.talterio.jastine.pub.defaults.mac.MacDefaultProperties;
import ch.talterio.jastine.pub.defaults.windows.WindowsDefaultProperties;
import ch.talterio.jfw.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The defaults of each platform: save dir, import dir and PDF viewer command. The
 * user's home and the settings file are moved to a temporary directory.
 */
public class DefaultPropertiesTest {

	private static File home;

	private static DefaultProperties[] all;

	@BeforeClass
	public static void moveHome() throws IOException {
		File tmp = File.createTempFile("jastine", "test");
		// The temporary file is deleted at once, leaving a unique unused name that becomes the
		// parent directory through mkdirs.
		tmp.delete();
		home = new File(tmp, "home");
		home.mkdirs();
		// Both properties are set before the instances are fetched below.
		System.setProperty("user.home", home.getPath());
		System.setProperty(Settings.FILE_PROPERTY, new File(tmp, "settings.properties").getPath());
		all = new DefaultProperties[] {
			(DefaultProperties) DefaultProperties.getInstance(),
			(DefaultProperties) LinuxDefaultProperties.getInstance(),
			(DefaultProperties) MacDefaultProperties.getInstance(),
			(DefaultProperties) WindowsDefaultProperties.getInstance() };
	}

	/** A previous-period property file with the given values, named in the user's settings. */
	private static void previousPeriod(String key, String value) throws IOException {
		// The file sits beside home, not inside it, and each call overwrites it with a single key.
		File file = new File(home.getParentFile(), "vorperiode.properties");
		Properties p = new Properties();
		p.setProperty(key, value);
		FileOutputStream out = new FileOutputStream(file);
		p.store(out, null);
		out.close();
		Settings.getInstance().put(DefaultProperties.PROP_FILE_PERIOD, file.getPath());
	}

	@Test
	public void saveDirIsCreatedWhenMissing() {
		File dir = new File(home, "Jastine");
		for (int i = 0; i < all.length; i++) {
			// The directory is deleted before each instance, so each must create it again; delete
			// works only while it is empty.
			dir.delete();
			assertEquals(dir.getPath(), new File(all[i].getProperty(DefaultProperties.SAVE_DIR)).getPath());
			assertTrue(all[i].getClass().getName(), dir.isDirectory());
		}
	}

	@Test
	public void importDirComesFromThePreviousPeriodThenItsSaveDirThenHome() throws IOException {
		File periodDir = new File(home, "vorperiode");
		File savedDir = new File(home, "gespeichert");
		periodDir.mkdirs();
		savedDir.mkdirs();
		Settings.getInstance().put(DefaultProperties.SAVE_DIR_PERIOD, periodDir.getPath());

		previousPeriod(DefaultProperties.SAVE_DIR, savedDir.getPath());
		// The previous period's save directory exists, so it is the import directory.
		assertEquals(savedDir.getPath(), all[0].getProperty(DefaultProperties.IMPORT_DIR));

		previousPeriod(DefaultProperties.SAVE_DIR, new File(home, "fehlt").getPath());
		// That directory is missing now, so the import directory falls back to SAVE_DIR_PERIOD.
		assertEquals(periodDir.getPath(), all[1].getProperty(DefaultProperties.IMPORT_DIR));

		// With SAVE_DIR_PERIOD empty, every platform falls back to home.
		Settings.getInstance().put(DefaultProperties.SAVE_DIR_PERIOD, "");
		for (int i = 0; i < all.length; i++) {
			assertEquals(home.getPath(), all[i].getProperty(DefaultProperties.IMPORT_DIR));
		}
	}

	@Test
	public void pdfViewerComesFromThePreviousPeriodOnLinuxAndMac() throws IOException {
		// With no previous-period file, each platform gives its own command.
		Settings.getInstance().put(DefaultProperties.PROP_FILE_PERIOD, "");
		assertEquals("xdg-open", all[0].getProperty(DefaultProperties.PDF_VIEWER_CMD));
		assertEquals("xdg-open", all[1].getProperty(DefaultProperties.PDF_VIEWER_CMD));
		assertEquals("open", all[2].getProperty(DefaultProperties.PDF_VIEWER_CMD));
		assertEquals("rundll32 url.dll,FileProtocolHandler", all[3].getProperty(DefaultProperties.PDF_VIEWER_CMD));

		// Only the Linux and Mac instances take the previous period's command; the base and
		// Windows ones keep their own.
		previousPeriod(DefaultProperties.PDF_VIEWER_CMD, "evince");
		assertEquals("xdg-open", all[0].getProperty(DefaultProperties.PDF_VIEWER_CMD));
		assertEquals("evince", all[1].getProperty(DefaultProperties.PDF_VIEWER_CMD));
		assertEquals("evince", all[2].getProperty(DefaultProperties.PDF_VIEWER_CMD));
		assertEquals("rundll32 url.dll,FileProtocolHandler", all[3].getProperty(DefaultProperties.PDF_VIEWER_CMD));
	}
}
