/*
 * Stand-in for the maker's framework ch.talterio.jfw, which can't be had;
 * written from the calls in this project.
 */
package ch.talterio.jfw.io;

import java.io.File;

/**
 * A file or directory of the user's workspace.
 */
public class WorkspaceFile extends File {
    public WorkspaceFile(String pathname) {
        super(pathname);
    }
}
