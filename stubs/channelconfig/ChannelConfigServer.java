/*
 * Local replacement of the channel-config server: answers GET
 * /api/other/file/channel_migrate_ban.cfg with the entry of a JSON file keyed by the request's
 * app_channel (404 when the channel has none). Usage: ChannelConfigServer [port [json file]],
 * by default 8090 and stubs/channelconfig/channel_migrate_ban.json.
 */
package channelconfig;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class ChannelConfigServer {
    public static final String PATH = "/api/other/file/channel_migrate_ban.cfg";

    private final HttpServer server;

    public ChannelConfigServer(int port, String dataFile) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext(PATH, exchange -> answer(exchange, dataFile));
    }

    public int start() {
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static void answer(HttpExchange exchange, String dataFile) throws IOException {
        int status = 404;
        String body = "{}";
        try {
            String channel = param(exchange.getRequestURI().getRawQuery(), "app_channel");
            JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
            JSONObject entry = data.optJSONObject(channel);
            if (entry != null) {
                status = 200;
                body = entry.toString();
            }
        } catch (Exception e) {
            status = 500;
            body = "{\"error\":\"" + e.getMessage() + "\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String param(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equals(name)) {
                    return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return "";
    }

    public static void main(String[] args) throws IOException {
        int port = new ChannelConfigServer(args.length > 0 ? Integer.parseInt(args[0]) : 8090,
                args.length > 1 ? args[1] : "stubs/channelconfig/channel_migrate_ban.json").start();
        System.out.println("channel-config server on http://localhost:" + port + PATH);
    }
}
