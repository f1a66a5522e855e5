package ch.talterio.jastine.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

/**     A CommandRequest is one request line of the protocol: "CMD name=value name=value ...".
 *      <br>
 *      The values are URL-encoded (UTF-8). The line is read byte by byte, so that a file
 *      sent after the line (PUT) can be read from the same stream.
 */
public class CommandRequest {
    private String line = "";
    private String command = "";
    private Map parameters = new HashMap();

    /**
     *  Read the next line, which ends with CRLF (or LF), from the stream.
     *  @return false if the end of the stream has been reached before any byte of a line.
     */
    public boolean read(InputStream input) throws IOException {
        line = "";
        command = "";
        parameters.clear();
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        int b = input.read();
        if ( b == -1 ) return false;
        while ( b != -1 && b != '\n' ) {
            buffer.write(b);
            b = input.read();
        }
        line = buffer.toString("ISO-8859-1");
        if ( line.endsWith("\r") ) line = line.substring(0, line.length()-1);
        return true;
    }

    /**
     *  Split the line into the command, which is upper-cased, and its parameters,
     *  whose names are kept in lower case.
     */
    public void parse() throws IOException {
        StringTokenizer tokens = new StringTokenizer(line, " ");
        if ( tokens.hasMoreTokens() ) command = tokens.nextToken().toUpperCase(Locale.ENGLISH);
        while ( tokens.hasMoreTokens() ) {
            String token = tokens.nextToken();
            int eq = token.indexOf('=');
            if ( eq > 0 ) {
                parameters.put(token.substring(0, eq).toLowerCase(Locale.ENGLISH),
                               URLDecoder.decode(token.substring(eq+1), "UTF-8"));
            }
        }
    }

    public String getLine() {
        return line;
    }

    public String getCommand() {
        return command;
    }

    /**
     *  Return the value of the named parameter, ignoring the case of the name, or null if it is absent.
     */
    public String getParameter(String name) {
        return (String) parameters.get(name.toLowerCase(Locale.ENGLISH));
    }
}
