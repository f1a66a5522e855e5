/*
 * Stand-in for the pageable contract of the commercial PDF library com.glance.pdf (writer side):
 * what E.write turns into a PDF.
 */
package com.glance.pdf.A;

import java.awt.print.Pageable;
import java.awt.print.Printable;

public interface D extends Pageable {

    /**
     * The output page for a page index, holding the vector backgrounds placed on it.
     */
    A A(int pageIndex) throws IndexOutOfBoundsException;

    /**
     * The Printable that draws on top of the backgrounds; it is given the page index.
     */
    Printable B(int pageIndex) throws IndexOutOfBoundsException;

    /**
     * The bookmark tree, or null for none.
     */
    I getBookmarks();
}
