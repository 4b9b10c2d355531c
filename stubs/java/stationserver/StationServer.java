/*
 * Stand-in for the station servers (main and other routers, tele router and user server, GL router),
 * which can't be had here. It serves, from the data files in stubs/data, on 127.0.0.1 and the given
 * port: /stations and /others (the lists), /tele/route (names its own tele user server),
 * /tele/channels/{id} and /gl?id=&key=&pass= (links from tele.properties and gl.properties), /hls/{name} and
 * /logos/{name} (files). "{base}" in the data stands for this server's own address.
 * Start: java -cp target/classes stationserver.StationServer PORT [DATA_DIR]
 */
package stationserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * Serves the canned station data over HTTP from one handler; the data files are reread on every
 * request, so edits to them show up without a restart.
 */
public class StationServer {
    private final File dataDir;
    private final HttpServer server;
    /**
     * Every path asked for, with its query, in order.
     */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public StationServer(File dataDir, int port) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // Requests run on a cached thread pool, so several can be handled at once, which is why
        // requests is a copy-on-write list.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        // args[0] is the port and must be given; the data folder defaults to stubs/data when no
        // second argument is passed.
        StationServer stationServer = new StationServer(new File(args.length > 1 ? args[1] : "stubs/data"),
                Integer.parseInt(args[0]));
        stationServer.start();
        System.out.println("Station server at " + stationServer.getBaseURL());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        // A delay of 0 stops the server without waiting for open exchanges to finish.
        server.stop(0);
    }

    public String getBaseURL() {
        // Reads the bound port rather than the one requested, so port 0 gives the port the system
        // actually chose.
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        // The raw, still-encoded query is recorded, e.g. "/gl?id=1&key=a%20b".
        requests.add(query == null ? path : path + "?" + query);
        try {
            if (path.equals("/stations") || path.equals("/others")) {
                // "/stations" reads stations.json and "/others" reads others.json, with {base}
                // filled in.
                send(exchange, 200, "application/json", readData(path.substring(1) + ".json"));
            } else if (path.equals("/tele/route")) {
                // Points the client at base + "/tele", so its next request goes to
                // /tele/channels/{id} on this same server.
                send(exchange, 200, "application/json", "{\"server\":\"" + getBaseURL() + "/tele\"}");
            } else if (path.startsWith("/tele/channels/")) {
                // Whatever follows the prefix is the property key, so "/tele/channels/5" looks up
                // "5" in tele.properties.
                sendLink(exchange, readProperties("tele.properties"), path.substring("/tele/channels/".length()));
            } else if (path.equals("/gl")) {
                Map<String, String> params = parseQuery(query);
                Properties gl = readProperties("gl.properties");
                // A query that lacks key or pass gives null from the map, which never equals the
                // stored value, so the request gets 403.
                if (!gl.getProperty("key").equals(params.get("key")) || !gl.getProperty("password").equals(params.get("pass"))) {
                    send(exchange, 403, "text/plain", "wrong GL key or password");
                } else {
                    // id=7 looks up "link.7"; with no id the key becomes "link.null", which gives
                    // 404 unless that property exists.
                    sendLink(exchange, gl, "link." + params.get("id"));
                }
            } else if (path.startsWith("/hls/") || path.startsWith("/logos/")) {
                File file = new File(dataDir, path.substring(1));
                // Any path containing ".." gets 404 even when the file exists.
                if (!file.isFile() || path.contains("..")) {
                    send(exchange, 404, "text/plain", "not found");
                } else {
                    // Every file not ending in .m3u8 is sent as image/png.
                    send(exchange, 200, path.endsWith(".m3u8") ? "application/vnd.apple.mpegurl" : "image/png",
                            Files.readAllBytes(file.toPath()));
                }
            } else {
                send(exchange, 404, "text/plain", "not found");
            }
        } catch (Exception e) {
            // Any failure, such as a missing data file, is answered with 500 and the exception
            // text.
            send(exchange, 500, "text/plain", e.toString());
        }
    }

    private void sendLink(HttpExchange exchange, Properties links, String key) throws IOException {
        String link = links.getProperty(key);
        if (link == null) {
            send(exchange, 404, "text/plain", "no channel " + key);
        } else {
            // The link is put into the JSON exactly as it appears in the properties file.
            send(exchange, 200, "application/json", "{\"link\":\"" + link + "\"}");
        }
    }

    private Properties readProperties(String name) throws IOException {
        Properties properties = new Properties();
        try (FileInputStream in = new FileInputStream(new File(dataDir, name))) {
            properties.load(in);
        }
        return properties;
    }

    private String readData(String name) throws IOException {
        String text = new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
        return text.replace("{base}", getBaseURL());
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new HashMap<>();
        if (query == null) return params;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            // Pairs with no '=' or an empty name are skipped, and a repeated name keeps its last
            // value.
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        send(exchange, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // The length is declared up front; for an empty body, 0 makes HttpServer use chunked
        // encoding.
        exchange.sendResponseHeaders(code, body.length);
        // Closing the response stream ends the exchange.
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
