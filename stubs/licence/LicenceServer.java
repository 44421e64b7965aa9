/*
 * Stand-in for the licence server that NfcReader's licence check (LicenseValidator.ValidationTask) asks. The real
 * server is not rebuilt: this one listens on this machine, at the address of src/main/resources/licence.properties,
 * and refuses every request (HTTP 403), so no licence is ever granted.
 */
package licence;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public final class LicenceServer {
    private final HttpServer server;
    /** Requests answered so far. */
    public volatile int requests;

    private LicenceServer(HttpServer server) {
        this.server = server;
    }

    /** Starts the stand-in at the address of the licence setting (this machine). */
    public static LicenceServer start() throws IOException {
        Properties settings = new Properties();
        try (InputStream in = LicenceServer.class.getResourceAsStream("/licence.properties")) {
            settings.load(in);
        }
        URI url = URI.create(settings.getProperty("server.url"));
        HttpServer http = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
        LicenceServer stub = new LicenceServer(http);
        http.createContext("/", exchange -> {
            stub.requests++;
            exchange.getRequestBody().readAllBytes();
            byte[] body = "refused".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(403, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        http.start();
        return stub;
    }

    public void stop() {
        server.stop(0);
    }
}
