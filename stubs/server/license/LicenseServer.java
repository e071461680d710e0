// Stand-in for the license (activation) server that the app asks for a license key with an
// activation code (GET <commons_MOAS_server_url>/toas-01.ashx?code=...), which is not reachable
// here. The start and tests run it on the port of that address; it listens on 127.0.0.1 only and
// refuses every request with an activation response holding an error.
package server.license;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;

public class LicenseServer {

    private static final String REFUSAL = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<MILERIO_ActivationResponse><Error>"
            + "<Description>Activation code not accepted</Description>"
            + "</Error></MILERIO_ActivationResponse>";

    private final HttpServer server;

    private volatile String lastQuery;

    private LicenseServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            lastQuery = exchange.getRequestURI().getRawQuery();
            byte[] body = REFUSAL.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** Starts the server on the port of the given address (the app's server url). */
    public static LicenseServer start(String serverUrl) throws IOException {
        return new LicenseServer(URI.create(serverUrl).getPort());
    }

    /** The query of the last request, or null. */
    public String getLastQuery() {
        return lastQuery;
    }

    public void stop() {
        server.stop(0);
    }
}
