/*
 * Stand-in for the app's server that the plug-in reaches through host.net() and AppServerClient, on
 * the JDK's own HTTP server on 127.0.0.1, in memory. Each part of its API is a route class beside
 * it. The channels are the account rows that the example host holds (rows, by entity and key); the
 * media files that playback sessions stream are those of the Webshare stand-in's folder.
 */
package cz.bradevex.server;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.json.JSONObject;

public final class AppServer {
    final HttpServer http;
    /** The account's rows, entity to key to JSON text, shared with the host. */
    public final Map<String, Map<String, String>> rows;
    final File media;
    private JSONObject catalogue;
    public final ChannelRoutes channels;
    public final PlaybackRoutes playback;
    public final RemoteRoutes remote;
    public final SnapshotRoutes snapshots;

    private AppServer(Map<String, Map<String, String>> rows, File media) throws IOException {
        this.rows = rows;
        this.media = media;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        channels = new ChannelRoutes(this);
        playback = new PlaybackRoutes(this);
        remote = new RemoteRoutes(this);
        snapshots = new SnapshotRoutes(this);
        route("/channels", channels);
        route("/playback/", playback);
        route("/sync/", remote);
        route("/tv/api/remote-playback/", remote);
        route("/tv/api/playback/", snapshots);
        http.createContext("/media/", exchange -> Http.serve(exchange, new File(media, exchange.getRequestURI().getPath().substring(7))));
        http.start();
    }

    public static AppServer start(Map<String, Map<String, String>> rows, File media) throws IOException {
        return new AppServer(rows, media);
    }

    /** The server's address, ending in a slash (host.net().serverUrl()). */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** example/catalogue.json beside the media folder, read once: the titles and seasons the routes describe. */
    JSONObject catalogue() throws Exception {
        if (catalogue == null) {
            catalogue = new JSONObject(new String(Files.readAllBytes(new File(media.getParentFile(), "catalogue.json").toPath()), StandardCharsets.UTF_8));
        }
        return catalogue;
    }

    public void stop() {
        http.stop(0);
    }

    /** A route answers (method, path after the server's root, query, body) with JSON, or throws Status. */
    interface Route {
        String answer(String method, String path, Map<String, String> query, String body) throws Exception;
    }

    /** An answer other than 200: its status and message. */
    static final class Status extends Exception {
        final int code;

        Status(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private void route(String prefix, Route route) {
        HttpHandler handler = exchange -> {
            String path = exchange.getRequestURI().getPath().substring(1);
            try {
                String json = route.answer(exchange.getRequestMethod(), path, Http.form(exchange.getRequestURI().getRawQuery()), Http.body(exchange));
                Http.send(exchange, 200, "application/json", json == null ? "{}" : json);
            } catch (Status s) {
                Http.send(exchange, s.code, "application/json", "{\"error\":" + org.json.JSONObject.quote(s.getMessage()) + "}");
            } catch (Exception e) {
                Http.send(exchange, 500, "application/json", "{\"error\":" + org.json.JSONObject.quote(String.valueOf(e)) + "}");
            }
        };
        http.createContext(prefix, handler);
    }
}
