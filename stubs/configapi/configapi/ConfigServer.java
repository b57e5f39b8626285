/*
 * Stand-in for the config API server that ActivitySplash asks for /config/<id>. On 127.0.0.1 it
 * answers GET /config/<id> with the JSON stored as <id>.json in a folder (stubs/config for the
 * app's own), and HTTP 404 for an id it holds no config for.
 */
package configapi;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class ConfigServer {

    private final HttpServer server;

    public ConfigServer(Path folder) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/config/", exchange -> {
            String id = exchange.getRequestURI().getPath().substring("/config/".length());
            Path file = folder.resolve(id + ".json");
            boolean found = exchange.getRequestMethod().equals("GET") && id.matches("[0-9]+")
                    && Files.isRegularFile(file);
            byte[] body = found ? Files.readAllBytes(file)
                    : "{\"meta\":{\"status_code\":404}}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** The base url to set as RenterixApiController.URLYENIAPI. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
