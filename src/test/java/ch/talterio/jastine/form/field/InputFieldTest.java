/*
 * Tests the input fields of the sample model's pages as the manager builds them. openTheManager
 * sets the Swiss German locale, an Application and a container that keeps only the last page
 * added, so each call to show replaces the static page, and the field lookups search that page.
 * Most tests fill an editor, call commitInput to carry the text into the field's CellContent and
 * check the cell, then set the cell and check that the editor follows. Other tests cover printing,
 * refused input with its validation keys, calculated sums, the auto/manual switch, vetoes on field
 * properties and the focus order.
 */
package ch.talterio.jastine.form.field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ch.talterio.jastine.FormContainer;
import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.model.CellContent;
import ch.talterio.jastine.view.AbstractFormPage;
import ch.talterio.jastine.view.FormPage;
import ch.talterio.jfw.Application;
import ch.talterio.jfw.Localization;
import ch.talterio.jfw.Settings;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The fields of the sample model's pages, as the manager opens them: each kind of editor takes
 * its input into its cell and shows the cell's value; the rules of validation, calculation,
 * auto/manual, vetoes and the tab order.
 */
public class InputFieldTest {

	/**
	 * Swiss German; expected numbers are built from this locale's grouping separator rather than
	 * from a fixed character.
	 */
	private static final Locale SWISS = new Locale("de", "CH");
	private static FormPage page;

	@BeforeClass
	public static void openTheManager() {
		// Set before any page is built, so the date and number formats of the fields follow this
		// locale.
		Localization.getInstance().setLocale(SWISS);
		new Application(new JFrame());
		TaxManager.getInstance().setFormContainer(new FormContainer() {
			public void prepareChange() {
			}

			public void addPage(FormPage newPage) {
				// Keeps only the newest page, and removePage does nothing, because the tests only
				// look at the current page.
				page = newPage;
			}

			public void removePage(FormPage oldPage) {
			}
		});
	}

	/**
	 * Builds the page on the event dispatch thread and waits, so page is set when show returns.
	 */
	private static void show(final String record, final int pageIndex) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				TaxManager.getInstance().showPage(record, pageIndex);
			}
		});
	}

	/** The first field of the page bound to the cell with the key. */
	private static InputField field(String key) {
		// Walks the page's own components in order and returns the first whose cell key matches;
		// the cast expects every component to be an InputField.
		for (Iterator i = page.ownComponents(); i.hasNext();) {
			InputField field = (InputField) i.next();
			if (field.getContent().getKey().equals(key)) {
				return field;
			}
		}
		// A key that no field of the page has ends the test with the key as the message.
		throw new IllegalArgumentException(key);
	}

	private static JTextField text(String key) {
		// Works only for fields whose editor is a plain JTextField; date pickers and buttons need
		// casts of their own.
		return (JTextField) field(key).getInnerComponent();
	}

	private static Date date(int year, int month, int day) {
		// clear() removes the time of day, so the Date is midnight and can equal the date in the
		// cell; months are zero-based, as in the Calendar constants.
		Calendar date = Calendar.getInstance();
		date.clear();
		date.set(year, month, day);
		return date.getTime();
	}

	@Test
	public void aTextFieldTakesTheTextUpToTheCellsLengthAndShowsTheCell() throws Exception {
		show("M", 1);
		InputField name = field("name");
		text("name").setText("Muster");
		// commitInput returns whether the cell accepted the editor's text.
		assertTrue(name.commitInput());
		assertEquals("Muster", name.getContent().getObjectValue());
		name.getContent().setValue("Meier");
		assertEquals("Meier", text("name").getText());
		// 44 characters are typed, and the editor keeps the first 40, which is the length of the
		// name cell.
		text("name").setText("12345678901234567890123456789012345678901234");
		assertEquals(40, text("name").getText().length());
	}

	@Test
	public void aNumberFieldTakesTwelveDigitsAndShowsTheLocalesFormat() throws Exception {
		show("M", 2);
		// Thirteen digits are typed and the twelve-digit limit drops the last one.
		text("salary").setText("1000000000000");
		assertEquals("100000000000", text("salary").getText());
		text("salary").setText("80000.5");
		assertTrue(field("salary").commitInput());
		assertEquals(new Double(80000.5), field("salary").getContent().getObjectValue());
		// The expected text is 80000.5 with the locale's grouping separator between 80 and 000.
		assertEquals("80" + new DecimalFormatSymbols(SWISS).getGroupingSeparator() + "000.5", text("salary").getText());
	}

	@Test
	public void aZeroIsLeftOutOfOnePrintAndALaterNumberIsPrintedRightAligned() throws Exception {
		show("M", 2);
		InputField salary = field("salary");
		// A zero inks no column at all, so a zero is left out of the print.
		salary.getContent().setValue("0");
		assertEquals(0, printedColumns(salary).size());
		salary.getContent().setValue("850");
		// The number is aligned to the right: its first inked column lies right of the field's
		// centre converted to print points.
		List columns = printedColumns(salary);
		// print points are form units / 1.3
		assertTrue(((Integer) columns.get(0)).intValue() > salary.getFieldRect().getCenterX() / 1.3);
	}

	/** The pixel columns that the field's print inks. */
	private static List printedColumns(InputField field) {
		// Fills the whole image before printing, so that any dark pixel comes from the field's
		// print.
		BufferedImage image = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.setColor(Color.BLACK);
		field.printComponent(g, new PageFormat(), 0);
		g.dispose();
		List columns = new ArrayList();
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				// Only the blue channel is read, and a value below 128 counts as ink; the break
				// stops at the first hit, so each inked x is added once, from left to right.
				if ((image.getRGB(x, y) & 0xff) < 128) {
					columns.add(new Integer(x));
					break;
				}
			}
		}
		return columns;
	}

	@Test
	public void aDateIsTypedOrPickedAndTheCellsDateIsShown() throws Exception {
		show("M", 1);
		InputField birth = field("birthDate");
		DatePickerField picker = (DatePickerField) birth.getInnerComponent();
		// Typed as day.month.year, so the cell holds 1 February 1970.
		picker.getTextComponent().setText("1.2.1970");
		assertTrue(birth.commitInput());
		assertEquals(date(1970, Calendar.FEBRUARY, 1), birth.getContent().getObjectValue());
		// A date set on the picker reaches the cell on commit in the same way as a typed one.
		picker.setDate(date(1980, Calendar.MAY, 3));
		assertTrue(birth.commitInput());
		assertEquals(date(1980, Calendar.MAY, 3), birth.getContent().getObjectValue());
		// The cell's string form is year-month-day with a zero-based month, so month 0 is January
		// and the picker shows 15 January 1990.
		birth.getContent().setValue("1990-0-15");
		assertEquals(date(1990, Calendar.JANUARY, 15), picker.getTextComponent().getValue());
	}

	@Test
	public void yesNoFieldsHoldBooleansAndARadioGroupKeepsOneCellOn() throws Exception {
		show("M", 1);
		AbstractButton married = (AbstractButton) field("married").getInnerComponent();
		// doClick changes the check box as a user's click would.
		married.doClick();
		assertTrue(field("married").commitInput());
		assertEquals(Boolean.TRUE, field("married").getContent().getObjectValue());
		field("married").getContent().setValue(Boolean.FALSE);
		assertFalse(married.isSelected());

		((AbstractButton) field("catholic").getInnerComponent()).doClick();
		((AbstractButton) field("reformed").getInnerComponent()).doClick();
		// Clicking reformed after catholic sets catholic's cell back to FALSE, so the radio group
		// leaves only one of its cells on.
		assertEquals(Boolean.TRUE, field("reformed").getContent().getObjectValue());
		assertEquals(Boolean.FALSE, field("catholic").getContent().getObjectValue());
	}

	@Test
	public void aChoiceListIsFilledByItsFunctionAndHoldsTheKey() throws Exception {
		show("M", 1);
		InputField nationality = field("nationality");
		ComboField combo = (ComboField) nationality.getInnerComponent();
		// The item is picked by its shown text DE, and the cell stores the item's key.
		combo.selectText("DE");
		assertTrue(nationality.commitInput());
		assertEquals("DE", nationality.getContent().getObjectValue());
		nationality.getContent().setValue("CH");
		// Setting the key CH selects the item whose text the country function gives for that key.
		assertEquals("Schweiz", combo.getSelectedText());
	}

	@Test
	public void refusedInputStaysInTheEditorAndBrokenRulesKeepTheFocus() throws Exception {
		show("M", 1);
		InputField birth = field("birthDate");
		JTextField editor = ((DatePickerField) birth.getInnerComponent()).getTextComponent();
		// Text that is no date is refused: the text stays in the editor and the cell's validation
		// message has the key _ValidationFormat.
		editor.setText("xyz");
		assertFalse(birth.commitInput());
		assertEquals("xyz", editor.getText());
		assertEquals("_ValidationFormat", birth.getContent().getValidationMessage().getKey());

		// A well-formed date past the allowed maximum gives _ValidationMaximum instead.
		editor.setText("1.1.2030");
		assertFalse(birth.commitInput());
		assertEquals("_ValidationMaximum", birth.getContent().getValidationMessage().getKey());
	}

	@Test
	public void aCalculatedFieldShowsTheNewSumWhenAFieldItReadsChanges() throws Exception {
		show("M", 2);
		// Each input is committed on its own; income, which reads salary and sideIncome, shows
		// 1000 + 500 = 1500 with the grouping separator.
		text("salary").setText("1000");
		field("salary").commitInput();
		text("sideIncome").setText("500");
		field("sideIncome").commitInput();
		assertEquals("1" + new DecimalFormatSymbols(SWISS).getGroupingSeparator() + "500", text("income").getText());
	}

	@Test
	public void typingIntoAnAutomaticFieldMakesItManualWhenTheOptionIsOn() throws Exception {
		show("M", 2);
		CellContent income = field("income").getContent();
		// Income is calculated, so its editor starts read-only.
		assertFalse(text("income").isEditable());
		// The switch from automatic to manual on a key press depends on this setting.
		Settings.getInstance().put("JstOpt.AutoManMode", "true");
		// A pressed digit key on the automatic field makes it manual and its editor editable.
		InputField.handleAutoManKey(new KeyEvent(text("income"), KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_7, '7'), income);
		assertTrue(text("income").isEditable());
		text("income").setText("999");
		assertTrue(field("income").commitInput());
		// A new salary no longer overwrites the manual income, which keeps 999.
		text("salary").setText("5");
		field("salary").commitInput();
		assertEquals(new Double(999), income.getObjectValue());
		// Switching back to automatic makes the editor read-only again.
		income.toggleAutoManual();
		assertFalse(text("income").isEditable());
	}

	@Test
	public void theVetoListenerHearsTheFieldsPropertiesAndItsVetoHolds() throws Exception {
		final List names = new ArrayList();
		VetoableChangeListener listener = new VetoableChangeListener() {
			public void vetoableChange(PropertyChangeEvent e) throws PropertyVetoException {
				names.add(e.getPropertyName());
				// Records every property name it is asked about, but vetoes only a change of
				// EDITABLE to TRUE.
				if (TaxManager.EDITABLE.equals(e.getPropertyName()) && Boolean.TRUE.equals(e.getNewValue())) {
					throw new PropertyVetoException("read only", e);
				}
			}
		};
		TaxManager.getInstance().addVetoListener(listener);
		// Only the page built while the listener is registered meets the veto; removing the
		// listener in finally keeps later pages free of it.
		try {
			show("M", 1);
		} finally {
			TaxManager.getInstance().removeVetoListener(listener);
		}
		assertTrue(names.toString(), names.containsAll(java.util.Arrays.asList(new String[] { TaxManager.EDITABLE,
				TaxManager.VISIBLE, TaxManager.FOCUSABLE, TaxManager.COLOR, TaxManager.TABLE_DIALOG })));
		// firstName stays read-only because the veto held.
		assertFalse(text("firstName").isEditable());
	}

	@Test
	public void tabFinishesTheGroupOfAFieldBeforeEnteringTheNext() throws Exception {
		show("M", 1);
		// A page of the same form instance built by hand with only three text fields, so that the
		// focus traversal policy can be checked on its own.
		final AbstractFormPage mixed = new AbstractFormPage(page.getFormInstance(), new Integer(1)) {
		};
		String[] keys = { "name", "street", "firstName" };
		InputField[] fields = new InputField[keys.length];
		for (int i = 0; i < keys.length; i++) {
			// Each new field takes the rect and the cell of the field with that key on the shown
			// page.
			fields[i] = new InputField(field(keys[i]).getFieldRect());
			fields[i].setEditor(new TextField());
			fields[i].setCellContent(field(keys[i]).getContent());
			mixed.add(fields[i]);
			// Called after the editor, the cell and the parent page are set.
			fields[i].initEditor();
		}
		JFrame frame = new JFrame();
		frame.getContentPane().add(mixed);
		// pack makes the components displayable, so the traversal policy can accept them.
		frame.pack();
		// After name comes firstName and not street: tab finishes name's group before going on to
		// the next field.
		assertSame(fields[2].getInnerComponent(),
				mixed.getFocusTraversalPolicy().getComponentAfter(mixed, fields[0].getInnerComponent()));
		frame.dispose();

		// a location's element is the field that the page opens at
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Location M:1:zip opens page 1 of form M with zip as its element, and zip's
				// editor becomes the page's default focus component.
				TaxManager.getInstance().jumpToLocation("M:1:zip");
			}
		});
		frame = new JFrame();
		frame.getContentPane().add(page.asComponent());
		frame.pack();
		Container shown = (Container) page.asComponent();
		assertSame(text("zip"), shown.getFocusTraversalPolicy().getDefaultComponent(shown));
		frame.dispose();
	}
}
