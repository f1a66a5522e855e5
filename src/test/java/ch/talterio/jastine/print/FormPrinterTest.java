/*
 * Loads the shipped model definition with every print.PagePrinter reference renamed to a class
 * that does not exist, installs it in the TaxManager singleton and reloads the forms. It then
 * checks that the main form has no page printer and that the printer still counts 3 pages.
 */
package ch.talterio.jastine.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.model.EncryptableTaxModel;
import ch.talterio.jastine.model.TaxModel;
import ch.talterio.jfw.Application;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import javax.swing.JFrame;

import org.apache.pdfbox.io.IOUtils;
import org.junit.Test;

/**
 * The printers that reloadForms attaches to the forms of the model.
 */
public class FormPrinterTest {

	@Test
	public void formWhosePrinterCannotBeLoadedIsPrintedWithoutIt() throws Exception {
		new Application(new JFrame());
		InputStream in = TaxModel.class.getResourceAsStream("TaxModel.xml");
		String definition = new String(IOUtils.toByteArray(in), "UTF-8");
		in.close();
		File file = File.createTempFile("TaxModel", ".xml");
		file.deleteOnExit();
		FileOutputStream out = new FileOutputStream(file);
		// The dot is escaped so the pattern matches only the literal class reference.
		out.write(definition.replaceAll("print\\.PagePrinter", "print.MissingPrinter").getBytes("UTF-8"));
		out.close();
		final URL url = file.toURI().toURL();
		TaxManager manager = TaxManager.getInstance();
		// The instance initialiser loads the rewritten file and initialises data before
		// setTaxModel receives the model.
		manager.setTaxModel(new EncryptableTaxModel() {
			{
				load(url);
				getDataElements().init();
			}
		});

		manager.reloadForms();
		assertNull(manager.getDataElements().findDocument("M|1").getPagePrinter());
		assertEquals(3, manager.createPrinter().getNumberOfPages());
	}
}
