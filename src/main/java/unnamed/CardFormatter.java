/*
 * Texts and JSON shown about what plays: times ("1:02:03", "4:05"), the details line and the
 * episode code of a title, and the player.v1 snapshot of a controller.
 */
package unnamed;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Only static helpers; the private constructor below keeps the class from being instantiated.
 */
public final class CardFormatter {
    private CardFormatter() {
    }

    /** Seconds as h:mm:ss, or m:ss under an hour. */
    public static String formatTime(double seconds) {
        // The long cast truncates toward zero before the clamp, so 59.9 gives "0:59" and any
        // negative input gives "0:00".
        long total = Math.max(0L, (long) seconds);
        long hours = total / 3600L;
        // For example, 3723 seconds gives 1 hour, 62 % 60 = 2 minutes and 3 seconds, so "1:02:03";
        // 245 seconds gives "4:05".
        long minutes = total / 60L % 60L;
        long secs = total % 60L;
        // Locale.ROOT keeps the digits and separators fixed whatever the device locale is.
        return hours > 0L
                ? String.format(Locale.ROOT, "%d:%02d:%02d", hours, minutes, secs)
                : String.format(Locale.ROOT, "%d:%02d", minutes, secs);
    }

    public static String formatPosition(double seconds) {
        return formatTime(seconds);
    }

    public static String formatEpisode(Integer season, Integer episode) {
        // A null season or episode is written as "null"; formatDetails calls this only when both
        // are set.
        return "S" + season + " E" + episode;
    }

    /** "S1 E2 · 2020 · 45 min · 7,5": the parts that are known, the rating in the UI language. */
    public static String formatDetails(Integer season, Integer episode, String date, double vote, double runtime, String lang) {
        ArrayList<String> parts = new ArrayList<>();
        if (season != null && episode != null) parts.add(formatEpisode(season, episode));
        // Only the year is kept, so "2020-05-01" gives "2020"; a date shorter than four characters
        // is left out.
        if (date != null && date.length() >= 4) parts.add(date.substring(0, 4));
        // The runtime is rounded to whole minutes, so 44.6 gives "45 min"; zero or a negative
        // value leaves the part out.
        if (runtime > 0.0) parts.add(Math.round(runtime) + " min");
        // The decimal separator follows lang, so 7.46 gives "7,5" with "cs" and "7.5" with "en".
        if (vote > 0.0) parts.add(String.format(Locale.forLanguageTag(lang), "%.1f", vote));
        // With no known parts the result is an empty string.
        return String.join(" · ", parts);
    }

    /** The next-up card's line: "S1 E2 · 2020 · Drama · 7,5". */
    public static String formatSubtitle(int season, int episode, String airDate, String genre, double rating, String lang) {
        ArrayList<String> parts = new ArrayList<>();
        // Unlike formatDetails, the episode code is always the first part here, since season and
        // episode cannot be null.
        parts.add(formatEpisode(season, episode));
        if (airDate != null && airDate.length() >= 4) parts.add(airDate.substring(0, 4));
        if (genre != null && genre.length() > 0) parts.add(genre);
        if (rating > 0.0) parts.add(String.format(Locale.forLanguageTag(lang), "%.1f", rating));
        return String.join(" · ", parts);
    }

    /**
     * The player.v1 snapshot: state (idle, playing, paused, ended, error), sessionId, media,
     * position and duration in seconds, volume, muted, the chosen audio and subtitle (null = off)
     * and the track lists [{index, name, language}].
     */
    public static JSONObject snapshot(PlaybackController controller, int volume, boolean muted) {
        try {
            JSONObject snapshot = new JSONObject().put("volume", volume).put("muted", muted);
            // A missing or inactive controller yields only volume, muted and state "idle".
            if (controller == null || !controller.active) {
                return snapshot.put("state", "idle");
            }
            PlayerVideoView view = controller.playerView;
            PlayerHolder holder = view != null ? view.getPlayer() : null;
            ExoPlayer player = holder != null ? holder.exoPlayer() : null;
            String state;
            if (player == null) {
                state = "idle";
            } else if (player.getPlayerError() != null) {
                state = "error";
            } else if (player.getPlaybackState() == Player.STATE_ENDED) {
                state = "ended";
            } else {
                // playWhenReady decides the state, so a player that is buffering but meant to play
                // reports "playing".
                state = player.getPlayWhenReady() ? "playing" : "paused";
            }
            ContentInfo info = controller.playbackState;
            snapshot.put("state", state).put("sessionId", controller.sessionId)
                    .put("position", controller.getPosition() / 1000.0).put("duration", controller.getDuration() / 1000.0);
            WatchProgress watchProgress = controller.watchProgress;
            if (watchProgress != null) {
                // putOpt leaves out season and episode when they are null instead of writing them.
                snapshot.put("media", new JSONObject().put("mediaType", watchProgress.mediaType).put("tmdbId", watchProgress.tmdbId)
                        .putOpt("season", watchProgress.season).putOpt("episode", watchProgress.episode).put("title", info.title));
            }
            // JSONObject.NULL is used because put with a Java null would remove the key rather
            // than write null.
            snapshot.put("audio", info.selectedAudio != null ? info.selectedAudio : JSONObject.NULL)
                    .put("subtitle", info.selectedSubtitle != null ? info.selectedSubtitle : JSONObject.NULL);
            JSONObject tracks = info.tracks;
            snapshot.put("audioTracks", trackList(tracks != null ? tracks.optJSONArray("audio") : null))
                    .put("subtitleTracks", trackList(tracks != null ? tracks.optJSONArray("subtitles") : null));
            return snapshot;
        } catch (Throwable thrown) {
            // Checked JSON exceptions are rethrown unchanged, without being declared or wrapped.
            throw sneakyThrow(thrown);
        }
    }

    private static JSONArray trackList(JSONArray tracks) throws Exception {
        JSONArray list = new JSONArray();
        // A null array gives an empty list instead of failing.
        for (int i = 0; tracks != null && i < tracks.length(); i++) {
            JSONObject track = tracks.getJSONObject(i);
            // A track without "index" takes its position in the array, and a missing name or
            // language becomes an empty string.
            list.put(new JSONObject().put("index", track.optInt("index", i)).put("name", track.optString("name"))
                    .put("language", track.optString("language")));
        }
        return list;
    }

    /**
     * The generic cast is erased, so the throwable escapes as it is; the return type only lets
     * callers write throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
