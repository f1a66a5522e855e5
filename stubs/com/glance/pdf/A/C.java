/*
 * Stand-in for a bookmark of the commercial PDF library com.glance.pdf (writer side).
 */
package com.glance.pdf.A;

public class C extends I {

    String title;
    int page;

    /**
     * A bookmark to the 1-based page of the output; it adds itself to its parent.
     */
    public C(I parent, String title, int page) {
        this.title = title;
        this.page = page;
        parent.children.add(this);
    }
}
