package ch.talterio.jastine.view.form.field;

import ch.talterio.jfw.gui.DirtyAware;
import ch.talterio.jfw.gui.JfwCheckBox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Kontrollkästchen für Ja/Nein-Zellen. Nur ein Klick oder die Leertaste machen es geändert, nicht
 * das Setzen des Werts.
 */
public class CheckEditor extends JfwCheckBox implements FieldEditor, DirtyAware {
	private boolean dirty = false;

	public CheckEditor() {
		setHorizontalAlignment(CENTER);
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dirty = true;
			}
		});
	}

	/**
	 * 1 for yes and 0 for no, as the cell values of yes/no cells are read.
	 */
	public Object getValue() {
		return new Double(isSelected() ? 1 : 0);
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}
}
