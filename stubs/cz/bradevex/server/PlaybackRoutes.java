/*
 * Part of the app server's stand-in (AppServer): playback/sessions and playback/sessions/<id>/tracks.
 * A session plays the Webshare file of the request's ident (or the first of its fallback idents that
 * the media folder holds) as the address where this server serves it, with the audio and subtitle
 * tracks read from the file (Matroska's track entries; other containers list none).
 */
package cz.bradevex.server;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

final class PlaybackRoutes implements AppServer.Route {
    final AppServer server;
    /** The open sessions: id to {file, audio, subtitle, position}. */
    final Map<String, JSONObject> sessions = new ConcurrentHashMap<>();

    PlaybackRoutes(AppServer server) {
        this.server = server;
    }

    @Override
    public String answer(String method, String path, Map<String, String> query, String body) throws Exception {
        String[] parts = path.split("/");
        if (method.equals("POST") && parts.length == 2 && parts[1].equals("sessions")) return create(new JSONObject(body));
        if (method.equals("POST") && parts.length == 4 && parts[3].equals("tracks")) return tracks(parts[2], new JSONObject(body));
        throw new AppServer.Status(404, "no route: " + method + " " + path);
    }

    String create(JSONObject request) throws Exception {
        JSONArray idents = new JSONArray().put(request.optString("ident"));
        JSONArray fallback = request.optJSONArray("fallback");
        for (int i = 0; fallback != null && i < fallback.length(); i++) idents.put(fallback.getString(i));
        for (int i = 0; i < idents.length(); i++) {
            File file = file(idents.getString(i));
            if (file == null) continue;
            String id = UUID.randomUUID().toString();
            JSONObject session = new JSONObject().put("file", file.getName()).put("ident", idents.getString(i)).put("audio", 0).put("subtitle", -1);
            sessions.put(id, session);
            return reply(id, session);
        }
        throw new AppServer.Status(404, "file_unavailable");
    }

    String tracks(String id, JSONObject request) throws Exception {
        JSONObject session = sessions.get(id);
        if (session == null) throw new AppServer.Status(404, "no such session: " + id);
        session.put("audio", request.isNull("audio") ? 0 : request.getInt("audio"))
                .put("subtitle", request.isNull("subtitle") ? -1 : request.getInt("subtitle"))
                .put("position", request.optDouble("position", 0));
        return reply(id, session);
    }

    /** The session as the player reads it: its id, the stream's address and the file's tracks. */
    String reply(String id, JSONObject session) throws Exception {
        String name = session.getString("file");
        String url = server.url() + "media/" + URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20")
                + "?audio=" + session.getInt("audio") + "&subtitle=" + session.getInt("subtitle");
        return new JSONObject().put("sessionId", id).put("ident", session.getString("ident")).put("url", url)
                .put("tracks", tracks(new File(server.media, name))).toString();
    }

    File file(String ident) {
        File[] files = server.media.listFiles(File::isFile);
        if (files != null) for (File file : files) if (WebshareServer.ident(file).equals(ident)) return file;
        return null;
    }

    /** {audio: [...], subtitles: [...]}, each track with its index among its kind, as the player picks them. */
    static JSONObject tracks(File file) throws Exception {
        JSONObject tracks = new JSONObject().put("audio", new JSONArray()).put("subtitles", new JSONArray());
        if (file.getName().endsWith(".mkv")) {
            byte[] bytes = Files.readAllBytes(file.toPath());
            elements(bytes, 0, bytes.length, tracks);
        }
        return tracks;
    }

    // Matroska (EBML) element ids: Segment, Tracks, TrackEntry and the entry's fields read here.
    static final int SEGMENT = 0x18538067, TRACKS = 0x1654AE6B, ENTRY = 0xAE, AUDIO = 0xE1, TYPE = 0x83, CODEC = 0x86,
            LANGUAGE = 0x22B59C, NAME = 0x536E, DEFAULT = 0x88, FORCED = 0x55AA, CHANNELS = 0x9F;

    /** Walks the elements of bytes[from, to), into the Segment and its Tracks, adding each track entry. */
    static void elements(byte[] bytes, int from, int to, JSONObject tracks) throws Exception {
        long[] pos = {from};
        while (pos[0] < to) {
            int id = (int) vint(bytes, pos, false);
            long size = vint(bytes, pos, true);
            int start = (int) pos[0];
            int end = size < 0 ? to : (int) Math.min(to, start + size);
            if (id == SEGMENT || id == TRACKS) elements(bytes, start, end, tracks);
            else if (id == ENTRY) entry(bytes, start, end, tracks);
            pos[0] = end;
        }
    }

    static void entry(byte[] bytes, int from, int to, JSONObject tracks) throws Exception {
        JSONObject track = new JSONObject().put("language", "eng").put("name", "").put("codec", "").put("isdefault", true).put("isforced", false);
        long type = 0;
        long[] pos = {from};
        while (pos[0] < to) {
            int id = (int) vint(bytes, pos, false);
            int size = (int) vint(bytes, pos, true);
            int start = (int) pos[0];
            String text = new String(bytes, start, size, StandardCharsets.UTF_8).replace("\0", "");
            if (id == TYPE) type = number(bytes, start, size);
            else if (id == CODEC) track.put("codec", text);
            else if (id == LANGUAGE) track.put("language", text);
            else if (id == NAME) track.put("name", text);
            else if (id == DEFAULT) track.put("isdefault", number(bytes, start, size) == 1);
            else if (id == FORCED) track.put("isforced", number(bytes, start, size) == 1);
            else if (id == AUDIO) {
                long[] inner = {start};
                while (inner[0] < start + size) {
                    int field = (int) vint(bytes, inner, false);
                    int length = (int) vint(bytes, inner, true);
                    if (field == CHANNELS) track.put("channels", number(bytes, (int) inner[0], length));
                    inner[0] += length;
                }
            }
            pos[0] = start + size;
        }
        JSONArray kind = type == 2 ? tracks.getJSONArray("audio") : type == 17 ? tracks.getJSONArray("subtitles") : null;
        if (kind != null) kind.put(track.put("index", kind.length()));
    }

    /** An EBML variable-length number at pos (moved past it): an id keeps its length marker, a size loses it (-1: unknown). */
    static long vint(byte[] bytes, long[] pos, boolean size) {
        int first = bytes[(int) pos[0]] & 0xFF;
        int length = Integer.numberOfLeadingZeros(first) - 23;
        long value = size ? first & (0xFF >> length) : first;
        boolean unknown = size && value == (0xFF >> length);
        for (int i = 1; i < length; i++) {
            int b = bytes[(int) pos[0] + i] & 0xFF;
            value = (value << 8) | b;
            unknown &= b == 0xFF;
        }
        pos[0] += length;
        return unknown ? -1 : value;
    }

    static long number(byte[] bytes, int from, int size) {
        long value = 0;
        for (int i = 0; i < size; i++) value = (value << 8) | (bytes[from + i] & 0xFF);
        return value;
    }
}
