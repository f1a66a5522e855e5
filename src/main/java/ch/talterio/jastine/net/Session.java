package ch.talterio.jastine.net;

import ch.talterio.jastine.server.FileStore;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.SecureRandom;

/**     A Session is a client logged into one context (file store) of the server.
 *      <br>
 *      It is valid only as long as the connection on which the client logged in stays open.
 */
public class Session {
    private static final SecureRandom ids = new SecureRandom();

    private long id = -1;
    private boolean active = false;
    private InetAddress address = null;
    private ServerSocket server = null;
    private FileStore fileStore = null;

    /**
     *  Give the session its id and mark it as active.
     */
    public void activate() {
        id = ids.nextLong() & Long.MAX_VALUE;
        active = true;
    }

    /**
     *  Mark the session as ended; the locks it still holds are then orphaned.
     */
    public void deactivate() {
        active = false;
    }

    public boolean isActive() {
        return active;
    }

    public long getId() {
        return id;
    }

    public void setAddress(InetAddress address) {
        this.address = address;
    }

    public InetAddress getAddress() {
        return address;
    }

    /**
     *  Set the server socket through which the client came in.
     */
    public void setServer(ServerSocket server) {
        this.server = server;
    }

    public void setFileStore(FileStore fileStore) {
        this.fileStore = fileStore;
    }

    public FileStore getFileStore() {
        return fileStore;
    }
}
