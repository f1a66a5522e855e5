package ch.talterio.jastine.view.form.field.support;

import ch.talterio.jastine.form.field.InputField;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingConstants;

/**
 * Draws the texts of a field next to it, in the popup layer of the page: the
 * first text above the field, the others below it. The texts are drawn in the
 * highlight colour while the field's focus group has the focus. Without texts
 * the overlay has no size.
 */
public class Overlay extends JComponent implements FocusGroup.Listener {

	private final List texts = new ArrayList();

	private FocusGroup focusGroup = null;

	private InputField field = null;

	/**
	 * space left and right of the field for texts wider than it
	 */
	private int margin = 0;

	public void addText(OverlayText text) {
		if(text != null && text.getText() != null)
			texts.add(text);
		else
			texts.add(null);
	}

	public void setFocusGroup(FocusGroup focusGroup) {
		if(this.focusGroup != null)
			this.focusGroup.removeListener(this);
		this.focusGroup = focusGroup;
		if(focusGroup != null)
			focusGroup.addListener(this);
	}

	/**
	 * places the overlay around the field, which has the same parent
	 */
	public void attachTo(InputField field) {
		this.field = field;
		Rectangle r = field.getBounds();
		int above = 0;
		int below = 0;
		int width = 0;
		for(int i = 0; i < texts.size(); i++) {
			OverlayText text = (OverlayText)texts.get(i);
			if(text == null)
				continue;
			FontMetrics fm = getFontMetrics(fontOf(text));
			if(i == 0)
				above = fm.getHeight();
			else
				below += fm.getHeight();
			width = Math.max(width, fm.stringWidth(text.getText()));
		}
		if(above + below == 0) {
			setBounds(r.x, r.y, 0, 0);
			return;
		}
		margin = Math.max(0, width - r.width);
		setBounds(r.x - margin, r.y - above, r.width + 2 * margin, r.height + above + below);
	}

	public void focusChanged(FocusGroup group) {
		repaint();
	}

	public void focusUpdated(FocusGroup group) {
		repaint();
	}

	protected void paintComponent(Graphics g) {
		if(field == null)
			return;
		boolean focused = focusGroup != null && focusGroup.isFocused();
		g.setColor(focused ? SystemColor.textHighlight : SystemColor.textText);
		int y = 0;
		for(int i = 0; i < texts.size(); i++) {
			OverlayText text = (OverlayText)texts.get(i);
			if(text == null) {
				if(i == 0)
					y = field.getHeight();
				continue;
			}
			g.setFont(fontOf(text));
			FontMetrics fm = g.getFontMetrics();
			int w = fm.stringWidth(text.getText());
			int x = margin;
			if(text.getPosition() == SwingConstants.CENTER)
				x += (field.getWidth() - w) / 2;
			else if(text.getPosition() == SwingConstants.RIGHT)
				x += field.getWidth() - w;
			g.drawString(text.getText(), x, y + fm.getAscent());
			y += fm.getHeight();
			if(i == 0)
				y += field.getHeight();
		}
	}

	private Font fontOf(OverlayText text) {
		if(text.getFont() != null)
			return text.getFont();
		return getFont() != null ? getFont() : field.getFont();
	}
}
