/*
 * Stand-in for the maker's framework ch.talterio.jfw, which can't be had;
 * written from the calls in this project.
 */
package ch.talterio.jfw.print.setup;

/**
 * The print setup (printer and paper) the user chooses. Nothing in this program
 * reads it yet; the print dialog of the platform makes the choice.
 */
public class PrintSettings {
}
