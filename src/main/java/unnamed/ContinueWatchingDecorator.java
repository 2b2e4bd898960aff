/*
 * Builds a decoration JSON for a title card from the account's "watch" row for that movie or
 * episode: a play or rotate_ccw icon from the playcount, and for unwatched titles with a resume
 * point a percent, a footer and, on continue rows, a snapshot image. The constructor registers a
 * callback on the "watch" rows and keeps its handle in watchObserver. decorate parses the card,
 * builds the row key, reads the row and returns a JSON string, or null for cards it cannot key.
 */
package unnamed;

import cz.bradevex.plugin.CardDecorator;
import cz.bradevex.plugin.Handle;
import cz.bradevex.plugin.PluginHost;

import java.util.Set;

import kotlin.collections.SetsKt;
import kotlin.ranges.RangesKt;

import org.json.JSONObject;

/**
 * Derives playcount/resume from the account's watch rows and stamps watched/progress fields
 * on cards. For continue-watching rows it also adds a snapshot image for the title's resume
 * position.
 */
public final class ContinueWatchingDecorator implements CardDecorator {

    /** Rows holding titles with a live resume position; only these get the snapshot image. */
    public static final Set CONTINUE_KEYS = SetsKt.setOf(new String[]{
            "fy_continue", "cont_series", "cont_movies", "my_series_next", "my_movies_progress"});

    public final PluginHost host;
    public final TaskExecutor executor;
    public final SnapshotCache imageResolver;
    public final Handle watchObserver;

    public Handle handle;

    public ContinueWatchingDecorator(PluginHost host, TaskExecutor executor, SnapshotCache imageResolver) {
        this.host = host;
        this.executor = executor;
        this.imageResolver = imageResolver;
        this.watchObserver = host.account().observe("watch", new WatchObserver(this, (byte) 6));
    }

    @Override
    public String decorate(String cardJson, String categoryId) {
        try {
            JSONObject card = new JSONObject(cardJson);
            // A card is skipped with null when it lacks tmdbId, or when it is neither a movie nor
            // a tv card carrying both season and episode.
            if (card.isNull("tmdbId")) return null;
            int tmdb = card.getInt("tmdbId");
            // Episode stats live on the per-episode row key, movies on the title key.
            final String key;
            if (card.optString("media").equals("movie")) key = JsonBuilder.withPrefix(tmdb, "movie:");
            else if (card.optString("media").equals("tv") && !card.isNull("season") && !card.isNull("episode"))
                key = "tv:" + tmdb + ":" + card.getInt("season") + ":" + card.getInt("episode");
            else return null;
            // A missing row leaves playcount and both resume values at 0, so the card shows as
            // unwatched with the play icon and no progress.
            String raw = host.account().row("watch", key);
            JSONObject watchRow = (raw != null) ? new JSONObject(raw) : null;
            int playcount = (watchRow != null) ? watchRow.optInt("playcount") : 0;
            double resumePos = (watchRow != null) ? watchRow.optDouble("resume_pos", 0) : 0, resumeTotal = (watchRow != null) ? watchRow.optDouble("resume_total", 0) : 0;
            boolean watched = playcount > 0;
            // Icon: unwatched → play, watched → rotate_ccw.
            JSONObject flags = new JSONObject().put("playable", true).put("icon", watched ? "rotate_ccw" : "play");
            // Requiring resumePos > 0 and resumeTotal > resumePos also guarantees resumeTotal > 0,
            // so the division below cannot be by zero.
            if (!watched && !(resumePos <= 0) && !(resumeTotal <= resumePos)) {
                // For example, 1800 of 5400 rounds to 33, while 10 of 5400 rounds to 0 and is
                // clamped up to 1, so a started title never shows 0 or 100.
                int pct = RangesKt.coerceIn((int)Math.round(resumePos / resumeTotal * 100), 1, 99);
                flags.put("state", "resume").put("progress", pct).put("foot",
                        JsonUtils.formatProgress(Double.valueOf(resumePos), Double.valueOf(resumeTotal), new MessageFormatter(this, (byte) 6)));
                // Only continue-watching rows get the snapshot image.
                String imagePath = null;
                if (CONTINUE_KEYS.contains(categoryId)) {
                    // Season and episode are passed only when present, so movie cards send null
                    // for both.
                    Integer season = card.optInt("season");
                    imagePath = imageResolver.getSnapshotUrl(card.optString("media"), tmdb,
                            card.isNull("season") ? null : season,
                            card.isNull("episode") ? null : card.optInt("episode"), true);
                }
                // putOpt drops the image key when imagePath is still null.
                return new JSONObject().put("progress", pct).put("episode", flags).putOpt("image", imagePath).toString();
            }
            // Watched or untouched cards: episode flags only.
            return new JSONObject().put("episode", flags).toString();
        } catch (Throwable thrown) {
            // The original throwable is rethrown unchanged; the throw keyword only satisfies the
            // compiler, since sneakyThrow never returns.
            throw sneakyThrow(thrown);
        }
    }

    /** Rethrows checked exceptions (e.g. JSON parse errors) without declaring them. */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so any Throwable passes through unwrapped.
        throw (T) thrown;
    }

}
