/*
 * Editable combo box that turns a chosen or typed zoom text into a zoom factor for a Zoomable.
 * Typed values lose a trailing percent sign and are clamped to the preset bounds. The page-width
 * label passes on as percent 0, and other unparseable text restores the current zoom. applyZoom
 * sets the selection and the fit-to-width flag and forwards the factor to the PDF pane.
 */
package ch.talterio.jastine.view;

import ch.talterio.jfw.TextResources;
import ch.talterio.jfw.tools.PercentConverter;
import ch.talterio.jfw.swing.FormComboBox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ZoomComboBox extends FormComboBox {
	private static final String pageWidthLabel = TextResources.getInstance().getText("_jstZoomSeitenbreite");
	private static String[] zoomPresets = {
			"150%", "125%", "110%", "100%", "90%", "75%",  "50%", pageWidthLabel
	};

	/**
	 * Derived from the presets in the constructor; with the shown presets they are 150 and 50.
	 */
	private int maxPercent;
	private int minPercent;

	/**
	 * True only after applyZoom chose page width; an explicit zoom clears it.
	 */
	private boolean fitToWidth;

	public ZoomComboBox(Zoomable zoomObject) {
		this(zoomObject, "");
	}

	public ZoomComboBox(Zoomable zoomObject, String toolTip) {
		super(zoomPresets);

		fitToWidth = false;
		maxPercent = computeMaxPercent(zoomPresets);
		minPercent = computeMinPercent(zoomPresets);

		this.setEditable(true);
		this.setToolTipText(toolTip);

		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String item = (String)getSelectedItem();
				// A lone percent sign is not stripped, so it fails to parse like any other
				// non-number.
				if ((item != null) && (item.length() > 1) && item.charAt(item.length() - 1) == '%') {
					item = item.substring(0, item.length() - 1);
				}

				int percent;
				boolean wasNumber = true;
				try {
					percent = new Integer(item).intValue();
				} catch (Exception ex) {
					percent = 0;
					wasNumber = false;
				}

				if (!wasNumber) {
					// Check for special case "Seitenbreite", which continues with percent 0
					if (!item.equals(pageWidthLabel)) {
						// Restore item with last valid zoom value
						setSelectedItem(PercentConverter.toPercent(zoomObject.getZoom()) + "%");
						return;
					}
				}

				if (percent > maxPercent) {
					percent = maxPercent;
					setSelectedItem(percent + "%");
				}

				// Percent 0 is exempt because it stands for the page-width choice.
				if (percent < minPercent && percent != 0) {
					percent = minPercent;
					setSelectedItem(percent + "%");
				}

				double zoom = PercentConverter.fromPercent(percent);
				if (zoom != zoomObject.getZoom()) {
					zoomObject.setZoom(zoom);
				}
			}
		});
	}

	private int computeMaxPercent(String[] zoomPresets) {
		int max = 0;
		for (int i = 0; i < zoomPresets.length; i++) {
			if (!zoomPresets[i].equals(pageWidthLabel)) {
				max = Math.max(max, new Integer(zoomPresets[i].substring(0, zoomPresets[i].length() - 1)).intValue());
			}
		}

		return max;
	}

	private int computeMinPercent(String[] zoomPresets) {
		// Starts at 999 so the first preset replaces it; each preset except the page-width label
		// must end in a percent sign and hold an integer, or parsing throws.
		int min = 999;
		for (int i = 0; i < zoomPresets.length; i++) {
			if (!zoomPresets[i].equals(pageWidthLabel)) {
				min = Math.min(min, new Integer(zoomPresets[i].substring(0, zoomPresets[i].length() - 1)).intValue());
			}
		}

		return min;
	}

	/**
	 * Sets the page width zoom value if zoomCorrection <= 0, otherwise the given zoom value.
	 */
	public void applyZoom(double zoomCorrection, double viewportWidth, JstPdfLayeredPane pdfPane, int horBorder) {
		// Without a pane the correction stays at or below zero and nothing is applied, yet the
		// page-width label and flag are still set.
		if (zoomCorrection <= 0) {
			if (pdfPane != null) {
				// zoom factor at which the page fills the viewport width
				double zoomX = (viewportWidth - horBorder) / pdfPane.getPageWidth();

				// Example: viewport 1000, border 40 and page width 800 give (1000 - 40) / 800 =
				// 1.2, which is then clamped into the preset range.
				if (zoomX < PercentConverter.fromPercent(minPercent)) {
					zoomX = PercentConverter.fromPercent(minPercent);
				}
				if (zoomX > PercentConverter.fromPercent(maxPercent)) {
					zoomX = PercentConverter.fromPercent(maxPercent);
				}

				zoomCorrection = zoomX;
			}
			setSelectedItem(pageWidthLabel);
			fitToWidth = true;
		}
		else {
			int percent = PercentConverter.toPercent(zoomCorrection);
			setSelectedItem(percent + "%");
			fitToWidth = false;
		}

		if(pdfPane != null){
			pdfPane.setZoom(zoomCorrection);
		}
	}

	public boolean isFitToWidth() {
		return fitToWidth;
	}
}
