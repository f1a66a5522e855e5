package ch.talterio.jastine.view.form.field.support;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.SystemColor;

import javax.swing.border.Border;

/**
 * The border of a field in accessible mode: a thick frame in the highlight colour
 * while its focus group has the focus, a thin grey line otherwise.
 */
public class FocusBorder implements Border {

	private static final int THICKNESS = 2;

	protected final FocusGroup group;

	public FocusBorder(FocusGroup group) {
		this.group = group;
	}

	public int getThickness() {
		return THICKNESS;
	}

	protected boolean isFocused(Component c) {
		return group.isFocused();
	}

	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		if(isFocused(c)) {
			g.setColor(SystemColor.textHighlight);
			for(int i = 0; i < THICKNESS; i++)
				g.drawRect(x + i, y + i, width - 2 * i - 1, height - 2 * i - 1);
		} else {
			g.setColor(SystemColor.controlShadow);
			g.drawRect(x + THICKNESS - 1, y + THICKNESS - 1, width - 2 * THICKNESS + 1, height - 2 * THICKNESS + 1);
		}
	}

	public Insets getBorderInsets(Component c) {
		return new Insets(THICKNESS, THICKNESS, THICKNESS, THICKNESS);
	}

	public boolean isBorderOpaque() {
		return false;
	}
}
