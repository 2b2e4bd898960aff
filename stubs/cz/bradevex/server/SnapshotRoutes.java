/*
 * Part of the app server's stand-in (AppServer): tv/api/playback/snapshots and tv/api/playback/snapshot/....
 * The player posts a snapshot of where a title stopped (POST snapshot/<media>/<tmdbId>/<season>/<episode>
 * ?position=); each is kept with a new version v and listed back by GET snapshots. Its image, at the
 * address that the plug-in builds (api/tv/api/playback/snapshot/<key>?v=), is a plain solid picture,
 * standing in for the frame that the real server takes.
 */
package cz.bradevex.server;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

final class SnapshotRoutes implements AppServer.Route {
    final AppServer server;
    /** Snapshot key (media/tmdbId/season/episode) to its version. */
    final Map<String, Long> snapshots = new ConcurrentHashMap<>();
    private long version;

    SnapshotRoutes(AppServer server) {
        this.server = server;
        server.http.createContext("/api/tv/api/playback/snapshot/", this::image);
    }

    @Override
    public String answer(String method, String path, Map<String, String> query, String body) throws Exception {
        String sub = path.substring("tv/api/playback/".length());
        if (method.equals("GET") && sub.equals("snapshots")) {
            JSONArray list = new JSONArray();
            for (Map.Entry<String, Long> s : snapshots.entrySet()) {
                String[] part = s.getKey().split("/");
                list.put(new JSONObject().put("mediaType", part[0]).put("tmdbId", Integer.parseInt(part[1]))
                        .put("season", Integer.parseInt(part[2])).put("episode", Integer.parseInt(part[3])).put("v", s.getValue()));
            }
            return new JSONObject().put("snapshots", list).toString();
        }
        if (method.equals("POST") && sub.matches("snapshot/(movie|tv)/\\d+/\\d+/\\d+")) {
            long v = next();
            snapshots.put(sub.substring("snapshot/".length()), v);
            return new JSONObject().put("v", v).toString();
        }
        throw new AppServer.Status(404, "no such snapshot route: " + method + " " + path);
    }

    /** A new version each time, rising with the clock. */
    private synchronized long next() {
        version = Math.max(version + 1, System.currentTimeMillis());
        return version;
    }

    /** GET api/tv/api/playback/snapshot/<key>: the snapshot's picture, as PNG. */
    void image(HttpExchange exchange) throws IOException {
        String key = exchange.getRequestURI().getPath().substring("/api/tv/api/playback/snapshot/".length());
        Long v = snapshots.get(key);
        if (v == null) {
            Http.send(exchange, 404, "application/json", "{\"error\":\"no snapshot\"}");
            return;
        }
        BufferedImage picture = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = picture.createGraphics();
        g.setColor(new Color(0x3D7BF7));
        g.fillRect(0, 0, 320, 180);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        byte[] bytes = png.toByteArray();
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
