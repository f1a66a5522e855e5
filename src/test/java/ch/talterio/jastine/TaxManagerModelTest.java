/*
 * Tests the manager's shared tax model through its singleton: values written to a stream or dumped
 * to a file come back through readTaxModel or restoreTaxModel, and input that cannot be read
 * raises IOException and leaves the cells as they were. Further tests show that a registered
 * CustomFunction replaces the built-in function of the same name, and how a model class that
 * cannot be made is handled. All tests work on the one model that TaxManager.getInstance() holds,
 * so each test sets the cells it checks before checking them. The class-switching test puts
 * TaxModel.class back in a finally block so that later tests get a normal model.
 */
package ch.talterio.jastine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ch.talterio.jastine.model.CellContent;
import ch.talterio.jastine.model.ElementValue;
import ch.talterio.jastine.model.EncryptableTaxModel;
import ch.talterio.jastine.model.ReportSettings;
import ch.talterio.jastine.model.TaxModel;
import ch.talterio.jfw.crypto.KeyProvider;
import ch.talterio.jfw.io.JfwSecureOutputStream;
import ch.talterio.jfw.model.ListItem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;

/**
 * The manager saves and opens the tax model encrypted, and gives the values of the model's functions.
 */
public class TaxManagerModelTest {

	/**
	 * The singleton, so its model and its registered functions are shared with every other test in
	 * the run.
	 */
	private final TaxManager manager = TaxManager.getInstance();

	/**
	 * Goes through getTaxModel on every call, so it follows whichever model the manager holds at
	 * that moment; the cast expects the path to name a value cell.
	 */
	private CellContent cell(String path) {
		return (CellContent) manager.getTaxModel().getElement(path);
	}

	@Test
	public void savedValuesComeBackWhenOpenedOrRestored() throws IOException {
		// Set before both the stream save and the dump, so both copies hold this value.
		cell("M|1|person|name").setValue("Muster");
		ByteArrayOutputStream saved = new ByteArrayOutputStream();
		manager.writeTaxModel(saved);
		File dump = manager.dumpTaxModel();
		try {
			// Overwritten so that the assertion can only pass if reading the saved bytes puts the
			// earlier value back.
			cell("M|1|person|name").setValue("Anders");
			manager.readTaxModel(new ByteArrayInputStream(saved.toByteArray()));
			assertEquals("Muster", cell("M|1|person|name").getObjectValue());

			// Changed again before the restore for the same reason, since the read has just put
			// the saved value back.
			cell("M|1|person|name").setValue("Anders");
			manager.restoreTaxModel(dump);
			assertEquals("Muster", cell("M|1|person|name").getObjectValue());
		} finally {
			// The dump is a real file; deleting it in finally means a failed assertion does not
			// leave it behind.
			dump.delete();
		}
	}

	@Test
	public void aFileOfAnotherKeyOrADamagedFileLeavesTheModelAsItWas() throws Exception {
		cell("M|1|salary").setValue("80000");
		ByteArrayOutputStream otherKey = new ByteArrayOutputStream();
		// Encrypts the same model under a different password, which gives well-formed output that
		// the manager's own key cannot open.
		OutputStream out = new JfwSecureOutputStream(otherKey, new KeyProvider() {
			public char[] getPassword() {
				return "anderes Passwort".toCharArray();
			}
		});
		((EncryptableTaxModel) manager.getTaxModel()).write(out);
		// Closed before toByteArray so that everything written through the secure stream has
		// reached the byte array.
		out.close();
		ByteArrayOutputStream saved = new ByteArrayOutputStream();
		manager.writeTaxModel(saved);
		// Set after both writes, so 1 is the value that a refused read must leave in place; the
		// loop checks it as Double 1 after each attempt.
		cell("M|1|salary").setValue("1");

		// Three inputs that must be refused: a file encrypted under another key, the first half of
		// a valid save, and plain text.
		byte[][] files = { otherKey.toByteArray(), Arrays.copyOf(saved.toByteArray(), saved.size() / 2),
				"keine Steuererklärung".getBytes("UTF-8") };
		for (int i = 0; i < files.length; i++) {
			try {
				manager.readTaxModel(new ByteArrayInputStream(files[i]));
				// Reached only if the read accepted the input; the index says which of the three
				// inputs it was.
				fail("file " + i);
			} catch (IOException expected) {
			}
			assertEquals(new Double(1), cell("M|1|salary").getObjectValue());
		}
		// Creating and then deleting a temp file gives a path with no file behind it, and
		// restoring from that path must also throw IOException.
		File missing = File.createTempFile("taxmodel", null);
		missing.delete();
		try {
			manager.restoreTaxModel(missing);
			fail();
		} catch (IOException expected) {
		}
	}

	@Test
	public void aRegisteredFunctionTakesThePlaceOfTheBuiltInOne() {
		manager.getTaxModel();
		ElementValue builtIn = manager.getFunctionValue(ElementValueFactory.COUNTRIES);
		// The first item of the built-in country list has a two-letter key.
		assertTrue(((ListItem) builtIn.get(0)).getKey().length() == 2);
		final ElementValue own = new ElementValue();
		own.add(new ListItem("CH", "Helvetia"));
		// Registered under the built-in function's name, so the lookup below must return this
		// function's value.
		manager.registerFunction(new CustomFunction() {
			public String getName() {
				return ElementValueFactory.COUNTRIES;
			}

			public ElementValue apply(String language, String country, String variant) {
				// The locale arrives split into language, country and variant in that order, and
				// must equal the locale of the manager's data elements.
				assertEquals(manager.getDataElements().getLocale(), new Locale(language, country, variant));
				return own;
			}

			public void dispose() {
			}
		});
		assertSame(own, manager.getFunctionValue(ElementValueFactory.COUNTRIES));
	}

	@Test
	public void aModelClassThatCannotBeMadeGivesNoModel() {
		// For ReportSettings getTaxModel gives null, while a constructor that throws makes
		// getTaxModel throw IllegalStateException.
		manager.setTaxModelClass(ReportSettings.class);
		try {
			assertNull(manager.getTaxModel());
			manager.setTaxModelClass(FailingModel.class);
			try {
				manager.getTaxModel();
				fail();
			} catch (IllegalStateException expected) {
			}
		} finally {
			// Runs even when an assertion fails, because the manager and its model class are
			// shared with the other tests.
			manager.setTaxModelClass(TaxModel.class);
		}
		// after a failed making the next model is made
		assertNotNull(manager.getTaxModel());
	}

	/**
	 * A model whose making fails.
	 */
	public static class FailingModel extends TaxModel {
		/**
		 * Throws on every construction, so the manager never gets an instance of this class.
		 */
		public FailingModel() {
			throw new IllegalStateException("kein Modell");
		}
	}
}
