/*
 * Writes a filled TaxModel into memory and reads the bytes into a new model, checking that values,
 * manual mode, row count and derived cells come back, and that the loaded model counts as
 * unchanged until its next edit. Then four damaged inputs must each make read throw IOException
 * while earlier values, and the values derived from them, stay as they were. Every model is built
 * as in setUp: de_CH locale first, then init.
 */
package ch.talterio.jastine.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;

/**
 * Saving and loading the user's values of the shipped model.
 */
public class EncryptableTaxModelTest {

	private TaxModel model;

	@Before
	public void setUp() {
		model = newModel();
	}

	/**
	 * A new model on each call, so the copy shares no cells with the model it is read from.
	 */
	private static TaxModel newModel() {
		TaxModel created = new TaxModel();
		created.getDataElements().setLocale(new Locale("de", "CH"));
		created.getDataElements().init();
		return created;
	}

	private static CellContent cell(ReportSettings settings, String path) {
		return (CellContent) settings.getElement(path);
	}

	/**
	 * The bytes from write are the only link between the written model and the copy.
	 */
	private static byte[] written(EncryptableTaxModel settings) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		settings.write(out);
		return out.toByteArray();
	}

	@Test
	public void valuesSurviveWritingAndReading() throws IOException {
		cell(model, "M|1|person|name").setValue("Muster");
		cell(model, "M|1|person|birthDate").setValue("15.01.1980");
		cell(model, "M|1|person|married").setValue(Boolean.TRUE);
		cell(model, "M|1|salary").setValue("80000");
		cell(model, "M|1|income").toggleAutoManual();
		cell(model, "M|1|income").setValue("70000");
		RowTableModel assets = (RowTableModel) model.getDataTable("assets");
		// After appendRows(5) the table has 5 rows, as the copy's count checks; the copy's wealth
		// of 300 comes from the value in the last of them.
		assets.appendRows(5);
		((CellContent) assets.getCellByColumn(4, "value")).setValue("300");

		TaxModel copy = newModel();
		copy.read(new ByteArrayInputStream(written(model)));

		assertEquals("Muster", cell(copy, "M|1|person|name").getObjectValue());
		assertEquals(cell(model, "M|1|person|birthDate").getObjectValue(), cell(copy, "M|1|person|birthDate").getObjectValue());
		assertEquals(Boolean.TRUE, cell(copy, "M|1|person|married").getObjectValue());
		assertTrue(cell(copy, "M|1|income").isManual());
		assertEquals(new Double(70000), cell(copy, "M|1|income").getObjectValue());
		assertEquals(5, ((RowTableModel) copy.getDataTable("assets")).getRowCount());
		assertEquals(new Double(300), cell(copy, "M|1|wealth").getObjectValue());
		// Reading leaves the copy unchanged; the next set marks it changed.
		assertFalse(copy.hasChanged());
		cell(copy, "M|1|salary").setValue("1");
		assertTrue(copy.hasChanged());
	}

	@Test
	public void damagedDataLeavesTheModelAsItWas() throws IOException {
		cell(model, "M|1|salary").setValue("80000");
		// The inputs: a salary that is no number, a document whose parent M|9 was never declared,
		// XML cut off inside a tag, and a root element other than values.
		String[] damaged = { "<values><value path='M|1|salary'>zwölf</value></values>",
				"<values><document record='M' number='1'/><document record='A' number='1' parent='M|9'/></values>",
				"<values><value", "<other/>" };
		for (int i = 0; i < damaged.length; i++) {
			try {
				model.read(new ByteArrayInputStream(damaged[i].getBytes("UTF-8")));
				fail(damaged[i]);
			} catch (IOException expected) {
			}
			assertEquals(new Double(80000), cell(model, "M|1|salary").getObjectValue());
			// income follows salary, so its unchanged 80000 shows a failed read leaves derived
			// cells alone too.
			assertEquals(new Double(80000), cell(model, "M|1|income").getObjectValue());
		}
	}
}
