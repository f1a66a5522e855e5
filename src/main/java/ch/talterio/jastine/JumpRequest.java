/*
 * Holds one navigation target as a single text, returned unchanged by getLocation.
 */
package ch.talterio.jastine;

/**
 * Ein Sprungziel der Navigation, "path:page:element".
 */
public class JumpRequest {
  private final String location;

  public JumpRequest(String location) {
    this.location = location;
  }

  public String getLocation() {
    return location;
  }
}
