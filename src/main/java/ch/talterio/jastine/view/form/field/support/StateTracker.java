package ch.talterio.jastine.view.form.field.support;

import ch.talterio.jastine.model.CellContent;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;

/**
 * Works out the decoration colour of a field from the state of its cell, the
 * focus of its focus group and the mouse over its editor.
 */
public class StateTracker {

	private static final Color INVALID = new Color(204, 0, 0);

	private static final Color FOCUSED = new Color(0, 84, 166);

	private static final Color HOVERED = new Color(90, 140, 200);

	private static final Color NORMAL = new Color(128, 128, 128);

	private FocusGroup focusGroup = null;

	private CellContent cellContent = null;

	private boolean hovered = false;

	/**
	 * follows the mouse over the tracked editors; the field around them is painted again
	 */
	private final MouseListener hoverListener = new MouseAdapter() {
		public void mouseEntered(MouseEvent e) {
			setHovered(e, true);
		}

		public void mouseExited(MouseEvent e) {
			setHovered(e, false);
		}
	};

	public void setFocusGroup(FocusGroup focusGroup) {
		this.focusGroup = focusGroup;
	}

	public void startTracking(JComponent component) {
		component.addMouseListener(hoverListener);
	}

	public void stopTracking(JComponent component) {
		component.removeMouseListener(hoverListener);
		hovered = false;
	}

	public void setCellContent(CellContent cellContent) {
		this.cellContent = cellContent;
	}

	/**
	 * an invalid value comes first, then the focus, then the mouse
	 */
	public Color getColor() {
		if(cellContent != null && !cellContent.isValid())
			return INVALID;
		if(focusGroup != null && focusGroup.isFocused())
			return FOCUSED;
		return hovered ? HOVERED : NORMAL;
	}

	private void setHovered(MouseEvent e, boolean hovered) {
		this.hovered = hovered;
		Component field = e.getComponent().getParent();
		if(field != null)
			field.repaint();
	}
}
