/*
 * The watch-progress record of one title: the account "watch" row "tv:<id>:<s>:<e>" or
 * "movie:<id>" with resume_pos (seconds) and playcount, plus the file that is playing it.
 * reportProgress pushes the position to the account; a position within the last 5 % counts as
 * watched.
 */
package unnamed;

import cz.bradevex.plugin.Account;

import org.json.JSONObject;

public final class WatchProgress {
    public final Account account;
    public final String mediaType;
    public final int tmdbId;
    public final Integer season;
    public final Integer episode;
    public final String key;
    public String ident;
    public String fileName;
    public double lastSaved;

    public WatchProgress(Account account, String mediaType, int tmdbId, Integer season, Integer episode) {
        this.account = account;
        this.mediaType = mediaType;
        this.tmdbId = tmdbId;
        this.season = season;
        this.episode = episode;
        this.key = mediaType.equals("tv")
                ? "tv:" + tmdbId + ":" + (season != null ? season : 0) + ":" + (episode != null ? episode : 0)
                : "movie:" + tmdbId;
    }

    public final JSONObject row() {
        try {
            String stored = account.row("watch", key);
            if (stored != null) return new JSONObject(stored);
            return new JSONObject().put("key", key).put("media_type", mediaType).put("tmdb_id", tmdbId)
                    .put("season", season == null ? JSONObject.NULL : season)
                    .put("episode", episode == null ? JSONObject.NULL : episode).put("playcount", 0);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /** The stored resume position in seconds, 0 when there is none. */
    public final double resumePosition() {
        return row().optDouble("resume_pos", 0.0);
    }

    /** Where playback starts: the resume position, or 0 for a title already watched. */
    public final double startPosition() {
        JSONObject row = row();
        return row.optInt("playcount") > 0 && row.optDouble("resume_pos", 0.0) <= 0.0 ? 0.0 : row.optDouble("resume_pos", 0.0);
    }

    /** Pushes the position; near the end (or past 95 %) the title counts as watched. */
    public static void reportProgress(WatchProgress progress, double position, double duration, boolean last) {
        try {
            if (position <= 0.0) return;
            progress.lastSaved = position;
            JSONObject row = progress.row();
            boolean watched = duration > 0.0 && position >= duration * 0.95;
            if (watched) {
                if (!last) return;
                row.put("resume_pos", 0).put("playcount", row.optInt("playcount") + 1);
            } else {
                row.put("resume_pos", position).put("resume_total", duration);
            }
            if (progress.ident != null) row.put("ident", progress.ident);
            progress.account.push(watched ? "watched" : "progress", progress.key,
                    new JSONObject().put("_entity", "watch").put("_row", row).toString());
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
