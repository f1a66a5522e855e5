package ch.talterio.jastine.server;

import ch.talterio.jastine.net.PasswordDigest;
import ch.talterio.jastine.net.Session;
import ch.talterio.jfw.thread.BaseThread;
import ch.talterio.jfw.tools.StringTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.apache.log4j.Logger;

/**     ServerConnection encapsulates the behaviour of a Jastine Server Instance.
 *      <br>
 *      It is intended to be instantiated for handling a single Client Connection.
 */
public class ServerConnection extends BaseThread {
    /* ---------------------------------------------------------------------------------------
       Data elements
       ------------------------------------------------------------------------------------ */

    final static Logger log = Logger.getLogger("jastine.net.server.JstServerConnection");

    /** Timeout in seconds for the server to wait for a repeated operation to succeed in the presence of a lock. */
    public static final int LOCK_WAIT_SECONDS = 15;
    /** Time in seconds a connection shall stay open until the server attempts to ping the client */
    public static final int SOCKET_TIMEOUT_SECONDS = 30;
    /** Times a Ping can fail before the server disconnects the client */
    public static final int MAX_PING_RETRIES = 3;


    /* ---------------------------------------------------------------------------------------
       Protocol constants
       ------------------------------------------------------------------------------------ */
    /** The standard line-ending used in the Protocol */
    public static final String LINE_END = "\r\n";

    //         ---------------------------------------------------------------------------------------
    //         Constants reflecting all OK-Responses
    //         ---------------------------------------------------------------------------------------

    public static final String RESP_OK = "OK";                         // A Basic indication that an operation was successful. (Not necessarily information bearing.).
    public static final String RESP_DONE = "DONE";                     // An indication that an operation has been successfully concluded.
    public static final String GREETING = "JSTP 1.0 READY";            // Sent to the client when the connection is opened
    public static final String RESP_BYE = "BYE";
       // Details:
    public static final String SESSION_PREFIX = "SESSION=";            // The prefix in front of the Session ID returned from LOGIN
    public static final String FILEID_PREFIX = "FILEID=";              // The prefix in front of the File ID returned from NEW
    public static final String DATA_HEADER = "DATA";
    public static final String RESP_READY_TO_RECEIVE = "READY TO RECEIVE FILE";

    public static final String RESP_DATA = "DATA";
    public static final String RESP_SERVER_DISCONNECT = "SERVER INITIATED SESSION DISCONNECT";

    //         ---------------------------------------------------------------------------------------
    //         Constants reflecting all Error-Responses
    //          All Error-Responses shall start with ERROR followed by the Error number.
    //         ---------------------------------------------------------------------------------------
    /* Generic errors of the server  */
    public static final String ERR_UNKNOWN_SERVER = "ERROR 100 UNKNOWN SERVER ERROR";
    public static final String ERR_NOT_IMPLEMENTED = "ERROR 101 NOT IMPLEMENTED";
    public static final String ERR_SERVER_BUSY = "ERROR 102 SERVER TOO BUSY, TRY LATER";
    public static final String ERR_FILE_OPERATION = "ERROR 103 FILE OPERATION FAILED";
    public static final String ERR_DATABASE = "ERROR 104 DATABASE OPERATION FAILED";
    public static final String ERR_TIMEOUT = "ERROR 105 OPERATION TIMED OUT OR CONNECTION FAILURE";
    /* Context - related Errors */
    public static final String ERR_NO_SUCH_CONTEXT = "ERROR 500 NO SUCH CONTEXT";
    /* General Server-related Errors */
    public static final String ERR_INVALID_SESSION = "ERROR 501 INVALID SESSION";
    /* File-related Errors  */
    public static final String ERR_NO_SUCH_FILE = "ERROR 502 NO SUCH FILE";
    public static final String ERR_NOT_POSSIBLE = "ERROR 503 NOT POSSIBLE";
    public static final String ERR_FILE_LOCKED = "ERROR 504 THIS FILE IS CURRENTLY LOCKED BY ANOTHER SESSION";
    /* Session-related Errors */
    public static final String ERR_AUTH_REQUIRED = "ERROR 505 AUTHENTICATION REQUIRED";
    public static final String ERR_AUTH_FAILED = "ERROR 506 AUTHENTICATION FAILED";

    /* ---------------------------------------------------------------------------------------
       Constants reflecting get-commands
        Commands tagged CLNT_ 	represent in/out protocol messages.
        Commands tagged CTRL_	represent incoming control messages. They don't go out over the wire.
       ------------------------------------------------------------------------------------ */
    // get-commands. These are the commands used in the communication protocol.
    // Since they represent a contract with other components, they should not change over time,
    // or other components' code may break.
    //Class-wide Commands:

    public static final String CMD_QUIT = "QUIT";                // CTRL_        A command to gracefully terminate the Connection.
    public static final String CMD_SHUTDOWN = "SHUTDOWN";        // CTRL/CLNT_   A command to shut down the server
    public static final String CMD_STATUS = "STATUS";            // CTRL         A command to show server status
    //Establish/exit-Sessions:
    public static final String CMD_LOGIN = "LOGIN";                // CLNT_        A command for logging into a context.
    public static final String CMD_LOGOUT = "LOGOUT";                // CLNT_
    public static final String CMD_SESSION = "SESSION";            // CTRL
    //Meta:
    public static final String EOF_MARKER = "<<<*** EOF *** >>>";        // CLNT_/CTRL_  A command to indicate the end of an ongoing file transmission.
    public static final String CMD_PING = "PING"; // CLNT_/CTRL_  A command to ping Client or Server.
    public static final String CMD_PONG = "PONG"; // CLNT_/CTRL_  A response to the Ping command.
    //Operational;
    public static final String CMD_LIST = "LST";                // CLNT_        A command to list a File Store on the Server Side.
    public static final String CMD_NEW = "NEW";                // CLNT_
    public static final String CMD_GET = "GET";                // CLNT_
    public static final String CMD_PUT = "PUT";                // CLNT_
    public static final String CMD_DELETE = "DEL";                // CLNT_
    public static final String CMD_CLEAR_LOCKS = "CLR";
    //Admin:
    public static final String CMD_PASSWORD_CHANGE = "PWC";


    /* ---------------------------------------------------------------------------------------
       Data elements
       ------------------------------------------------------------------------------------ */

    /**  The Connection class is used as a Storage, for all
     *   Client Sessions handled concurrenctly on this Server.
     */
    private SessionManager   sessionManager = null;

    private Socket socket = null;
    private Session session = null;

    /* ---------------------------------------------------------------------------------------
       Constructors and Bean Access methods
       ------------------------------------------------------------------------------------ */

    /**
     *  Set the reference to the client session manager, to which this server connection belongs.
     */
    public final void setSessionManager(SessionManager sessionManager) {
        this.sessionManager = sessionManager;
    }

    /**
     *  Get the reference to the client session manager, to which this server connection belongs.
     */
    public final SessionManager getSessionManager() {
        return sessionManager;
    }

    /**
     * Set the Socket instance, through which this ServerConnection communicates with a connected Client.
     */
    public final void setSocket (Socket socket) {
        this.socket = socket;
    }

    /**
     * Get the Socket instance, through which this ServerConnection communicates with a connected Client.
     */
    public final Socket getSocket () {
        return socket;
    }



    /* ---------------------------------------------------------------------------------------
       Lifecycle methods
       ------------------------------------------------------------------------------------ */

    /**
     *  Standard Run method, which is called when the Server Connection is started as a thread.
     *  <br>
     *  This is where the server loops to listen to client commands.
     */
    public final void run() {
        int ping_retries = 0;
        boolean command_successful;

        try {
            socket.setSoTimeout(SOCKET_TIMEOUT_SECONDS*1000);
            InputStream input = socket.getInputStream();
            OutputStream output = socket.getOutputStream();
            // Write a greeting to the client:
            output.write(toResponseBytes(GREETING));
            output.flush();

            // Wait for commands from the cclient
            CommandRequest command = new CommandRequest();
            log.info("Server: Connection opened. Server is now waiting for Command from Client.");
            while ( !command.getCommand().equalsIgnoreCase(CMD_QUIT) && !command.getCommand().equalsIgnoreCase(CMD_SHUTDOWN)) {
                try {
                    command_successful = command.read(input);

                    if ( !command_successful ) {
                        // The end of the input stream has been reached. Close the connection.
                        break;
                    }

                    // If we could retrieve a command, then let's do the hocus op with it.
                    if ( StringTools.isNotEmpty(command.getLine())) {
                        command.parse();

                        if ( hasSession() && command.getCommand().equals(CMD_PONG) ) {
                            // The client answers the server's ping inside of a Session
                            ping_retries = 0;
                        }
                        else {
                            if ( !handleControlCommand(command, socket) ) {
                                // The Command is not implemented or was not successful,
                                // In that case, make sure that the client knows that the command wasn't successful.
                                output.write(toResponseBytes(ERR_NOT_IMPLEMENTED));
                                output.flush();
                            }
                        }
                    }
                }
                catch ( SocketTimeoutException sockexc ) {
                    if ( hasSession() ) {
                        // In case there is a session, we send a ping to the client from the server side.
                        if ( ping_retries < MAX_PING_RETRIES ) {
                            output.write(toResponseBytes(CMD_PING));
                            ping_retries++;
                        }
                        // In case we have had three ping retries without success,
                        // then we will assume that something is wrong with the connected client,
                        // and initiate the socket and session termination ourselves.
                        else {
                            output.write(toResponseBytes(RESP_SERVER_DISCONNECT));
                            throw sockexc;
                        }
                    }
                    else {
                        // In this case, we're still fairly early in protocol, it seems.
                        // For now, we just reset the server connection thread...
                        throw sockexc;
                    }
                }
            }
        }
        // If an IOException occurs, we immediately assume the connection to be closed.
        // There's little else we can do in this case.
        catch(IOException ioexc) {
        }
        // Finally, we  terminate the server socket and notfy the Client Session Manager of this fact.
        finally {
            try {socket.close();} catch (java.lang.Exception exc) {}
            log.info("Server: Connection closed.");
            getSessionManager().removeConnection(this);
        }
    }


    public void interrupt() {
        if (hasSession()) {
            try {
                socket.getOutputStream().write(toResponseBytes(RESP_SERVER_DISCONNECT));
                socket.close();
            } catch (IOException io) {

            }
        }
        super.interrupt();
    }



    /* ---------------------------------------------------------------------------------------
       Command handling methods
       ------------------------------------------------------------------------------------ */

    /**
     *  This method operates on the input from a Client,
     *  @returns boolean true if the command is known and successful,
     *                   false otherwise. An exception will be thrown in some other cases.
     */
    private final boolean handleControlCommand(CommandRequest command, Socket socket) throws java.io.IOException {
        OutputStream output = socket.getOutputStream();
        // Commands that can be executed
        // a)	at any point in time
        //  b)	after a Login command
        // 1. Commands that are possible at any point in time
        if (command.getCommand() != null) {
            if (command.getCommand().equals(CMD_QUIT)) {
                log.debug("Server: Command received - Quit");
                output.write(toResponseBytes(RESP_BYE));
                return true;
            }
            else if ( command.getCommand().equals(CMD_SHUTDOWN)) {
                log.debug("Server: Command received - Shutdown");
                getSessionManager().shutdown();
                output.write(toResponseBytes(RESP_OK));
                return true;
            }
            else if ( command.getCommand().equals(CMD_STATUS)) {
                log.debug("Server: Command received - Status");
                getSessionManager().showStatus();
                output.write(toResponseBytes(RESP_OK));
                return true;
            }
        }
        // The following block represents commands to log in to a context/to establish a client session
        return dispatchCommand(command, socket);
    }

    /**
     *  Handle the login command and the commands that require a valid session.
     *  <br>
     *  Returns false if the command could not be handled.
     */
    public boolean dispatchCommand(CommandRequest clnt_command, Socket socket) throws IOException {
        OutputStream output = socket.getOutputStream();
        if (clnt_command.getCommand() != null) {
            if (clnt_command.getCommand().equals(CMD_LOGIN)) {
                log.debug("Server: Command received - Login");
                FileStore filestore = ContextRegistry.getInstance().getContext(clnt_command.getParameter("context"));
                String adminpwdigest = clnt_command.getParameter("adminpwdigest");
                if (filestore != null) {
                    if (filestore.isPasswordProtected()) {
                        // Authentication needed...
                        if (adminpwdigest == null) {
                            output.write(toResponseBytes(ERR_AUTH_REQUIRED));
                            output.close();
                            return false;
                        }
                        else {
                            if (!filestore.checkPassword(PasswordDigest.decode(adminpwdigest.substring(5, adminpwdigest.length())))) {
                                output.write(toResponseBytes(ERR_AUTH_FAILED));
                                output.close();
                                return false;
                            }
                        }
                    }
                }
                else {
                    output.write(toResponseBytes(ERR_NO_SUCH_CONTEXT));
                    output.close();
                    return false;
                }

                // Create a new session for the connected user.
                Session session = new Session();
                session.setAddress(socket.getInetAddress());
                log.info("Server: Incoming Session Connection from: "+session.getAddress());
                session.setServer(getSessionManager().getServer());
                session.setFileStore(filestore);
                setSession(session);
                session.activate();
                getSessionManager().addSession(session);
                output.write(toResponseBytes(SESSION_PREFIX + new Long(session.getId()).toString()));
                return true;
            }
            else if ( clnt_command.getCommand().equals(CMD_CLEAR_LOCKS)) {
                log.debug("Server: Command received - Clear Locks");
                if ( !isSessionValid(clnt_command)) {
                    output.write(toResponseBytes(ERR_INVALID_SESSION));
                    output.close();
                }
                else {
                    handleClearLocks (clnt_command, socket);
                }
                return true;
            }
            else if ( clnt_command.getCommand().equals(CMD_GET)) {
                log.debug("Server: Command received - Get");
                if ( !isSessionValid(clnt_command)) {
                    output.write(toResponseBytes(ERR_INVALID_SESSION));
                    output.close();
                }
                else {
                    handleGet (clnt_command, socket);
                }
                return true;
            }

            else if ( clnt_command.getCommand().equals(CMD_PUT)) {
                log.debug("Server: Command received - Put");
                if ( !isSessionValid(clnt_command)) {
                    output.write(toResponseBytes(ERR_INVALID_SESSION));
                    output.close();
                }
                else {
                    handlePut (clnt_command, socket);
                }
                return true;
            }
            else if (clnt_command.getCommand().equals(CMD_LIST)) {
                log.debug("Server: Command received - List");
                if ( !isSessionValid(clnt_command)) {
                    output.write(toResponseBytes(ERR_INVALID_SESSION));
                    output.close();
                }
                else {
                    handleList (clnt_command, socket);
                }
                return true;
            }
            else if ( clnt_command.getCommand().equals(CMD_DELETE)) {
                log.debug("Server: Command received - Delete");
                if ( !isSessionValid(clnt_command)) {
                    output.write(toResponseBytes(ERR_INVALID_SESSION));
                    output.close();
                }
                else {
                    handleDelete(clnt_command, socket);
                }
                return true;
            }
            else if ( clnt_command.getCommand().equals(CMD_NEW)) {
                log.debug("Server: Command received - New");
                if ( !isSessionValid(clnt_command)) {
                    output.write(toResponseBytes(ERR_INVALID_SESSION));
                    output.close();
                }
                else {
                    Session session = lookupSession(clnt_command);
                    String fileid = session.getFileStore().createFileId(session);
                    if ( fileid != null ) {
                        output.write(toResponseBytes(FILEID_PREFIX+fileid));
                        output.close();
                    }
                    else {
                        output.write(toResponseBytes(ERR_NOT_POSSIBLE));
                        output.close();
                    }
                }
                return true;
            }            else if ( clnt_command.getCommand().equals(CMD_PASSWORD_CHANGE)) {
                log.debug("Server: Command received - Password Change");
                if ( !isSessionValid(clnt_command)) {
                    output.write(toResponseBytes(ERR_INVALID_SESSION));
                    output.close();
                }
                else {
                    handlePasswordChange(clnt_command, socket);
                }
                return true;
            }
        }
        // In case we could not handle the command...
        return false;
    }

    public final byte[] toResponseBytes (String msg) {
        return (msg+LINE_END).getBytes();
    }

    /**
     *  Return the error message for the passed error number; every number currently maps to ERR_NOT_IMPLEMENTED.
     */
    public byte[] errorResponse(int errorcode) {
        switch (errorcode) {
            default : {
                return toResponseBytes(ERR_NOT_IMPLEMENTED);
            }
        }
    }

    protected final void setSession(Session session) {
        this.session = session;
    }

    public final Session getSession() {
        return session;
    }

    public boolean hasSession() {
        return (session!=null);
    }


    public int awaitFileAccess(FileStore store, String fileid, Session session) {
        long exittime = System.currentTimeMillis()+LOCK_WAIT_SECONDS*1000;
        int ecode = store.getAccessState(fileid, session);
        // Retry once a second until the access state is 0 or 1, until the wait time has run out,
        // or until the connection is interrupted for shutdown.
        while  ( ecode != 0
                && ecode != 1
                && System.currentTimeMillis() < exittime ) {
            try { sleep(1000);} catch (InterruptedException iex){ break; }
            ecode = store.getAccessState(fileid, session);
        }
        return ecode;
    }


    /* ---------------------------------------------------------------------------------------
           Specific Command Handlers
           ------------------------------------------------------------------------------------ */

    public boolean handleDelete(CommandRequest command, Socket socket) throws IOException {
        OutputStream output = socket.getOutputStream();
        Session session = lookupSession(command);
        FileStore filestore = session.getFileStore();

        int acode = awaitFileAccess(filestore, command.getParameter("fileid"), session);
        if ( acode == 1 ) {
            output.write(toResponseBytes(ERR_NO_SUCH_FILE));
            output.close();
            return false;
        }
        else if ( acode == 3 ) {
            // Shouldn't happen, but let's have a precaution.
            output.write(toResponseBytes(ERR_SERVER_BUSY));
            output.close();
            return false;
        }

        // Open a file Lock
        int cmd_acode = filestore.lock(command.getParameter("fileId"), session);
        switch ( cmd_acode) {
            case 1 : {
                // In this case we have to unlock and return a correspondent error message.
                filestore.unlock(command.getParameter("fileid"), session);
                output.write(toResponseBytes(ERR_NO_SUCH_FILE));
                output.close();
                return false;
            }
            case 2 : {
                // TODO: Write a counter for this kind of event
                filestore.unlock(command.getParameter("fileid"), session);
                output.write(toResponseBytes(ERR_FILE_LOCKED));
                output.close();
                return false;
            }
            default : {
                // After locking, our session is granted exclusive access to this File.
                // Delete the File
                int tcode = filestore.delete(command.getParameter("fileId"), session);
                if ( tcode == 6 ) {
                    filestore.clearLocks(command.getParameter("fileid"), session);
                    filestore.unlock(command.getParameter("fileid"), session);
                    output.write(toResponseBytes(ERR_FILE_OPERATION));
                    output.close();
                    return false;
                }
                else {
                    output.write(toResponseBytes(RESP_DONE));
                }
                output.close();
                return true;
            }
        }
    }

    /**
     *  Receive a file from the Client and store it under the file id given in the command.
     */
    public boolean handlePut(CommandRequest command, Socket socket) throws IOException {
        InputStream input = socket.getInputStream();
        OutputStream output = socket.getOutputStream();
        Session session = lookupSession(command);
        FileStore filestore = session.getFileStore();
        int acode = awaitFileAccess(filestore, command.getParameter("fileid"), session);
        if ( acode == 1 ) {
            output.write(toResponseBytes(ERR_NO_SUCH_FILE));
            output.close();
            return false;
        }
        else if ( acode == 3 ) {
            // Shouldn't happen, but let's have a precaution.
            output.write(toResponseBytes(ERR_SERVER_BUSY));
            output.close();
            return false;
        }

        int cmd_acode = filestore.lock(command.getParameter("fileId"), session);
        switch (cmd_acode) {
            case 1: {
                // In this case we have to unlock and return a correspondent error message.
                filestore.unlock(command.getParameter("fileid"), session);
                output.write(toResponseBytes(ERR_NO_SUCH_FILE));
                output.close();
                return false;
            }
            case 2 : {
                // TODO: Write a counter for this kind of event
                filestore.unlock(command.getParameter("fileid"), session);
                output.write(toResponseBytes(ERR_FILE_LOCKED));
                output.close();
                return false;
            }
            default : {
                // After locking, our session is granted exclusive access to this File.
                // The Client can now send the data to be stored under the given ID.

                // The input file chunk writer writes to the file path returned from filestore.getFilePath(), with ".new" appended
                FileChunkWriter writer;
                try {
                    // The filename is changed, as we can't overwrite a file that is currently being read(?) from the current FileChunkWriter instance of another channel
                    // (even if it isn't at that moment)
                    writer = new FileChunkWriter(new FileOutputStream(filestore.getFilePath(command.getParameter("fileId"))+".new"), filestore.getWriteSettings());
                }
                catch (FileNotFoundException fnf) {
                    filestore.unlock(command.getParameter("fileid"), session);
                    output.write(toResponseBytes(ERR_NO_SUCH_FILE));
                    output.close();
                    return false;
                }
                catch (Exception exc) {
                    filestore.unlock(command.getParameter("fileid"), session);
                    output.write(toResponseBytes(ERR_FILE_OPERATION));
                    output.close();
                    return false;
                }

                try {

                    // Inform the client, that he may stream the file.
                    output.write(toResponseBytes(RESP_READY_TO_RECEIVE));
                    output.flush();
                    log.info("Server: Receiving File...");

                    // When the Client decides to end a transmission, the writer will be in a shutdown state, without having written any data. Otherwise
                    // it will end with that state, when the amount of expected bytes have been written. Hopefully,
                    // a maximum transactional safety can thus be implemented.
                    // TODO: However, this idea is still based on a trust in the clients && intermediary networks' stability.
                    int count;
                    int BUFFER_SIZE = 100;
                    byte[] buffer = new byte[BUFFER_SIZE];
                    count = 0;
                    while (!writer.isFinished() && count != -1) {
                        count = input.read(buffer, 0, BUFFER_SIZE);
                        try {
                            writer.write(buffer, 0, count);
                        }
                        // In case the file could not be written successfully, we must be sure...
                        // ... to delete it from the server and to
                        catch (IOException ioex) {
                            try {
                                writer.close();
                            } catch (Exception ex) {
                            }
                            new File(filestore.getFilePath(command.getParameter("fileId"))+".new").delete();
                            // ... to unlock it.
                            filestore.unlock(command.getParameter("fileid"), session);
                            // Inform the client that something failed.
                            output.write(toResponseBytes(ERR_FILE_OPERATION));
                            output.close();
                            return false;
                        }
                    }
                    log.info("Server: File successfully received.");
                    writer.close();
                }
                // In case there is a communication error, make sure to unlock the file or else it will get stuck.
                catch (IOException exc) {
                    try {
                        writer.close();
                    } catch (Exception ex) {
                    }
                    filestore.unlock(command.getParameter("fileid"), session);
                    new File(filestore.getFilePath(command.getParameter("fileId"))+".new").delete();
                    throw (exc);
                }

                // At this point, the client has completed the transfer and the file should be safely stored on the server...
                // The next step now is to actually move the file to where it belongs.
                if ( writer.isFinished()) {
                    if (new File(filestore.getFilePath(command.getParameter("fileId"))).delete() &&
                            new File(filestore.getFilePath(command.getParameter("fileId"))+".new").renameTo(new File(filestore.getFilePath(command.getParameter("fileId"))))) {
                        // Set the registry data
                        String[] values = new String[20];
                        String attr;
                        for (int attrid = 1; attrid <= 20; attrid++) {
                            attr = command.getParameter("attribute"+attrid);
                            if ( attr == null) attr = "";
                            values[attrid-1] = attr;
                        }
                        // If this operation fails, we are in big trouble, and the system may now be in an undefined state, as we can't be
                        // sure of where the data is after this (database failure).
                        int rcode = filestore.setAttributes(command.getParameter("fileid"), values, session);
                        if ( rcode == 0 ) {
                            // The file was successfully stored in the file store on the server and the name of the file was changed to
                            // the name that is now reflected in the file registry.
                            // Also, other clients may now access the file in question.
                            filestore.unlock(command.getParameter("fileid"), session);
                            output.write(toResponseBytes(RESP_DONE));
                            output.close();
                            return true;
                        }
                        else {
                            // In this case, we can safely assume that the File on the disk does not reflect the registry data.
                            filestore.unlock(command.getParameter("fileid"), session);
                            output.write(toResponseBytes(ERR_DATABASE));
                            output.close();
                            return false;
                        }
                    }
                    // Deleting the old file or moving the new file to where it belongs failed.
                    else output.write(toResponseBytes(ERR_FILE_OPERATION));
                }
                output.close();
                new File(filestore.getFilePath(command.getParameter("fileId"))+".new").delete();
                filestore.unlock(command.getParameter("fileid"), session);
                return false;
            }
        }
    }

    public boolean handleClearLocks(CommandRequest command, Socket socket) throws IOException {
        OutputStream output = socket.getOutputStream();
        Session session = lookupSession(command);
        FileStore filestore = session.getFileStore();
        int acode = awaitFileAccess(filestore, command.getParameter("fileid"), session);
        if ( acode == 1 ) {
            output.write(toResponseBytes(ERR_NO_SUCH_FILE));
            output.close();
            return false;
        }
        else if ( acode == 3 ) {
            // Shouldn't happen, but let's have a precaution (otherwise we may get a transient state...).
            output.write(toResponseBytes(ERR_SERVER_BUSY));
            output.close();
            return false;
        }

        int ecode = filestore.clearLocks(command.getParameter("fileid"), session);
        if ( ecode == 2 ) {
            // In this case we have to unlock and return a correspondent error message.
            filestore.unlock(command.getParameter("fileid"), session);
            output.write(toResponseBytes(ERR_FILE_LOCKED));
            output.close();
            return false;
        }
        else if ( ecode == 6 ) {
            // Unlock and return a corresponding message.
            filestore.unlock(command.getParameter("fileid"), session);
            output.write(toResponseBytes(ERR_FILE_OPERATION));
            output.close();
            return false;
        }
        else {
            // At this point, we have successfully deleted any orphaned locks that might exist.
            output.write(toResponseBytes(RESP_DONE));
        }
        filestore.unlock(command.getParameter("fileid"), session);
        return true;
    }

    public boolean handleGet (CommandRequest command, Socket socket) throws java.io.IOException {
        OutputStream output = socket.getOutputStream();

        Session session = lookupSession(command);
        FileStore filestore = session.getFileStore();

        // Wait for access to the file
        // ---------------------------------------------------------------------------------------
        int acode = awaitFileAccess(filestore, command.getParameter("fileid"), session);
        if ( acode == 1 ) {
            output.write(toResponseBytes(ERR_NO_SUCH_FILE));
            output.close();
            return false;
        }
        else if ( acode == 3 ) {
            // Shouldn't happen, but let's have a precaution.
            output.write(toResponseBytes(ERR_SERVER_BUSY));
            output.close();
            return false;
        }

        if ( command.getParameter("readonly") != null
                && !"0".equals(command.getParameter("readonly")) ) {

            // If the client specified "readonly" parameter as something other than "0", nothing complicated happens:
            // The file is not locked and will simply be read by the client in the following code block.
        }
        else {
            // This section is reached if the client omits the "readonly" parameter or sets it to "0".
            // The file is then locked for this session.
            int cmd_acode = filestore.lock(command.getParameter("fileId"), session);
            switch (cmd_acode) {
                case 1: {
                    // In this case we have to unlock and return a correspondent error message.
                    filestore.unlock(command.getParameter("fileid"), session);
                    output.write(toResponseBytes(ERR_NO_SUCH_FILE));
                    output.close();
                    return false;
                }
                case 2: {
                    // TODO: Write a counter for this kind of event
                    filestore.unlock(command.getParameter("fileid"), session);
                    output.write(toResponseBytes(ERR_FILE_LOCKED));
                    output.close();
                    return false;
                }
            }
        }


        // Retrieve the existing file from the disk
        FileChunkReader reader;
        try {
            reader = new FileChunkReader(new FileInputStream(filestore.getFilePath(command.getParameter("fileId"))),
                                         filestore);
        }
        catch (FileNotFoundException fnf) {
            filestore.clearLocks(command.getParameter("fileid"), session);
            filestore.unlock(command.getParameter("fileid"), session);
            output.write(toResponseBytes(ERR_NO_SUCH_FILE));
            output.close();
            return false;
        }
        catch (Exception exc) {
            filestore.clearLocks(command.getParameter("fileid"), session);
            filestore.unlock(command.getParameter("fileid"), session);
            output.write(toResponseBytes(ERR_FILE_OPERATION));
            output.close();
            return false;
        }

        try {
            // The Client now shall receive the file. So first, let's inform it, that data is forthcoming.
            output.write(toResponseBytes((DATA_HEADER)));
            int bytes_read;
            int BUFFER_SIZE = 100;
            byte[] buffer = new byte[BUFFER_SIZE];
            try {
                bytes_read = reader.read(buffer, 0, BUFFER_SIZE);
            }
            catch (IOException ioex) {
                reader.close();
                filestore.clearLocks(command.getParameter("fileid"), session);
                filestore.unlock(command.getParameter("fileid"), session);
                output.write(toResponseBytes(ERR_FILE_OPERATION));
                output.close();
                return false;
            }

            while (bytes_read != -1) {
                output.write(buffer, 0, bytes_read);
                try {
                    bytes_read = reader.read(buffer, 0, BUFFER_SIZE);
                }
                catch (IOException ioex) {
                    reader.close();
                    filestore.clearLocks(command.getParameter("fileid"), session);
                    filestore.unlock(command.getParameter("fileid"), session);
                    output.write(toResponseBytes(ERR_FILE_OPERATION));
                    output.close();
                    return false;
                }
            }

            reader.close();
        }
        catch (IOException exc) {
            reader.close();
            filestore.clearLocks(command.getParameter("fileid"), session);
            // The Client connection has stopped working abruptly. We will unlock the file nonetheless, so that other
            // clients who are trying to get the same file are not prevented from accessing it.
            filestore.unlock(command.getParameter("fileid"), session);
            throw(exc);
        }

        // Release the lock
        filestore.unlock(command.getParameter("fileid"), session);

        // Close the output stream to the client and signal a successful completion of the operation
        output.close();
        return true;
    }


    /**
     *  Return the full list of fileid's and their registered attributes.
     */
    public boolean handleList(CommandRequest command, Socket socket) throws IOException {
        OutputStream output = socket.getOutputStream();

        Session session = lookupSession(command);
        FileStore filestore = session.getFileStore();

        // Write the data header and the list to the output.
        output.write(toResponseBytes((DATA_HEADER)));
        output.write(toResponseBytes((filestore.listFiles())));
        output.close();
        return true;
    }

    public boolean handlePasswordChange(CommandRequest command, Socket socket) throws IOException {
        OutputStream output = socket.getOutputStream();
        Session session = lookupSession(command);
        FileStore filestore = session.getFileStore();
        String oldpw = command.getParameter("old");
        String newpw = command.getParameter("new");
        oldpw = oldpw.substring(5, oldpw.length());
        newpw = newpw.substring(5, newpw.length());
        byte[] olddigest = PasswordDigest.decode(oldpw);
        byte[] newdigest = PasswordDigest.decode(newpw);
        if ( !filestore.checkPassword(olddigest) ) {
            output.write(toResponseBytes(ERR_AUTH_FAILED));
            output.close();
            return false;
        }
        else {
            filestore.setPassword(newdigest);
            output.write(toResponseBytes(RESP_DONE));
            output.close();
            return true;
        }
    }

    /**
     *  Check if the session id contained in a command contains a valid Id.
     */
    protected boolean isSessionValid(CommandRequest command) {
        long sessionid;
        try {
            sessionid = new Long(command.getParameter("session")).longValue();
        }
        catch (Exception exc) {
            return false;
        }
        return getSessionManager().isSessionValid(sessionid, getSocket().getInetAddress());
    }

    /**
     *  Lookup the session Id contained in the passed command.
     *  <br>
     *  If no valid session id is contained, this method returns null.
     */
    protected Session lookupSession(CommandRequest command) {
        long sessionid;
        try {
            sessionid = new Long(command.getParameter("session")).longValue();
        }
        catch (Exception exc) {
            return null;
        }
        return getSessionManager().getSession(sessionid);
    }

}
