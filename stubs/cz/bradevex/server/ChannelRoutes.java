/*
 * Part of the app server's stand-in (AppServer): channels?type=, channels/<id>/program, channels/<id>/play, channels/<id>/progress.
 * The channels are the account rows of entity "channel" (shared with the host); each gets a numeric id
 * when first listed. A program is computed from the channel's titles, the catalogue
 * (example/catalogue.json beside the media folder), the account's watch rows and the progress the
 * plug-in reported: the next episodes of each series, in turns, and the unwatched films, in an
 * order that fresh=1 shuffles anew. play answers the entry to play with the media files that fit it:
 * their Webshare idents when the plug-in plays files directly, else an address where this server streams one.
 */
package cz.bradevex.server;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONArray;
import org.json.JSONObject;

final class ChannelRoutes implements AppServer.Route {
    final AppServer server;
    final Map<String, Integer> ids = new HashMap<>();
    /** Per channel id: the shuffle seed, the last episode reported per series, the films reported watched. */
    final Map<Integer, Long> seeds = new HashMap<>();
    final Map<Integer, Map<Integer, int[]>> episodes = new HashMap<>();
    final Map<Integer, Set<Integer>> watched = new HashMap<>();
    final Random random = new Random();

    ChannelRoutes(AppServer server) {
        this.server = server;
    }

    @Override
    public synchronized String answer(String method, String path, Map<String, String> query, String body) throws Exception {
        String[] parts = path.split("/");
        if (parts.length == 1 && method.equals("GET")) return list(query.getOrDefault("type", "tv"));
        if (parts.length != 3) throw new AppServer.Status(404, "unknown path: " + path);
        int id = Integer.parseInt(parts[1]);
        JSONObject channel = channel(id);
        JSONObject request = body == null || body.isEmpty() ? new JSONObject() : new JSONObject(body);
        switch (method + " " + parts[2]) {
            case "GET program":
                if ("1".equals(query.get("fresh"))) seeds.put(id, random.nextLong());
                return new JSONObject().put("program", new JSONArray(program(id, channel))).toString();
            case "POST progress":
                if (request.optString("mediaType").equals("tv")) {
                    episodes.computeIfAbsent(id, k -> new HashMap<>()).put(request.optInt("tmdbId"), new int[] {request.optInt("season"), request.optInt("episode")});
                } else {
                    watched.computeIfAbsent(id, k -> new HashSet<>()).add(request.optInt("tmdbId"));
                }
                return new JSONObject().put("program", new JSONArray(program(id, channel))).toString();
            case "POST play":
                return play(id, channel, request).toString();
            default:
                throw new AppServer.Status(404, "unknown path: " + method + " " + path);
        }
    }

    /** The channels of the type by position, each with its numeric id. */
    String list(String type) throws Exception {
        List<JSONObject> channels = new ArrayList<>();
        for (String row : server.rows.getOrDefault("channel", Collections.emptyMap()).values()) {
            JSONObject channel = new JSONObject(row);
            if (channel.optString("type", "tv").equals(type)) channels.add(channel);
        }
        channels.sort(Comparator.comparingInt(channel -> channel.optInt("pos")));
        JSONArray answer = new JSONArray();
        for (JSONObject channel : channels) {
            String uuid = channel.optString("uuid", channel.optString("key"));
            Integer id = ids.computeIfAbsent(uuid, k -> ids.size() + 1);
            JSONArray items = channel.optJSONArray("items");
            answer.put(new JSONObject().put("id", id).put("uuid", uuid).put("name", channel.optString("name"))
                    .put("type", type).put("pos", channel.optInt("pos")).put("items", items == null ? 0 : items.length()));
        }
        return new JSONObject().put("channels", answer).toString();
    }

    /** The channel's account row; a channel that was deleted or never listed is not found. */
    JSONObject channel(int id) throws Exception {
        for (Map.Entry<String, Integer> entry : ids.entrySet()) {
            if (entry.getValue() != id) continue;
            String row = server.rows.getOrDefault("channel", Collections.emptyMap()).get(entry.getKey());
            if (row != null) return new JSONObject(row);
        }
        throw new AppServer.Status(404, "no channel " + id);
    }

    /** For each title of the channel, in the channel's shuffled order: the entries it has to offer. */
    List<List<JSONObject>> queues(int id, JSONObject channel) throws Exception {
        List<JSONObject> titles = new ArrayList<>();
        JSONArray items = channel.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) titles.add(items.getJSONObject(i));
        Collections.shuffle(titles, new Random(seeds.getOrDefault(id, (long) id)));
        List<List<JSONObject>> queues = new ArrayList<>();
        for (JSONObject item : titles) {
            String media = item.optString("media_type");
            int tmdbId = item.optInt("tmdb_id");
            JSONObject title = server.catalogue().getJSONObject("titles").optJSONObject(media + ":" + tmdbId);
            if (title == null) continue;
            List<JSONObject> queue = new ArrayList<>();
            if (media.equals("movie")) {
                queue.add(entry(item, title, 0, null).put("kind", "movie").put("title", title.optString("title")).put("plot", title.optString("overview"))
                        .put("year", title.optString("release_date").replaceAll("-.*", "")).put("runtime", title.optDouble("runtime", 0)));
            } else {
                int[] last = episodes.getOrDefault(id, Collections.emptyMap()).get(tmdbId);
                if (last == null) last = lastWatched(tmdbId);
                JSONArray seasons = title.optJSONArray("seasons");
                for (int s = 0; seasons != null && s < seasons.length(); s++) {
                    int season = seasons.getJSONObject(s).optInt("season_number");
                    JSONObject details = server.catalogue().getJSONObject("seasons").optJSONObject("tv:" + tmdbId + ":" + season);
                    JSONArray list = details == null ? null : details.optJSONArray("episodes");
                    for (int e = 1; season > 0 && e <= seasons.getJSONObject(s).optInt("episode_count"); e++) {
                        if (season < last[0] || season == last[0] && e <= last[1]) continue;
                        JSONObject episode = list != null && e <= list.length() ? list.getJSONObject(e - 1) : new JSONObject();
                        queue.add(entry(item, title, season, e).put("kind", "episode").put("title", title.optString("name")).put("seriesName", title.optString("name"))
                                .put("episodeTitle", episode.optString("name")).put("plot", episode.optString("overview")).put("airDate", episode.optString("air_date"))
                                .put("year", title.optString("first_air_date").replaceAll("-.*", "")).put("runtime", episode.optDouble("runtime", 0))
                                .put("still", episode.optString("still_path")));
                    }
                }
            }
            queues.add(queue);
        }
        return queues;
    }

    /** The series' watch rows' latest watched episode, {0, 0} when none is. */
    int[] lastWatched(int tmdbId) throws Exception {
        int[] last = {0, 0};
        for (String row : server.rows.getOrDefault("watch", Collections.emptyMap()).values()) {
            JSONObject watch = new JSONObject(row);
            int season = watch.optInt("season");
            int episode = watch.optInt("episode");
            if (watch.optString("media_type").equals("tv") && watch.optInt("tmdb_id") == tmdbId && watch.optInt("playcount") > 0
                    && (season > last[0] || season == last[0] && episode > last[1])) {
                last = new int[] {season, episode};
            }
        }
        return last;
    }

    /** The fields every entry has: the title's ids, images and the watch row's position. */
    JSONObject entry(JSONObject item, JSONObject title, int season, Integer episode) throws Exception {
        String media = item.optString("media_type");
        String row = server.rows.getOrDefault("watch", Collections.emptyMap())
                .get(media + ":" + item.optInt("tmdb_id") + (episode == null ? "" : ":" + season + ":" + episode));
        JSONObject watch = row == null ? new JSONObject() : new JSONObject(row);
        double position = watch.optDouble("resume_pos", 0);
        double duration = watch.optDouble("resume_total", 0);
        return new JSONObject().put("mediaType", media).put("tmdbId", item.optInt("tmdb_id"))
                .put("season", episode == null ? JSONObject.NULL : season).put("episode", episode == null ? JSONObject.NULL : episode)
                .put("poster", item.optString("poster_path", title.optString("poster_path"))).put("fanart", item.optString("backdrop_path", title.optString("backdrop_path")))
                .put("position", position).put("duration", duration).put("progress", duration > 0 ? (int) Math.round(position * 100 / duration) : 0)
                .put("playcount", watch.optInt("playcount"));
    }

    /** The series' episodes in turns and the films not watched yet (all of them once every one is). */
    List<JSONObject> program(int id, JSONObject channel) throws Exception {
        List<List<JSONObject>> queues = queues(id, channel);
        Set<Integer> seen = watched.getOrDefault(id, Collections.emptySet());
        List<List<JSONObject>> open = new ArrayList<>();
        for (List<JSONObject> queue : queues) {
            JSONObject first = queue.isEmpty() ? null : queue.get(0);
            if (first != null && (!first.optString("kind").equals("movie") || first.optInt("playcount") == 0 && !seen.contains(first.optInt("tmdbId")))) {
                open.add(queue);
            }
        }
        if (open.isEmpty()) open = queues;
        List<JSONObject> program = new ArrayList<>();
        for (int turn = 0; program.size() < 20; turn++) {
            int size = program.size();
            for (List<JSONObject> queue : open) {
                if (turn < queue.size()) program.add(queue.get(turn));
            }
            if (program.size() == size) break;
        }
        return program.size() > 20 ? program.subList(0, 20) : program;
    }

    /** The entry asked for, a random title's next entry ("random"), or the program's first, with its media files. */
    JSONObject play(int id, JSONObject channel, JSONObject request) throws Exception {
        JSONObject entry = null;
        if (request.has("tmdbId")) {
            for (List<JSONObject> queue : queues(id, channel)) {
                for (JSONObject candidate : queue) {
                    if (candidate.optString("mediaType").equals(request.optString("mediaType")) && candidate.optInt("tmdbId") == request.optInt("tmdbId")
                            && candidate.optInt("season") == request.optInt("season")
                            && candidate.optInt("episode") == request.optInt("episode")) entry = candidate;
                }
            }
        } else if (request.optString("mode").equals("random")) {
            List<List<JSONObject>> queues = queues(id, channel);
            queues.removeIf(List::isEmpty);
            if (!queues.isEmpty()) entry = queues.get(random.nextInt(queues.size())).get(0);
        } else {
            List<JSONObject> program = program(id, channel);
            if (!program.isEmpty()) entry = program.get(0);
        }
        if (entry == null) throw new AppServer.Status(404, "nothing to play");
        List<String> files = files(entry);
        if (files.isEmpty()) throw new AppServer.Status(404, "no source for " + entry.optString("title"));
        if (request.optJSONObject("caps") != null && request.getJSONObject("caps").optBoolean("direct")) {
            // The plug-in finds the files on Webshare itself: their idents there (the Webshare stand-in's, from the name).
            JSONArray idents = new JSONArray();
            for (String file : files) idents.put(DigestUtils.sha1Hex(file).substring(0, 10));
            return entry.put("mode", "client").put("ident", idents.remove(0)).put("fallback", idents);
        }
        return entry.put("mode", "stream").put("url", server.url().replaceAll("/$", "") + new URI(null, null, "/media/" + files.get(0), null).getRawPath())
                .put("resume", entry.optDouble("position", 0));
    }

    /** The media folder's files whose names hold the title's words (and the episode's SxxEyy), largest first. */
    List<String> files(JSONObject entry) {
        String[] words = entry.optString("title").toLowerCase().split("[^a-z0-9]+");
        String episode = entry.optString("kind").equals("episode")
                ? String.format("s%02de%02d", entry.optInt("season"), entry.optInt("episode")) : "";
        List<File> found = new ArrayList<>();
        File[] all = server.media.listFiles();
        for (int i = 0; all != null && i < all.length; i++) {
            List<String> name = java.util.Arrays.asList(all[i].getName().toLowerCase().split("[^a-z0-9]+"));
            boolean fits = episode.isEmpty() || name.contains(episode);
            for (String word : words) fits &= word.isEmpty() || name.contains(word);
            if (fits) found.add(all[i]);
        }
        found.sort(Comparator.comparingLong(File::length).reversed());
        List<String> names = new ArrayList<>();
        for (File file : found) names.add(file.getName());
        return names;
    }
}
