package ch.talterio.jastine.view.form.field.support;

import ch.talterio.jfw.Resources;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
 * Paints a status icon into the top right corner of a field's editor, in one
 * colour. The field paints itself into the buffer, which restore then draws
 * with the icon above it. All calls come from the event thread, one field after
 * the other.
 */
public final class IconPainter {

	private static final Map images = new HashMap();

	/** the icon in its colour, null if it could not be had */
	private static BufferedImage icon = null;

	/** where the icon goes, in the coordinates of the field */
	private static Rectangle iconBounds = null;

	/** the size of the field */
	private static Rectangle fieldBounds = new Rectangle();

	private static BufferedImage buffer = null;

	private IconPainter() {
	}

	/**
	 * prepares the icon of the file for the editor, in the colour rgb
	 */
	public static void paintIcon(String iconFile, JComponent editor, int rgb) {
		Component field = editor.getParent() != null ? editor.getParent() : editor;
		fieldBounds = new Rectangle(field.getWidth(), field.getHeight());
		icon = null;

		ImageIcon image = loadImage(iconFile);
		if(image == null || image.getIconWidth() <= 0 || image.getIconHeight() <= 0)
			return;

		int w = image.getIconWidth();
		int h = image.getIconHeight();
		icon = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = icon.createGraphics();
		g.drawImage(image.getImage(), 0, 0, null);
		g.setComposite(AlphaComposite.SrcAtop);
		g.setColor(new Color(rgb));
		g.fillRect(0, 0, w, h);
		g.dispose();

		// the icon shrinks to the height of a low editor
		int size = Math.max(1, Math.min(h, editor.getHeight()));
		int width = Math.max(1, w * size / h);
		iconBounds = new Rectangle(field == editor ? editor.getWidth() - width : editor.getX() + editor.getWidth() - width,
				field == editor ? 0 : editor.getY(), width, size);
	}

	/**
	 * a new buffer of the field's size, to paint the field into
	 */
	public static Graphics2D createBuffer() {
		buffer = new BufferedImage(Math.max(1, fieldBounds.width), Math.max(1, fieldBounds.height), BufferedImage.TYPE_INT_ARGB);
		return buffer.createGraphics();
	}

	/**
	 * draws the buffered field and the icon above it onto the target
	 */
	public static void restore(Graphics2D target) {
		if(buffer != null)
			target.drawImage(buffer, 0, 0, null);
		if(icon != null)
			target.drawImage(icon, iconBounds.x, iconBounds.y, iconBounds.width, iconBounds.height, null);
		buffer = null;
		icon = null;
	}

	private static ImageIcon loadImage(String iconFile) {
		if(!images.containsKey(iconFile)) {
			URL url = Resources.getInstance().getResource(iconFile);
			images.put(iconFile, url == null ? null : new ImageIcon(url));
		}
		return (ImageIcon)images.get(iconFile);
	}
}
