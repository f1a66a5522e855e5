/*
 * Stand-in for the maker's framework ch.talterio.jfw, which can't be had;
 * written from the calls in this project.
 */
package ch.talterio.jfw.crypto;

/**
 * Supplies the password from which the secure streams derive their key. There is no
 * login in this program, so it is the application's own password.
 */
public class KeyProvider {
    private static final String APPLICATION_PASSWORD = "ch.talterio.jastine.model";

    public char[] getPassword() {
        return APPLICATION_PASSWORD.toCharArray();
    }
}
