/*
 * Stand-in for the maker's promo server (an ad service that can't be had here): answers GET
 * requests by their path from the sample files in stubs/promo/site, and 404 for any other path.
 * The app's fixed addresses reach it through the JVM's proxy setting (http.proxyHost and
 * http.proxyPort point at this machine), so a request line carries a full URL; only its path
 * counts. Start: java -cp target/test-classes promo.PromoServer [port], port 18080 by default.
 */
package promo;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class PromoServer {
    private final HttpServer server;

    public PromoServer(int port, Path site) throws IOException {
        final Path root = site.toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            boolean found = "GET".equals(exchange.getRequestMethod()) && file.startsWith(root) && Files.isRegularFile(file);
            byte[] body = found ? Files.readAllBytes(file) : new byte[0];
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        new PromoServer(port, Paths.get("stubs/promo/site"));
        System.out.println("Promo server stand-in on 127.0.0.1:" + port);
    }
}
