/*
 * Checks CellContent cells of a TaxModel that is given a de_CH locale and initialised before each
 * test. It covers how entered text becomes each cell's kind of value, which events each setter
 * sends, how validation treats text and rules, and how cells that read others are recalculated.
 * The test registers itself with the shared EventDispatcher in setUp and records every event in
 * order, so tests read events by position. tearDown removes the listener so the singleton
 * dispatcher holds no earlier test instance.
 */
package ch.talterio.jastine.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import ch.talterio.jastine.event.FieldClearEvent;
import ch.talterio.jastine.event.FieldEvent;
import ch.talterio.jfw.event.Event;
import ch.talterio.jfw.event.EventDispatcher;
import ch.talterio.jfw.event.EventListener;

/**
 * Cells of the shipped model as TaxManager creates it: value kinds, events, validation and
 * recalculation.
 */
public class CellContentTest implements EventListener {

	private TaxModel model;
	/**
	 * Events received since setUp, in the order they were dispatched; tests pick them by index.
	 */
	private final List events = new ArrayList();

	@Before
	public void setUp() {
		model = new TaxModel();
		// The locale is set before init, and the number and date texts below are written in this
		// locale's formats.
		model.getDataElements().setLocale(new Locale("de", "CH"));
		model.getDataElements().init();
		// Listening to Event.class is enough to receive the FieldEvents and FieldClearEvents the
		// tests cast to.
		EventDispatcher.getInstance().addListener(Event.class, this);
	}

	@After
	public void tearDown() {
		EventDispatcher.getInstance().removeListener(this);
	}

	public void eventReceived(Event event) {
		events.add(event);
	}

	/**
	 * The cast assumes the path, pipe-separated parts of the model, names a cell.
	 */
	private CellContent cell(String path) {
		return (CellContent) model.getElement(path);
	}

	@Test
	public void valuesAreConvertedToTheKindOfTheCell() {
		CellContent salary = cell("M|1|salary");
		// The apostrophe is read as a grouping mark, giving 1234.5, and the comma on the next set
		// is read as a decimal mark, giving 12.5.
		salary.setValue("1'234.50");
		assertEquals(new Double(1234.5), salary.getObjectValue());
		salary.setValue("12,5");
		assertEquals(12.5, salary.getNumber(), 0);
		// what the model's format shows reads back as the same number, in any locale
		model.getDataElements().setLocale(Locale.US);
		salary.setValue(new Double(1500));
		salary.setValue(salary.getText());
		assertEquals(1500, salary.getNumber(), 0);
		// Restores de_CH so the date texts below are parsed and formatted in its form.
		model.getDataElements().setLocale(new Locale("de", "CH"));

		CellContent married = cell("M|1|person|married");
		married.setValue("true");
		assertEquals(Boolean.TRUE, married.getObjectValue());
		// A boolean cell also yields a number: true reads as 1.0.
		assertEquals(1.0, married.getNumber(), 0);

		CellContent birth = cell("M|1|person|birthDate");
		// The month part is zero-based here, as the check against Calendar.JANUARY shows; the
		// day-first text next must give the same Date.
		birth.setValue("1980-0-15");
		Calendar date = Calendar.getInstance();
		date.setTime((Date) birth.getObjectValue());
		assertEquals(Calendar.JANUARY, date.get(Calendar.MONTH));
		birth.setValue("15.01.1980");
		assertEquals(date.getTime(), birth.getObjectValue());
		assertEquals("15.01.1980", birth.getText());
		// getDateValue agrees with getObjectValue to the millisecond.
		assertEquals(date.getTimeInMillis(), birth.getDateValue().getTime());

		cell("M|1|person|name").setValue("");
		assertTrue(cell("M|1|person|name").isBlank());
	}

	@Test
	public void settersAnnounceTheirKindOfChange() {
		CellContent name = cell("M|1|person|name");
		name.setValue("a", true);
		name.setValue("b", false);
		name.forceValue("c");
		name.forceValueSilently("d");
		name.resetValue();
		// Expected isSilent and isRegularChange for the first four calls in order. Tracing them:
		// setValue(a, true) is loud and regular, setValue(b, false) is silent but still regular,
		// forceValue is loud and not regular, and forceValueSilently is silent and not regular.
		boolean[][] flags = { { false, true }, { true, true }, { false, false }, { true, false } };
		for (int i = 0; i < flags.length; i++) {
			FieldEvent event = (FieldEvent) events.get(i);
			assertEquals("M|1|person|name", event.getTaxModelPath());
			assertEquals(flags[i][0], event.isSilent());
			assertEquals(flags[i][1], event.isRegularChange());
		}
		// resetValue sends a FieldClearEvent as the fifth event and leaves the cell blank.
		assertEquals("M|1|person|name", ((FieldClearEvent) events.get(4)).getTaxModelPath());
		assertTrue(name.isBlank());
	}

	@Test
	public void aDateIsAnnouncedAsTheRecorderReadsIt() {
		cell("M|1|person|birthDate").setValue("1980-0-15");
		// The event carries the date in the model's day-first format, not the text as entered.
		assertEquals("15.01.1980", ((FieldEvent) events.get(0)).getValue());
	}

	@Test
	public void aSilentChangeIsNotHeardByObservers() {
		CellContent salary = cell("M|1|salary");
		// The false argument makes the change silent, so income, which follows salary, stays 0
		// until the loud set below.
		salary.setValue("1000", false);
		assertEquals(new Double(0), cell("M|1|income").getObjectValue());
		salary.setValue("1000");
		assertEquals(new Double(1000), cell("M|1|income").getObjectValue());
	}

	@Test
	public void aCellThatCannotBeEditedRefusesRegularChangesButTakesForcedOnes() {
		CellContent wealth = cell("M|1|wealth");
		// wealth cannot be edited, so a regular set changes nothing and sends no event, while
		// forceValue writes it anyway.
		wealth.setValue("5");
		assertEquals(new Double(0), wealth.getObjectValue());
		assertTrue(events.isEmpty());
		wealth.forceValue("5");
		assertEquals(new Double(5), wealth.getObjectValue());
	}

	@Test
	public void validationRejectsWhatIsNoValueAndReportsBrokenRules() {
		CellContent salary = cell("M|1|salary");
		salary.setValue("100");
		// Text that is no number makes validate return false, keeps the old value 100 and leaves a
		// message keyed _ValidationFormat.
		assertFalse(salary.validate("zwölf"));
		assertEquals(new Double(100), salary.getObjectValue());
		assertEquals("_ValidationFormat", salary.getValidationMessage().getKey());

		// A number that breaks a rule is still taken and validate returns true, but the cell is
		// marked invalid with _ValidationMinimum until a valid value follows.
		assertTrue(salary.validate("-5"));
		assertEquals(new Double(-5), salary.getObjectValue());
		assertEquals("_ValidationMinimum", salary.getValidationError());
		assertFalse(salary.isValid());
		assertTrue(salary.validate("5"));
		assertTrue(salary.isValid());

		CellContent name = cell("M|1|person|name");
		name.validate("Muster");
		name.validate("");
		assertTrue(name.isValid());
		// 41 characters are stored, and the cell reports _ValidationLength.
		assertTrue(name.validate("12345678901234567890123456789012345678901"));
		assertEquals("_ValidationLength", name.getValidationError());
	}

	@Test
	public void calculatedCellsFollowWhatTheyRead() {
		cell("M|1|salary").setValue("80000");
		cell("M|1|sideIncome").setValue("5000");
		// Salary plus side income is 85000; the expected 83000 depends on what deductions computes
		// when its method is called.
		cell("M|1|deductions").performMethodCall();
		CellContent income = cell("M|1|income");
		assertEquals(new Double(83000), income.getObjectValue());

		RowTableModel assets = (RowTableModel) model.getDataTable("assets");
		((CellContent) assets.getCellByColumn(0, "value")).setValue("100");
		((CellContent) assets.getCellByColumn(2, "value")).setValue("20");
		assertEquals(new Double(120), cell("M|1|wealth").getObjectValue());
		// Removing row 0 drops its 100 from the sum: 120 becomes 20.
		assets.removeRow(0);
		assertEquals(new Double(20), cell("M|1|wealth").getObjectValue());
		// The row added here sits at index 3 and is bound into the sum, so 20 plus 7 gives 27.
		assets.addRow();
		((CellContent) assets.getCellByColumn(3, "value")).setValue("7");
		assertEquals(new Double(27), cell("M|1|wealth").getObjectValue());
	}

	@Test
	public void changesWhileTheModelDoesNotNotifyAreCalculatedByTheNextRecalculation() {
		// While the model does not notify, income keeps 0; recalculate after notifying is switched
		// back on brings it to 500.
		model.setNotifying(false);
		cell("M|1|salary").setValue("500");
		assertEquals(new Double(0), cell("M|1|income").getObjectValue());
		model.setNotifying(true);
		model.recalculate();
		assertEquals(new Double(500), cell("M|1|income").getObjectValue());
	}

	@Test
	public void aManualCellKeepsItsValueUntilItIsSwitchedBack() {
		CellContent income = cell("M|1|income");
		assertTrue(income.acceptsKeys());
		assertFalse(income.hasFlag(2));
		// toggleAutoManual sets flag 2, and while it is set income keeps 999 whatever salary does.
		income.toggleAutoManual();
		assertTrue(income.hasFlag(2));
		income.setValue("999");
		cell("M|1|salary").setValue("100");
		assertEquals(new Double(999), income.getObjectValue());
		// Switching back recalculates at once from the current salary of 100.
		income.toggleAutoManual();
		assertEquals(new Double(100), income.getObjectValue());
	}
}
