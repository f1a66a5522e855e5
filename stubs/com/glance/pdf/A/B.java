/*
 * Stand-in for the font exception of the commercial PDF library com.glance.pdf (writer side).
 */
package com.glance.pdf.A;

public class B extends Exception {

    public B(String message, Throwable cause) {
        super(message, cause);
    }
}
