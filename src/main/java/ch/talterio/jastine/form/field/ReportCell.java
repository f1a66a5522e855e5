package ch.talterio.jastine.form.field;

import ch.talterio.jastine.model.CellContent;
import ch.talterio.jastine.model.FormElementNode;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.print.PageFormat;

/**
 * A field on a form page, bound to a node of the tax model, that can print itself.
 * Implementations are Components.
 */
public interface ReportCell extends PageRegion {

	String getCaption();

	/**
	 * true if Tab may lead from this field through the rest of its field group
	 */
	boolean isNavigable();

	CellContent getContent();

	void setContent(CellContent content);

	/**
	 * the model node this field shows, null if none
	 */
	FormElementNode getBoundNode();

	/**
	 * the editor component inside the field
	 */
	Component getInnerComponent();

	/**
	 * called when the page of the field becomes the active page
	 */
	void activate();

	/**
	 * called when the page of the field is left
	 */
	void deactivate();

	/**
	 * true if the field is recorded in the field groups of its page
	 */
	boolean isGrouped();

	int getFieldNumber();

	/**
	 * shows the current model value again, after the model was changed underneath
	 */
	void reset();

	/**
	 * false if the field has nothing to show; the page then drops it
	 */
	boolean isApplicable();

	/**
	 * prints the field on the tax form
	 * @param pageOffset page offset in points
	 */
	void paint(Graphics2D graphics, PageFormat pageFormat, float pageOffset);

	Rectangle getBounds();

	void setBounds(Rectangle bounds);
}
