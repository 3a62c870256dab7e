// Stand-in for the app's backend server, for running and testing the app locally. It also stands in
// for the Google Maps web services the app calls (place autocomplete, geocoding). JDK only.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Every app endpoint is POST /&lt;constant name in lower case&gt; (form-urlencoded, or multipart for
 * edit_user and add_flyer) answering JSON; uploaded pictures and the sponsor logo are served at
 * GET /uploads/&lt;name&gt;; maps at /maps/api/place/autocomplete/json and /maps/api/geocode/json.
 * State is in memory only. Files are read from the folder named by system property telnoro.stubs
 * (default stubs/server, relative to the working directory).
 */
public final class BackendServer {
    private static final Map<Integer, HttpServer> servers = new HashMap<>();
    private static ExecutorService pool;
    private static Api api;
    private static Maps maps;
    private static Path uploads;

    private BackendServer() {}

    public static void main(String[] args) {
        int port = Integer.getInteger("telnoro.port", 8085);
        start(port);
        System.out.println("backend: listening on http://127.0.0.1:" + port + "/ (uploads in " + uploads + ")");
    }

    /** Starts the server on 127.0.0.1:port; a second call for a port already served does nothing. */
    public static synchronized void start(int port) {
        try {
            startServer(port);
        } catch (IOException e) {
            throw new java.io.UncheckedIOException("backend: cannot start on port " + port, e);
        }
    }

    private static void startServer(int port) throws IOException {
        if (servers.containsKey(port)) return;
        if (api == null) {
            Path stubs = Path.of(System.getProperty("telnoro.stubs", "stubs/server"));
            uploads = Files.createTempDirectory("telnoro-uploads");
            Path logo = stubs.resolve("logo.png");
            if (Files.exists(logo)) Files.copy(logo, uploads.resolve("logo.png"), StandardCopyOption.REPLACE_EXISTING);
            else System.out.println("backend: no logo at " + logo.toAbsolutePath());
            maps = new Maps(stubs.resolve("places.tsv"));
            api = new Api(uploads);
            pool = Executors.newFixedThreadPool(16, r -> {
                Thread t = new Thread(r, "backend-http");
                t.setDaemon(true);
                return t;
            });
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 64);
        server.createContext("/", BackendServer::handle);
        server.setExecutor(pool);
        server.start();
        servers.put(port, server);
    }

    private static void handle(HttpExchange ex) throws IOException {
        int code = 500;
        String path = ex.getRequestURI().getPath();
        try {
            Forms q = Forms.parse(ex);
            String name = path.startsWith("/") ? path.substring(1) : path;
            if (name.endsWith("/")) name = name.substring(0, name.length() - 1);
            if (name.startsWith("uploads/")) {
                code = serveFile(ex, name.substring("uploads/".length()));
            } else if (name.equals("maps/api/place/autocomplete/json")) {
                code = json(ex, 200, maps.autocomplete(q.get("input")));
            } else if (name.equals("maps/api/geocode/json")) {
                code = json(ex, 200, maps.geocode(q.get("address")));
            } else {
                Map<String, Object> reply = api.call(name.toLowerCase(Locale.ROOT), q);
                code = reply == null ? json(ex, 404, Api.fail("Unknown endpoint " + path)) : json(ex, 200, reply);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try { code = json(ex, 500, Api.fail("Server error: " + e)); } catch (Exception ignored) { }
        } finally {
            System.out.println(ex.getRequestMethod() + " " + path + " " + code);
            ex.close();
        }
    }

    private static int json(HttpExchange ex, int code, Map<String, Object> reply) throws IOException {
        byte[] body = Json.write(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
        return code;
    }

    private static int serveFile(HttpExchange ex, String name) throws IOException {
        Path file = uploads.resolve(name);
        if (!name.matches("[A-Za-z0-9._-]+") || name.contains("..") || !Files.isRegularFile(file))
            return json(ex, 404, Api.fail("No such file"));
        byte[] body = Files.readAllBytes(file);
        String n = name.toLowerCase(Locale.ROOT);
        String type = n.endsWith(".png") ? "image/png" : n.endsWith(".gif") ? "image/gif"
                : n.endsWith(".webp") ? "image/webp" : n.endsWith(".bmp") ? "image/bmp" : "image/jpeg";
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
        ex.sendResponseHeaders(200, head ? -1 : body.length);
        if (!head) try (OutputStream out = ex.getResponseBody()) { out.write(body); }
        return 200;
    }
}
