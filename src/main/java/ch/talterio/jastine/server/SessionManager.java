package ch.talterio.jastine.server;

import ch.talterio.jastine.net.Session;
import ch.talterio.jfw.thread.BaseThread;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**     The SessionManager accepts the client connections on the server socket, running one
 *      ServerConnection per connection, and keeps the sessions of the logged-in clients.
 *      <br>
 *      A session lives as long as the connection on which the client logged in.
 */
public class SessionManager extends BaseThread {
    final static Logger log = Logger.getLogger("jastine.server.SessionManager");

    private final ServerSocket server;
    private final List connections = new ArrayList();
    private final Map sessions = new HashMap();

    public SessionManager(ServerSocket server) {
        this.server = server;
    }

    /**
     *  The accept loop: runs until the server socket is closed.
     */
    public void run() {
        log.info("Server: Listening on "+server.getLocalSocketAddress());
        try {
            while ( true ) {
                Socket socket = server.accept();
                ServerConnection connection = new ServerConnection();
                connection.setSocket(socket);
                connection.setSessionManager(this);
                synchronized (this) {
                    connections.add(connection);
                }
                connection.start();
            }
        }
        catch (IOException exc) {
            if ( !server.isClosed() ) log.error("Server: Accepting connections failed.", exc);
        }
        log.info("Server: Stopped.");
    }

    public ServerSocket getServer() {
        return server;
    }

    /**
     *  Stop accepting connections and end all connections but the calling one.
     */
    public void shutdown() {
        log.info("Server: Shutting down.");
        try { server.close(); } catch (IOException exc) {}
        // the listening socket is released when the accept loop has ended
        try { join(); } catch (InterruptedException exc) {}
        Object[] open;
        synchronized (this) {
            open = connections.toArray();
        }
        for (int i = 0; i < open.length; i++) {
            ServerConnection connection = (ServerConnection) open[i];
            if ( connection != Thread.currentThread() ) {
                connection.interrupt();
                try { connection.getSocket().close(); } catch (IOException exc) {}
            }
        }
    }

    /**
     *  Log the open connections and the sessions.
     */
    public synchronized void showStatus() {
        log.info("Server: "+connections.size()+" connection(s), "+sessions.size()+" session(s).");
        for (Iterator i = connections.iterator(); i.hasNext(); ) {
            ServerConnection connection = (ServerConnection) i.next();
            log.info("Server: Connection from "+connection.getSocket().getRemoteSocketAddress()
                     +(connection.hasSession() ? ", session "+connection.getSession().getId() : ""));
        }
        for (Iterator i = sessions.values().iterator(); i.hasNext(); ) {
            Session session = (Session) i.next();
            log.info("Server: Session "+session.getId()+" from "+session.getAddress());
        }
    }

    /**
     *  Forget a closed connection, and end the session that was opened on it.
     */
    public synchronized void removeConnection(ServerConnection connection) {
        connections.remove(connection);
        Session session = connection.getSession();
        if ( session != null ) {
            sessions.remove(new Long(session.getId()));
            session.deactivate();
        }
    }

    public synchronized void addSession(Session session) {
        sessions.put(new Long(session.getId()), session);
    }

    public synchronized Session getSession(long id) {
        return (Session) sessions.get(new Long(id));
    }

    /**
     *  A session id is valid if its session is open and the request comes from the address that logged in.
     */
    public synchronized boolean isSessionValid(long id, InetAddress address) {
        Session session = getSession(id);
        return session != null && session.getAddress().equals(address);
    }
}
