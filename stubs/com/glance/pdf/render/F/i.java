/*
 * Stand-in for the engine start of the commercial PDF library com.glance.pdf (render side).
 * The work is handed on to Apache PDFBox, which needs no licence or start; this only loads
 * PDFBox's font mapper once, as the library loaded its font caches.
 */
package com.glance.pdf.render.F;

import org.apache.pdfbox.pdmodel.font.FontMappers;

public class i {

    /**
     * Starts the engine. Callers do this once per JVM.
     */
    public static void A() {
        FontMappers.instance();
    }
}
