/*
 * Stand-in for the maker's framework ch.talterio.jfw, which can't be had;
 * written from the calls in this project.
 */
package ch.talterio.jfw.crypto;

/**
 * The key does not open the encrypted stream.
 */
public class JfwWrongPasswordException extends Exception {
    public JfwWrongPasswordException(String message) {
        super(message);
    }
}
