/*
 * Stand-in for the broadcaster kit's server, which can't be had here. It answers GET /{identifier}
 * with {"streamURL": "..."} for the identifiers it was given, and 404 for any other.
 *
 * Run: java stubs/BroadcasterServer.java PORT IDENTIFIER=STREAM_URL...
 */

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class BroadcasterServer {

    public static void main(String[] args) throws IOException {
        Map<String, String> streams = new HashMap<>();
        for (int i = 1; i < args.length; i++) {
            String[] pair = args[i].split("=", 2);
            streams.put(pair[0], pair[1]);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            String url = streams.get(exchange.getRequestURI().getPath().substring(1));
            if (url == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                String escaped = url.replace("\\", "\\\\").replace("\"", "\\\"");
                byte[] body = ("{\"streamURL\": \"" + escaped + "\"}").getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        System.out.println("Broadcaster kit stand-in on port " + args[0] + ": " + streams);
    }
}
