package ch.talterio.jastine.server;

import ch.talterio.jastine.net.Session;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

import org.apache.log4j.Logger;

/**     A FileStore holds the files of one context in a directory.
 *      <br>
 *      Each file is stored under its file id; the registry file keeps 20 attributes per file
 *      (URL-encoded, separated by ';'), and an optional digest file the administrator password.
 *      The locks are held in memory, by session.
 *      <br>
 *      The methods return the access codes: 0 accessible, 1 no such file,
 *      2 locked by another live session, 6 file operation failed.
 */
public class FileStore {
    final static Logger log = Logger.getLogger("jastine.server.FileStore");

    public static final String REGISTRY_FILE = "registry.properties";
    public static final String PASSWORD_FILE = "password.digest";

    private final File directory;
    private final Properties registry = new Properties();
    private final Map locks = new HashMap();
    private final WriteSettings writeSettings = new WriteSettings(ServerConnection.EOF_MARKER);
    private byte[] password = null;

    /**
     *  Open (or create) the file store in the given directory.
     */
    public FileStore(File directory) throws IOException {
        this.directory = directory;
        directory.mkdirs();
        File file = new File(directory, REGISTRY_FILE);
        if ( file.exists() ) {
            InputStream input = new FileInputStream(file);
            try { registry.load(input); } finally { input.close(); }
        }
        file = new File(directory, PASSWORD_FILE);
        if ( file.exists() ) {
            password = new byte[(int) file.length()];
            InputStream input = new FileInputStream(file);
            try { input.read(password); } finally { input.close(); }
        }
    }

    /* ---------------------------------------------------------------------------------------
       Password
       ------------------------------------------------------------------------------------ */

    public synchronized boolean isPasswordProtected() {
        return password != null;
    }

    /**
     *  Compare a digest with the stored one. Without a password, any digest passes.
     */
    public synchronized boolean checkPassword(byte[] digest) {
        return password == null || MessageDigest.isEqual(password, digest);
    }

    public synchronized void setPassword(byte[] digest) throws IOException {
        OutputStream output = new FileOutputStream(new File(directory, PASSWORD_FILE));
        try { output.write(digest); } finally { output.close(); }
        password = digest;
    }

    /* ---------------------------------------------------------------------------------------
       Files and their registry
       ------------------------------------------------------------------------------------ */

    /**
     *  Create an empty file with empty attributes under a new id.
     *  @return the new file id, or null if no file could be created.
     */
    public synchronized String createFileId(Session session) {
        long id = System.currentTimeMillis();
        try {
            while ( registry.containsKey(Long.toString(id)) || !new File(directory, Long.toString(id)).createNewFile() ) {
                id++;
            }
            String fileid = Long.toString(id);
            if ( setAttributes(fileid, new String[20], session) != 0 ) return null;
            log.info("Server: New file "+fileid+" in "+directory);
            return fileid;
        }
        catch (IOException exc) {
            log.error("Server: Could not create a file in "+directory, exc);
            return null;
        }
    }

    public String getFilePath(String fileid) {
        return new File(directory, fileid).getPath();
    }

    public WriteSettings getWriteSettings() {
        return writeSettings;
    }

    /**
     *  Store the attributes of a file in the registry.
     *  @return 0, or 6 if the registry could not be written.
     */
    public synchronized int setAttributes(String fileid, String[] attributes, Session session) {
        StringBuffer value = new StringBuffer();
        try {
            for (int i = 0; i < attributes.length; i++) {
                if ( i > 0 ) value.append(';');
                value.append(URLEncoder.encode(attributes[i] == null ? "" : attributes[i], "UTF-8"));
            }
        }
        catch (UnsupportedEncodingException exc) {
            return 6;
        }
        registry.setProperty(fileid, value.toString());
        return saveRegistry();
    }

    /**
     *  Return a line "fileid;attribute1;...;attribute20" per file, the lines separated by CRLF.
     */
    public synchronized String listFiles() {
        StringBuffer list = new StringBuffer();
        for (Iterator i = new TreeSet(registry.keySet()).iterator(); i.hasNext(); ) {
            String fileid = (String) i.next();
            if ( list.length() > 0 ) list.append(ServerConnection.LINE_END);
            list.append(fileid).append(';').append(registry.getProperty(fileid));
        }
        return list.toString();
    }

    /**
     *  Delete a file, its attributes and its lock.
     *  @return 0, 1 if there is no such file, or 6 if the file could not be deleted.
     */
    public synchronized int delete(String fileid, Session session) {
        if ( !exists(fileid) ) return 1;
        File file = new File(directory, fileid);
        if ( file.exists() && !file.delete() ) return 6;
        registry.remove(fileid);
        locks.remove(fileid);
        return saveRegistry();
    }

    /* ---------------------------------------------------------------------------------------
       Locks
       ------------------------------------------------------------------------------------ */

    /**
     *  @return 1 if there is no such file, 2 if another live session holds its lock, 0 otherwise.
     */
    public synchronized int getAccessState(String fileid, Session session) {
        if ( !exists(fileid) ) return 1;
        Session owner = (Session) locks.get(fileid);
        if ( owner != null && owner != session && owner.isActive() ) return 2;
        return 0;
    }

    /**
     *  Lock a file for the session; a lock of an ended session is taken over.
     *  @return 0 if the session now holds the lock, 1 if there is no such file, 2 if another live session holds it.
     */
    public synchronized int lock(String fileid, Session session) {
        int state = getAccessState(fileid, session);
        if ( state == 0 ) locks.put(fileid, session);
        return state;
    }

    /**
     *  Release the lock of a file, if the session holds it.
     */
    public synchronized void unlock(String fileid, Session session) {
        if ( fileid != null && locks.get(fileid) == session ) locks.remove(fileid);
    }

    /**
     *  Remove the lock of a file if it is held by a session that has ended.
     *  @return 2 if another live session holds the lock, 0 otherwise.
     */
    public synchronized int clearLocks(String fileid, Session session) {
        Session owner = fileid == null ? null : (Session) locks.get(fileid);
        if ( owner != null && !owner.isActive() ) {
            locks.remove(fileid);
            log.info("Server: Orphaned lock of file "+fileid+" cleared.");
        }
        return getAccessState(fileid, session) == 2 ? 2 : 0;
    }

    private boolean exists(String fileid) {
        return fileid != null && registry.containsKey(fileid);
    }

    private int saveRegistry() {
        try {
            OutputStream output = new FileOutputStream(new File(directory, REGISTRY_FILE));
            try { registry.store(output, "Jastine file registry"); } finally { output.close(); }
            return 0;
        }
        catch (IOException exc) {
            log.error("Server: Could not write the registry of "+directory, exc);
            return 6;
        }
    }
}
