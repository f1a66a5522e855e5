package ch.talterio.jastine.config;

import ch.talterio.jfw.config.AbstractDefaults;

/**
 * Basis der Default-Werte von Jastine. Die Unterklassen laden ihre Werte
 * in <code>loadDefaults()</code>, das der Konstruktor aufruft.
 */
public class JastineDefaults extends AbstractDefaults {
}
