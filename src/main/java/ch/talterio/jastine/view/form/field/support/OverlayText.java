package ch.talterio.jastine.view.form.field.support;

import java.awt.Font;

/**
 * A text that an Overlay shows above or below its field. The position is the
 * horizontal alignment to the field: SwingConstants LEFT, CENTER or RIGHT.
 */
public class OverlayText {

	private final String text;

	private final Font font;

	private final int position;

	private OverlayText(String text, Font font, int position) {
		this.text = text;
		this.font = font;
		this.position = position;
	}

	/**
	 * text and font may be null: no text is shown, or it is shown in the overlay's font
	 */
	public static OverlayText create(String text, Font font, int position) {
		return new OverlayText(text, font, position);
	}

	public String getText() {
		return text;
	}

	public Font getFont() {
		return font;
	}

	public int getPosition() {
		return position;
	}
}
