/*
 * Stand-in for the maker's framework ch.talterio.jfw, which can't be had;
 * written from the calls in this project.
 */
package ch.talterio.jfw.io;

import java.io.File;

/**
 * A file of scripts and their includes.
 */
public class ExtendedFile extends File {
    public ExtendedFile(String pathname) {
        super(pathname);
    }
}
