package ch.talterio.jastine.form.field;

import java.awt.Rectangle;

/**
 * A component placed in page coordinates, which lays itself out again after a zoom change.
 */
public interface PageRegion {

    /**
     * The region on the page, in unscaled page units.
     */
    Rectangle getRegionBounds();

    /**
     * Lays the component out again for the current zoom.
     */
    void rescale();
}
