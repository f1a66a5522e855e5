/*
 * Combines a TextFieldEditor showing the cell's text with a "..." button that runs the given
 * Action. Focus, value and dirty state all go to the text field. The panel observes the cell so
 * that the text follows each change of the cell until destruct unregisters it.
 */
package ch.talterio.jastine.view.form.field;

import ch.talterio.jastine.model.CellContent;
import ch.talterio.jfw.Destructible;
import ch.talterio.jfw.gui.DirtyAware;
import ch.talterio.jfw.ui.CompoundField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.text.Format;
import java.util.Observable;
import java.util.Observer;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Textfeld mit einem Knopf, der die Aktion der Zelle ausführt, etwa die Übernahme eines
 * vorgeschlagenen Werts. Das Textfeld zeigt den Wert der Zelle und folgt ihm, solange der Editor
 * besteht.
 */
public class ButtonFieldEditor extends JPanel implements FieldEditor, DirtyAware, CompoundField, Observer, Destructible {
	private final CellContent cell;
	private final TextFieldEditor textField;

	public ButtonFieldEditor(CellContent cell, Format format, Action action) {
		super(new BorderLayout());
		this.cell = cell;
		textField = new TextFieldEditor(cell, format);
		textField.setDisplayText(cell.getText());
		JButton button = new JButton("...");
		button.addActionListener(action);
		// The button only shows "...", so the action's name serves as its tooltip.
		button.setToolTipText((String) action.getValue(Action.NAME));
		button.setMargin(new Insets(0, 2, 0, 2));
		// Clicking the button then leaves the focus in the text field.
		button.setFocusable(false);
		add(textField, BorderLayout.CENTER);
		add(button, BorderLayout.EAST);
		// The cell keeps this editor as an observer until destruct is called.
		cell.addObserver(this);
	}

	public TextFieldEditor getTextField() {
		return textField;
	}

	public Component getEditor() {
		return textField;
	}

	/**
	 * The focus goes to the text field.
	 */
	public void requestFocus() {
		textField.requestFocus();
	}

	public boolean requestFocusInWindow() {
		return textField.requestFocusInWindow();
	}

	public Object getValue() {
		return textField.getValue();
	}

	public boolean isDirty() {
		return textField.isDirty();
	}

	public void setDirty(boolean dirty) {
		textField.setDirty(dirty);
	}

	/**
	 * The observable and argument are ignored; any notification rereads the cell's text.
	 */
	public void update(Observable o, Object arg) {
		textField.setDisplayText(cell.getText());
	}

	public void destruct() {
		cell.deleteObserver(this);
	}
}
