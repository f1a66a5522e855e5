package ch.talterio.jastine.model;

import java.awt.event.ActionEvent;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.Action;

import ch.talterio.jastine.event.FieldClearEvent;
import ch.talterio.jastine.event.FieldEvent;
import ch.talterio.jastine.event.MethodCallEvent;
import ch.talterio.jastine.view.ValidationMessage;
import ch.talterio.jfw.event.EventDispatcher;
import ch.talterio.jfw.tools.Tools;
import ch.talterio.jfw.type.date.DateValue;
import ch.talterio.jfw.util.date.CalendarDate;

/**
 * Zelle des Steuermodells: ein typisierter Wert mit Flags, Prüfung und Druckbindung.
 * <p>
 * Die Setter melden jede Änderung als FieldEvent, FieldClearEvent oder MethodCallEvent an den
 * EventDispatcher; die Beobachter (Eingabefelder, berechnete Zellen) werden benachrichtigt,
 * ausser bei stillen Änderungen.
 */
public abstract class CellContent extends FormElementNode {

	private final FieldDefinition definition;
	private Object value = null;
	private boolean changed = false;
	private ValidationMessage error = null;
	private int printPage = 0;

	protected CellContent(ReportSettings report, FormElementNode parent, FieldDefinition definition) {
		super(report, parent, definition.getKey());
		this.definition = definition;
	}

	FieldDefinition getDefinition() {
		return definition;
	}

	/**
	 * 1 date, 2 text, 3 number, 4 yes/no.
	 */
	public abstract int getDatatype();

	/**
	 * Turns an editor, script or program value into the value kind of the cell.
	 *
	 * @throws IllegalArgumentException if the input is no such value
	 */
	protected abstract Object convert(Object input);

	/**
	 * The message for a value outside the limits of the definition, or null.
	 */
	protected ValidationMessage checkLimits(Object checked) {
		return null;
	}

	protected String format(Object shown) {
		return shown.toString();
	}

	/** The value as it is written into a saved model. */
	String toStored(Object stored) {
		return stored.toString();
	}

	Object fromStored(String text) {
		return toValue(text);
	}

	private Object toValue(Object input) {
		if (input == null || (input instanceof String && ((String) input).trim().length() == 0)) {
			return null;
		}
		return convert(input);
	}

	// flags and state ________________________________________________________________________

	/**
	 * Flag 1 visible, 2 editable. A cell that is not in manual mode is never editable.
	 */
	public boolean hasFlag(int flag) {
		int flags = definition.getFlags();
		if (!isManual()) {
			flags &= ~2;
		}
		return Tools.hasFlag(flags, flag);
	}

	public String getFunctionName() {
		return definition.getFunctionName();
	}

	/**
	 * -1 means unlimited.
	 */
	public int getMaxTextLength() {
		return definition.getMaxLength();
	}

	public boolean isMandatory() {
		return definition.isMandatory();
	}

	/**
	 * True for cells the user fills in; calculated cells are manual only when switched so.
	 */
	public boolean isManual() {
		return true;
	}

	public boolean isAutoManual() {
		return false;
	}

	/**
	 * Typing into an automatic cell that may be switched makes it manual.
	 */
	public boolean acceptsKeys() {
		return isAutoManual() && !isManual();
	}

	public void toggleAutoManual() {
	}

	/**
	 * Cells that cannot be edited take no value from their editor.
	 */
	public boolean isSkipValidation() {
		return !hasFlag(2);
	}

	public boolean isBlank() {
		return value == null;
	}

	/**
	 * Changed since the model was last saved or loaded.
	 */
	public boolean isChanged() {
		return changed;
	}

	public boolean hasDirtyDescendant() {
		return changed;
	}

	void markSaved() {
		changed = false;
	}

	public boolean hasComment() {
		return definition.getComment() != null;
	}

	public boolean hasListData() {
		return getFunctionName() != null;
	}

	/**
	 * A proposed value (for example from the previous period) that the cell's action takes over.
	 */
	public boolean hasPreviousValue() {
		return definition.getProposal() != null;
	}

	// values _________________________________________________________________________________

	public Object getObjectValue() {
		return value;
	}

	public String getText() {
		return value == null ? null : format(value);
	}

	public String getValue() {
		return getText();
	}

	/**
	 * The value as a number: yes is 1, no 0; texts and dates give 0.
	 */
	public double getNumber() {
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue() ? 1.0 : 0.0;
		}
		return 0.0;
	}

	public double getAmount() {
		return getNumber();
	}

	public DateValue getCalendar() {
		return value instanceof Date ? new DateValue((Date) value) : null;
	}

	public CalendarDate getDateValue() {
		return value instanceof Date ? new CalendarDate((Date) value) : null;
	}

	public void setValue(Object newValue) {
		setValue(newValue, true);
	}

	/**
	 * A regular change, refused when the cell is not editable. Without notify it is silent: the
	 * observers do not hear of it.
	 */
	public void setValue(Object newValue, boolean notify) {
		change(newValue, !notify, true);
	}

	/**
	 * Sets the value even where the cell is not editable.
	 */
	public void forceValue(Object newValue) {
		change(newValue, false, false);
	}

	public void forceValueSilently(Object newValue) {
		change(newValue, true, false);
	}

	private void change(Object input, boolean silent, boolean regular) {
		if (regular && !hasFlag(2)) {
			return;
		}
		modify(toValue(input), !silent);
		Object eventValue = value instanceof Date ? new SimpleDateFormat("dd.MM.yyyy").format(value) : value;
		EventDispatcher.getInstance().dispatch(new FieldEvent(getId(), eventValue, silent, regular));
	}

	public void resetValue() {
		modify(null, true);
		EventDispatcher.getInstance().dispatch(new FieldClearEvent(getId()));
	}

	/**
	 * Takes over the proposed value, if the definition has one.
	 */
	public void performMethodCall() {
		EventDispatcher.getInstance().dispatch(new MethodCallEvent(getId()));
		if (definition.getProposal() != null) {
			modify(toValue(definition.getProposal()), true);
		}
	}

	/**
	 * The actions of the cell's context menu, or null.
	 */
	public Action[] getActions() {
		if (definition.getAction() == null) {
			return null;
		}
		return new Action[] { new AbstractAction(definition.getAction()) {
			public void actionPerformed(ActionEvent e) {
				performMethodCall();
			}
		} };
	}

	private void modify(Object newValue, boolean notify) {
		assign(newValue, notify);
		changed = true;
		if (getProject() != null) {
			getProject().setDirty(true);
		}
	}

	/**
	 * Stores the value and checks it, without an event.
	 */
	void assign(Object newValue, boolean notify) {
		value = newValue;
		error = check();
		if (notify) {
			notifyChanged();
		} else {
			setChanged();
		}
	}

	// validation _____________________________________________________________________________

	/**
	 * Applies an editor's value. False when it is no value of the cell's kind; the value then
	 * stays. An accepted value may still break a rule (length, limits), which
	 * getValidationError reports.
	 */
	public boolean validate(Object input) {
		Object newValue;
		try {
			newValue = toValue(input);
		} catch (IllegalArgumentException e) {
			// the observers are not told: an open editor keeps the input that was refused
			error = new ValidationMessage("_ValidationFormat", new Object[] { String.valueOf(input) });
			return false;
		}
		setValue(newValue);
		return true;
	}

	private ValidationMessage check() {
		return value == null ? null : checkLimits(value);
	}

	public boolean isValid() {
		return error == null;
	}

	/**
	 * The key of the broken rule, or null.
	 */
	public Object getValidationError() {
		return error == null ? null : error.getKey();
	}

	public ValidationMessage getValidationMessage() {
		return error;
	}

	// bindings _______________________________________________________________________________

	/**
	 * A column cell bound to this row cell hears of its changes.
	 */
	public void bind(CellContent column) {
		addObserver(column);
	}

	public void unbind(CellContent column) {
		deleteObserver(column);
	}

	/**
	 * Binds the cell to the page being printed; copy is the page number on the form.
	 */
	public void bind(boolean summary, Document2 node, int firstRow, int page, int copy, Object ref) {
		printPage = copy;
	}

	public void unbind() {
		printPage = 0;
	}

	int getPrintPage() {
		return printPage;
	}

	public void reset() {
		unbind();
	}
}
