package ch.talterio.jastine.server;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Properties;

/**     The start of the JSTP file-store server.
 *      <br>
 *      It reads its configuration from the properties file named as the argument, or else from the
 *      example jastine-server.properties beside this class: "port", "address" (the loopback address
 *      when absent) and the contexts ("context.<name>=<directory>").
 */
public class JastineServer {

    public static void main(String[] args) throws IOException {
        Properties config = new Properties();
        InputStream input = args.length > 0 ? new FileInputStream(args[0])
                                            : JastineServer.class.getResourceAsStream("jastine-server.properties");
        try { config.load(input); } finally { input.close(); }
        ContextRegistry.getInstance().configure(config);
        ServerSocket server = new ServerSocket(Integer.parseInt(config.getProperty("port").trim()), 50,
                                               InetAddress.getByName(config.getProperty("address")));
        new SessionManager(server).start();
    }
}
