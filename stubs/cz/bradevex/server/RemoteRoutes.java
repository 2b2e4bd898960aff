/*
 * Part of the app server's stand-in (AppServer): sync/playback/report, sync/playback/ack, tv/api/remote-playback/state and command.
 * It keeps this TV's latest report and the acknowledged commands, and one remote device (a PC) that
 * starts out playing a title of the catalogue; its commands change that device's playback state,
 * whose position runs on with the clock while it plays.
 */
package cz.bradevex.server;

import java.io.File;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class RemoteRoutes implements AppServer.Route {
    final AppServer server;
    /** This TV's latest report, and the acks it sent, in order. */
    JSONObject tv;
    final JSONArray acks = new JSONArray();
    /** The remote device: target, name and its player.v1 snapshot; since is when position was last set. */
    final JSONObject device;
    long since;

    RemoteRoutes(AppServer server) {
        this.server = server;
        try {
            device = new JSONObject().put("target", "pc").put("name", "PC").put("stale", false)
                    .put("snapshot", new JSONObject().put("volume", 80).put("muted", false));
            apply(new JSONObject().put("action", "play").put("mediaType", "movie").put("tmdbId", 603));
            device.getJSONObject("snapshot").put("position", 1200.0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public synchronized String answer(String method, String path, Map<String, String> query, String body) throws Exception {
        switch (method + " " + path) {
            case "POST sync/playback/report":
                tv = new JSONObject(body);
                return "{}";
            case "POST sync/playback/ack":
                acks.put(new JSONObject(body));
                return "{}";
            case "GET tv/api/remote-playback/state": {
                boolean tracks = "1".equals(query.get("tracks"));
                JSONArray devices = new JSONArray();
                if (tv != null) {
                    devices.put(new JSONObject().put("target", "tv").put("name", tv.optString("name"))
                            .put("stale", !tv.optBoolean("visible")).put("snapshot", strip(tv.optJSONObject("snapshot"), tracks)));
                }
                JSONObject snapshot = strip(settle(), tracks);
                devices.put(new JSONObject(device.toString()).put("snapshot", snapshot));
                return new JSONObject().put("devices", devices).put("name", device.getString("name")).put("snapshot", snapshot).toString();
            }
            case "POST tv/api/remote-playback/command": {
                JSONObject request = new JSONObject(body);
                if (!device.getString("target").equals(request.optString("target"))) {
                    throw new AppServer.Status(404, "no such device: " + request.optString("target"));
                }
                JSONArray commands = request.getJSONArray("commands");
                JSONArray results = new JSONArray();
                String status = "completed";
                for (int i = 0; i < commands.length(); i++) {
                    JSONObject command = commands.getJSONObject(i);
                    String error = apply(command);
                    JSONObject result = new JSONObject().put("action", command.optString("action")).put("status", error == null ? "completed" : "failed");
                    results.put(error == null ? result : result.put("error", error));
                    if (error != null) {
                        status = "failed";
                        break;
                    }
                }
                return new JSONObject().put("status", status).put("results", results).put("snapshot", settle()).toString();
            }
            default:
                throw new AppServer.Status(404, "no such route: " + method + " " + path);
        }
    }

    /** The snapshot with the position brought up to now (while playing, up to the duration). */
    JSONObject settle() throws Exception {
        JSONObject snapshot = device.getJSONObject("snapshot");
        long now = System.currentTimeMillis();
        if (snapshot.optString("state").equals("playing")) {
            double position = snapshot.optDouble("position", 0.0) + (now - since) / 1000.0;
            double duration = snapshot.optDouble("duration", 0.0);
            snapshot.put("position", duration > 0.0 ? Math.min(position, duration) : position);
        }
        since = now;
        return snapshot;
    }

    /** A copy without the track lists unless they were asked for. */
    static JSONObject strip(JSONObject snapshot, boolean tracks) throws Exception {
        if (snapshot == null) return null;
        JSONObject copy = new JSONObject(snapshot.toString());
        if (!tracks) {
            copy.remove("audioTracks");
            copy.remove("subtitleTracks");
        }
        return copy;
    }

    /** Does one player.v1 command on the remote device; gives its error code, or null when done. */
    String apply(JSONObject command) throws Exception {
        JSONObject snapshot = settle();
        String state = snapshot.optString("state");
        boolean playing = state.equals("playing") || state.equals("paused");
        switch (command.optString("action")) {
            case "play": {
                String media = command.getString("mediaType");
                int tmdbId = command.getInt("tmdbId");
                JSONObject item = new JSONObject().put("mediaType", media).put("tmdbId", tmdbId)
                        .putOpt("season", command.opt("season")).putOpt("episode", command.opt("episode"));
                JSONObject title = title(item);
                item.put("title", title.optString("title", title.optString("name")));
                snapshot.put("state", "playing").put("sessionId", "pc-" + System.nanoTime()).put("media", item)
                        .put("position", 0.0).put("duration", title.optDouble("runtime", 0.0) * 60.0)
                        .put("audio", 0).put("subtitle", JSONObject.NULL)
                        .put("audioTracks", new JSONArray().put(track(0, "English", "eng")).put(track(1, "Czech", "cze")))
                        .put("subtitleTracks", new JSONArray().put(track(0, "Czech", "cze")));
                return null;
            }
            case "volume":
                snapshot.put("volume", command.getInt("level"));
                return null;
            case "mute":
                snapshot.put("muted", command.getBoolean("muted"));
                return null;
            case "stop":
            case "close":
                for (String key : new String[]{"sessionId", "media", "position", "duration", "audio", "subtitle", "audioTracks", "subtitleTracks"}) {
                    snapshot.remove(key);
                }
                snapshot.put("state", "idle");
                return null;
            default:
                break;
        }
        if (!playing) return "no_playback";
        switch (command.optString("action")) {
            case "pause":
            case "resume":
                snapshot.put("state", command.getString("action").equals("pause") ? "paused" : "playing");
                return null;
            case "seek": {
                JSONObject position = command.getJSONObject("position");
                double duration = snapshot.optDouble("duration", 0.0);
                if (duration <= 0.0) return "duration_unknown";
                double target = position.has("seconds") ? position.getDouble("seconds")
                        : position.has("offset") ? snapshot.optDouble("position", 0.0) + position.getDouble("offset")
                        : position.getDouble("percent") * duration / 100.0;
                snapshot.put("position", Math.max(0.0, Math.min(target, duration - 0.1)));
                return null;
            }
            case "previous":
            case "next": {
                JSONObject media = snapshot.getJSONObject("media");
                int episode = media.optInt("episode") + (command.getString("action").equals("next") ? 1 : -1);
                if (!media.optString("mediaType").equals("tv") || episode < 1) return "no_next";
                media.put("episode", episode);
                snapshot.put("position", 0.0);
                return null;
            }
            case "audio":
            case "subtitles": {
                boolean audio = command.getString("action").equals("audio");
                JSONObject track = command.getJSONObject("track");
                if (!audio && !track.optBoolean("enabled", true)) {
                    snapshot.put("subtitle", JSONObject.NULL);
                    return null;
                }
                JSONArray list = snapshot.optJSONArray(audio ? "audioTracks" : "subtitleTracks");
                for (int i = 0; list != null && i < list.length(); i++) {
                    JSONObject candidate = list.getJSONObject(i);
                    if (track.has("index") ? candidate.getInt("index") == track.getInt("index")
                            : candidate.optString("language").startsWith(track.optString("language", "?"))) {
                        snapshot.put(audio ? "audio" : "subtitle", candidate.getInt("index"));
                        return null;
                    }
                }
                return "track_unavailable";
            }
            default:
                return "unsupported_action";
        }
    }

    static JSONObject track(int index, String name, String language) throws Exception {
        return new JSONObject().put("index", index).put("name", name).put("language", language);
    }

    /** The catalogue's entry for the item (example/catalogue.json beside the media folder), or an empty one. */
    JSONObject title(JSONObject item) throws Exception {
        if (!new File(server.media.getParentFile(), "catalogue.json").isFile()) return new JSONObject();
        JSONObject catalogue = server.catalogue();
        String key = item.getString("mediaType") + ":" + item.getInt("tmdbId");
        JSONObject title = catalogue.getJSONObject("titles").optJSONObject(key);
        if (title == null) return new JSONObject();
        JSONObject season = catalogue.getJSONObject("seasons").optJSONObject(key + ":" + item.optInt("season"));
        JSONArray episodes = season == null ? null : season.optJSONArray("episodes");
        for (int i = 0; episodes != null && i < episodes.length(); i++) {
            if (episodes.getJSONObject(i).optInt("episode_number") == item.optInt("episode")) {
                return new JSONObject(title.toString()).put("runtime", episodes.getJSONObject(i).optDouble("runtime", 0.0));
            }
        }
        return title;
    }
}
