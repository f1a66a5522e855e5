/*
 * Starts a JastineServer on a free loopback port from a properties file written here, and drives
 * it with a small client: commands go out as UTF-8 lines ending in ServerConnection.LINE_END, and
 * answers are read a line at a time or, for one-shot requests, until the server closes the
 * connection. Covers greeting and control commands, login per context, password change, upload,
 * listing, download, deletion, locking during an upload, and shutdown. One server serves all tests
 * but the shutdown test, which starts its own so the shared one keeps running.
 */
package ch.talterio.jastine.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The JSTP server as started by JastineServer, talked to over loopback sockets.
 */
public class ServerConnectionTest {
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static int port;
    /** The login connections, which carry the sessions, stay open (and referenced) during the test. */
    private static List logins = new ArrayList();

    @BeforeClass
    public static void startServer() throws Exception {
        port = start("main");
    }

    /** Start a server on a free loopback port with the contexts "open" and "protected", as the README does. */
    private static int start(String name) throws Exception {
        ServerSocket probe = new ServerSocket(0);
        // Binding port 0 yields a free port, which is released again for the server to bind.
        int free = probe.getLocalPort();
        probe.close();
        Properties config = new Properties();
        config.setProperty("port", Integer.toString(free));
        // Each server gets its own directories under its name, so the two servers share no files.
        config.setProperty("context.open", new File(folder.getRoot(), name+"/open").getPath());
        config.setProperty("context.protected", new File(folder.getRoot(), name+"/protected").getPath());
        File file = new File(folder.getRoot(), name+".properties");
        OutputStream output = new FileOutputStream(file);
        config.store(output, null);
        output.close();
        // start returns the port once main returns, and the tests connect right after.
        JastineServer.main(new String[] {file.getPath()});
        return free;
    }

    @Test
    public void greetsAndAnswersControlCommandsInAnyCase() throws Exception {
        Socket socket = connect(port);
        // A lower-case quit is accepted: BYE, then the server closes the connection.
        send(socket, "quit");
        assertEquals("BYE", readLine(socket.getInputStream()));
        assertEquals(-1, socket.getInputStream().read());
        socket = connect(port);
        // An unknown command is answered with an error, and the connection stays open for the
        // STATUS that follows.
        send(socket, "FOO");
        assertEquals("ERROR 101 NOT IMPLEMENTED", readLine(socket.getInputStream()));
        send(socket, "STATUS");
        assertEquals("OK", readLine(socket.getInputStream()));
    }

    @Test
    public void loginOpensSessionOnlyForKnownContext() throws Exception {
        // request reads until the server closes, so a refused login also ends its connection.
        assertEquals("ERROR 500 NO SUCH CONTEXT", request(port, "LOGIN context=nosuch"));
        assertTrue(login("open", null).startsWith("SESSION="));
        // Further commands on the connection that carries the session are answered too.
        Socket session = (Socket) logins.get(logins.size()-1);
        send(session, "STATUS");
        assertEquals("OK", readLine(session.getInputStream()));
        // A session id that no login returned is rejected.
        assertEquals("ERROR 501 INVALID SESSION", request(port, "NEW session=12345"));
    }

    @Test
    public void passwordChangeProtectsLogin() throws Exception {
        String session = sessionId(login("protected", null));
        // Once the new password is set, a login without a digest needs authentication, a wrong
        // digest fails, and the right one opens a session.
        assertEquals("DONE", request(port, "PWC session="+session+" old="+digest("")+" new="+digest("geheim")));
        assertEquals("ERROR 505 AUTHENTICATION REQUIRED", request(port, "LOGIN context=protected"));
        assertEquals("ERROR 506 AUTHENTICATION FAILED", login("protected", "falsch"));
        assertTrue(login("protected", "geheim").startsWith("SESSION="));
        // A wrong old digest fails the change.
        assertEquals("ERROR 506 AUTHENTICATION FAILED",
                     request(port, "PWC session="+session+" old="+digest("falsch")+" new="+digest("neu")));
    }

    @Test
    public void putStoresPayloadAndAttributesForListAndGet() throws Exception {
        String session = sessionId(login("open", null));
        String fileid = newFile(session);
        // The payload's end-of-file marker crosses the server's 100-byte reads.
        byte[] payload = new byte[190];
        // i * 7 cast to byte gives varied values, including ones above 127.
        for (int i = 0; i < payload.length; i++) payload[i] = (byte) (i*7);
        Socket put = connect(port);
        // Attribute values are sent URL-encoded, and the key is spelled fileId here but fileid
        // elsewhere.
        send(put, "PUT session="+session+" fileId="+fileid+" attribute1=Steuererkl%C3%A4rung+2024 attribute3=a%3Bb");
        assertEquals("READY TO RECEIVE FILE", readLine(put.getInputStream()));
        put.getOutputStream().write(payload);
        send(put, ServerConnection.EOF_MARKER);
        assertEquals("DONE", readLine(put.getInputStream()));

        String list = new String(requestBytes(port, "LST session="+session), "UTF-8");
        // A listing line is the file id followed by its attributes separated by semicolons, as
        // sent, with the unset attribute2 empty; %3B keeps the semicolon inside attribute3 from
        // splitting it.
        assertTrue(list, list.startsWith("DATA\r\n")
                   && list.contains("\n"+fileid+";Steuererkl%C3%A4rung+2024;;a%3Bb;;;;;;;;;;;;;;;;;\r\n"));
        // GET answers a DATA line followed by the raw bytes until the server closes.
        assertArrayEquals(payload, data(requestBytes(port, "GET session="+session+" fileid="+fileid)));
    }

    @Test
    public void deleteRemovesFile() throws Exception {
        String session = sessionId(login("open", null));
        String fileid = newFile(session);
        assertEquals("DONE", request(port, "DEL session="+session+" fileid="+fileid));
        assertEquals("ERROR 502 NO SUCH FILE", request(port, "GET session="+session+" fileid="+fileid));
        // After deletion, GET fails and the listing no longer names the file.
        assertFalse(request(port, "LST session="+session).contains(fileid));
    }

    @Test
    public void fileLockedByUploadIsRefusedUntilUploadEnds() throws Exception {
        String owner = sessionId(login("open", null));
        String other = sessionId(login("open", null));
        String fileid = newFile(owner);
        Socket put = connect(port);
        send(put, "PUT session="+owner+" fileid="+fileid);
        assertEquals("READY TO RECEIVE FILE", readLine(put.getInputStream()));

        long start = System.currentTimeMillis();
        assertEquals("ERROR 504 THIS FILE IS CURRENTLY LOCKED BY ANOTHER SESSION",
                     request(port, "GET session="+other+" fileid="+fileid));
        // The other session's GET is refused only after about LOCK_WAIT_SECONDS; one second of
        // slack is allowed.
        assertTrue(System.currentTimeMillis()-start >= (ServerConnection.LOCK_WAIT_SECONDS-1)*1000);

        // An upload that ends without the end-of-file marker leaves the file as it was and unlocks it.
        put.getOutputStream().write("half".getBytes());
        // Shutting down output ends the stream without the marker; the server then closes, and the
        // new file still holds 0 bytes.
        put.shutdownOutput();
        assertEquals(-1, put.getInputStream().read());
        assertEquals(0, data(requestBytes(port, "GET session="+other+" fileid="+fileid)).length);

        Socket clear = connect(port);
        send(clear, "CLR session="+other+" fileid="+fileid);
        assertEquals("DONE", readLine(clear.getInputStream()));
        send(clear, "QUIT");
        assertEquals("BYE", readLine(clear.getInputStream()));
        // CLR on an id that names no file fails with 502.
        assertEquals("ERROR 502 NO SUCH FILE", request(port, "CLR session="+other+" fileid=4711"));
    }

    @Test
    public void shutdownEndsSessionsAndListening() throws Exception {
        int own = start("shutdown");
        Socket login = connect(own);
        send(login, "LOGIN context=open");
        assertTrue(readLine(login.getInputStream()).startsWith("SESSION="));
        // SHUTDOWN is answered OK on its own connection, and the open session receives the
        // disconnect line before being closed.
        assertEquals("OK", request(own, "SHUTDOWN"));
        assertEquals("SERVER INITIATED SESSION DISCONNECT", readLine(login.getInputStream()));
        assertEquals(-1, login.getInputStream().read());
        try {
            // The connect must fail, or succeed only by connecting to itself.
            Socket probe = new Socket("127.0.0.1", own);
            probe.close();
            // a closed ephemeral port on loopback can connect to itself
            if (probe.getLocalPort() != own) fail("server still accepts connections");
        }
        catch (ConnectException expected) {
        }
    }

    /* ---------------------------------------------------------------------------------------
       Client side of the protocol
       ------------------------------------------------------------------------------------ */

    private static Socket connect(int port) throws IOException {
        Socket socket = new Socket("127.0.0.1", port);
        // A read timeout of 30 seconds makes a silent server fail the test instead of hanging it;
        // every connection starts with the greeting checked here.
        socket.setSoTimeout(30000);
        assertEquals(ServerConnection.GREETING, readLine(socket.getInputStream()));
        return socket;
    }

    private static void send(Socket socket, String line) throws IOException {
        socket.getOutputStream().write((line+ServerConnection.LINE_END).getBytes("UTF-8"));
        socket.getOutputStream().flush();
    }

    private static String readLine(InputStream input) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        // Bytes are read one at a time up to \n or the end of the stream, and \r is dropped, so
        // CRLF and LF both end a line; decoding the bytes together keeps multi-byte characters
        // intact.
        for (int b = input.read(); b != '\n' && b != -1; b = input.read()) {
            if ( b != '\r' ) line.write(b);
        }
        return line.toString("UTF-8");
    }

    /** Send one request on its own connection and return everything the server answers until it closes. */
    private static byte[] requestBytes(int port, String line) throws IOException {
        Socket socket = connect(port);
        send(socket, line);
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        InputStream input = socket.getInputStream();
        // Reads until the server closes; a server that never closes runs into the 30-second
        // timeout.
        for (int b = input.read(); b != -1; b = input.read()) answer.write(b);
        socket.close();
        return answer.toByteArray();
    }

    private static String request(int port, String line) throws IOException {
        // trim drops the CRLF after the answer.
        return new String(requestBytes(port, line), "UTF-8").trim();
    }

    private static String login(String context, String password) throws Exception {
        Socket socket = connect(port);
        // Kept in logins before sending, so the socket stays open and referenced whatever the
        // answer.
        logins.add(socket);
        // Without a password the adminpwdigest parameter is left out entirely.
        send(socket, "LOGIN context="+context+(password == null ? "" : " adminpwdigest="+digest(password)));
        return readLine(socket.getInputStream());
    }

    private static String sessionId(String answer) {
        assertTrue(answer, answer.startsWith(ServerConnection.SESSION_PREFIX));
        return answer.substring(ServerConnection.SESSION_PREFIX.length());
    }

    private static String newFile(String session) throws IOException {
        String answer = request(port, "NEW session="+session);
        assertTrue(answer, answer.startsWith(ServerConnection.FILEID_PREFIX));
        return answer.substring(ServerConnection.FILEID_PREFIX.length());
    }

    private static byte[] data(byte[] answer) {
        // Math.min keeps the check valid for answers shorter than six bytes, and the assertion
        // fails before the copy would get a negative size.
        assertEquals("DATA\r\n", new String(answer, 0, Math.min(6, answer.length)));
        byte[] data = new byte[answer.length-6];
        System.arraycopy(answer, 6, data, 0, data.length);
        return data;
    }

    private static String digest(String password) throws Exception {
        byte[] sha = MessageDigest.getInstance("SHA-1").digest(password.getBytes("UTF-8"));
        // SHA-1 over the UTF-8 bytes, Base64 with a {SHA} prefix, then URL-encoded so the digest
        // fits into one command line.
        return URLEncoder.encode("{SHA}"+Base64.getEncoder().encodeToString(sha), "UTF-8");
    }
}
