package ch.talterio.jastine.server;

/**     WriteSettings tell a FileChunkWriter how an upload ends: with the bytes of the end-of-file marker.
 */
public class WriteSettings {
    private final byte[] eofMarker;

    public WriteSettings(String eofMarker) {
        this.eofMarker = eofMarker.getBytes();
    }

    public byte[] getEofMarker() {
        return eofMarker;
    }
}
