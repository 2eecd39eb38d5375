/*
 * Replacement for the app-link server, which cannot be had here: a small JDK HTTP server on this
 * machine's loopback address. GET under /app_link/apk_master_splash/ and /app_link/apk_master_exit/
 * answers the lists of its data file (apps.json beside this file); POST /app_link/device_token
 * stores app_id and device_token; /icons/ serves the placeholder icons that icon_link names.
 */
package applinkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AppLinkServer {
    /** Every device token posted, as its form fields. */
    public final List<Map<String, String>> tokens = new CopyOnWriteArrayList<>();
    private final HttpServer server;
    private final File dir;

    public AppLinkServer(int port, File dir) throws IOException {
        this.dir = dir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/app_link/apk_master_splash/", ex -> apps(ex, "splash"));
        server.createContext("/app_link/apk_master_exit/", ex -> apps(ex, "exit"));
        server.createContext("/app_link/device_token", this::token);
        server.createContext("/icons/", ex -> {
            File icon = new File(dir, "icons/" + new File(ex.getRequestURI().getPath()).getName());
            if (icon.isFile()) send(ex, 200, "image/png", Files.readAllBytes(icon.toPath()));
            else send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void apps(HttpExchange ex, String list) throws IOException {
        String self = "http://" + ex.getRequestHeaders().getFirst("Host");
        try {
            JSONObject data = new JSONObject(new String(Files.readAllBytes(new File(dir, "apps.json").toPath()),
                    StandardCharsets.UTF_8).replace("{server}", self));
            json(ex, new JSONObject().put("status", true).put("privacy_link", data.getString("privacy_link"))
                    .put("ac_link", data.getString("ac_link")).put("data", data.getJSONArray(list)));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private void token(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
        }
        boolean ok = "POST".equals(ex.getRequestMethod()) && form.get("app_id") != null && form.get("device_token") != null;
        if (ok) tokens.add(form);
        try {
            json(ex, new JSONObject().put("status", ok));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static void json(HttpExchange ex, JSONObject body) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
