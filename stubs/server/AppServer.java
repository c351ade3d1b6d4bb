// Stand-in for the app's list server, which can't be had here. Run it as
//   java stubs/server/AppServer.java PORT DATA_DIR
// GET /LIST/APP_ID answers DATA_DIR/APP_ID/LIST.json (404 when there is none), and
// POST /token/APP_ID appends the posted token to DATA_DIR/APP_ID/tokens.txt.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

public class AppServer {

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("Serving " + args[1] + " on port " + server.getAddress().getPort());
    }

    /** Starts the server on the port (0 takes a free one) and returns it running. */
    public static HttpServer start(int port, Path dataDir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange, dataDir);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange, Path dataDir) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().substring(1).split("/");
        if (parts.length != 2) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        Path appDir = dataDir.resolve(parts[1]);
        if (parts[0].equals("token") && exchange.getRequestMethod().equals("POST")) {
            String token = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Files.createDirectories(appDir);
            Files.write(appDir.resolve("tokens.txt"), (token + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            exchange.sendResponseHeaders(200, -1);
            return;
        }
        Path list = appDir.resolve(parts[0] + ".json");
        if (!exchange.getRequestMethod().equals("GET") || !Files.isRegularFile(list)) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        byte[] body = Files.readAllBytes(list);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
    }
}
