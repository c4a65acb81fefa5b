// Stand-in for the readings feed (GET /v2/reader.php?date=yyyyMMdd&type=T&lang=SP), which these
// machines cannot reach. It answers from files: FOLDER/<date>/<type> as UTF-8, 404 when missing.
// Start it by itself with: java stubs/feed/FeedServer.java PORT FOLDER
package feed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class FeedServer {

    /** Listens on 127.0.0.1 only; port 0 takes a free port (see getAddress()). */
    public static HttpServer start(int port, Path folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/v2/reader.php", exchange -> answer(exchange, folder));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, Path folder) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        // The lang parameter is parsed but never used, so every language gets the same file; a
        // missing date or type becomes the folder or file name "null".
        Path file = folder.resolve(String.valueOf(query.get("date"))).resolve(String.valueOf(query.get("type")));
        byte[] body = Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) {
                out.write(body);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("Feed stand-in on http://127.0.0.1:" + server.getAddress().getPort());
    }
}
