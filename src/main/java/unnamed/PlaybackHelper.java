/*
 * Three helpers under one name, each built by its own constructor into the same untyped fields:
 * - the metadata client (host, executor): title and series details through the host catalogue,
 *   delivered on the executor's main thread, delayed tasks, and the watch rows read on the way
 *   (watch, kept fresh through the account observation held in data);
 * - a title's saved player settings (account, media, id): the aspect and delays (saved) and the
 *   chosen audio and subtitle track (store, a TrackChoice), kept in the account row
 *   "title_settings" of the title;
 * - the overlay's image loader (): a download pool (executor), a bitmap cache (store) and the main
 *   handler (state).
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import cz.bradevex.plugin.Account;
import cz.bradevex.plugin.PluginHost;

import java.util.HashMap;
import java.util.concurrent.Executors;

import kotlin.Pair;
import kotlin.Triple;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PlaybackHelper {
    public final Object host;
    public final Object state;
    public final Object key;
    public final Object saved;
    public final Object store;
    public final Object executor;
    public final Object data;
    public final WatchStore watch;

    public PlaybackHelper(PluginHost host, TaskExecutor executor) {
        this.host = host;
        this.state = executor;
        this.key = null;
        this.saved = null;
        this.store = null;
        this.executor = null;
        AccountHolder holder = new AccountHolder(host.account());
        this.watch = new WatchStore(host.account());
        holder.observation = host.account().observe("watch", watch);
        this.data = holder;
    }

    public PlaybackHelper(Account account, String media, int id) {
        try {
            this.host = account;
            this.state = null;
            this.executor = null;
            this.data = null;
            this.watch = null;
            this.key = media + ":" + id;
            String stored = account.row("title_settings", (String) key);
            JSONObject row = stored != null ? new JSONObject(stored) : new JSONObject();
            this.saved = new Triple(row.optString("aspect", "normal"), row.optInt("subtitleDelay"), row.optInt("audioDelay"));
            TrackChoice tracks = new TrackChoice();
            tracks.audioQuery = SubtitleUtils.tryParseTrack(row.opt("audio"));
            tracks.subtitleQuery = SubtitleUtils.tryParseTrack(row.opt("subtitle"));
            tracks.subtitlesOff = row.optBoolean("subtitlesOff");
            this.store = tracks;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public PlaybackHelper() {
        this.host = null;
        this.key = null;
        this.saved = null;
        this.data = null;
        this.watch = null;
        this.executor = Executors.newFixedThreadPool(2);
        this.store = new LruCache<String, Bitmap>(16);
        this.state = new Handler(Looper.getMainLooper());
    }

    /**
     * Which episode of a series to play: the first one, in season order, that is not watched yet
     * (specials, season 0, left out). The callback gets a LoadedValue of (season, episode), or null
     * when the details fail or every episode is watched.
     */
    public final void loadTitle(int tmdbId, Function1 callback) {
        PluginHost pluginHost = (PluginHost) host;
        Function1 onDetails = new Function1() {
            @Override
            public Object invoke(Object body) {
                try {
                    JSONObject reply = new JSONObject((String) body);
                    JSONObject details = reply.optJSONObject("details");
                    if (details == null) details = reply;
                    JSONArray seasons = details.optJSONArray("seasons");
                    Object result = null;
                    for (int i = 0; seasons != null && i < seasons.length() && result == null; i++) {
                        JSONObject season = seasons.getJSONObject(i);
                        int number = season.optInt("season_number");
                        if (number <= 0) continue;
                        for (int episode = 1; episode <= season.optInt("episode_count"); episode++) {
                            String key = "tv:" + tmdbId + ":" + number + ":" + episode;
                            String row = pluginHost.account().row("watch", key);
                            JSONObject read = row != null ? new JSONObject(row) : new JSONObject();
                            watch.remember(tmdbId, key, read);
                            if (read.optInt("playcount") == 0) {
                                result = new LoadedValue(new Pair(number, episode));
                                break;
                            }
                        }
                    }
                    return callback.invoke(result);
                } catch (Throwable thrown) {
                    throw sneakyThrow(thrown);
                }
            }
        };
        pluginHost.catalogue().title("tv", tmdbId, new ReplyDispatcher(this, onDetails, failure(callback), (byte) 4));
    }

    /** The details of a series, as the reply body; null when they fail. */
    public final void fetchDetails(int tmdbId, Function1 callback) {
        ((PluginHost) host).catalogue().title("tv", tmdbId, new ReplyDispatcher(this, callback, failure(callback), (byte) 4));
    }

    /**
     * The episodes of a series with their watch rows, as an EpisodeListing; null when they fail.
     * The rows are kept in watch on the way.
     */
    public final void fetch(int tmdbId, Function1 callback) {
        EpisodeListing.load(this, tmdbId, new Function1() {
            @Override
            public Object invoke(Object listing) {
                if (listing != null) {
                    for (java.util.Map.Entry<String, JSONObject> row : ((EpisodeListing) listing).entries.entrySet()) {
                        watch.remember(tmdbId, "tv:" + tmdbId + ":" + row.getKey(), row.getValue());
                    }
                }
                return callback.invoke(listing);
            }
        });
    }

    private static Function0 failure(Function1 callback) {
        return new Function0() {
            @Override
            public Object invoke() {
                return callback.invoke(null);
            }
        };
    }

    /** The collected seasons of a fan-out go on to next. */
    public static void loadSeasonEpisodes(Function1 next, JSONObject request, HashMap seasons, PlaybackHelper helper, int token) {
        next.invoke(seasons);
    }

    /** Runs task on the main thread after delayMs. */
    public final void schedule(long delayMs, Runnable task) {
        ((TaskExecutor) state).handler.postDelayed(task, delayMs);
    }

    /** Saves the setting of the kind just changed ("audio", "subtitle" or "step") for the title. */
    public final void applyChange(ContentInfo info, String kind) {
        try {
            Account account = (Account) host;
            TrackChoice tracks = (TrackChoice) store;
            String stored = account.row("title_settings", (String) key);
            JSONObject row = stored != null ? new JSONObject(stored) : new JSONObject().put("key", key);
            JSONObject list = info.tracks;
            switch (kind) {
                case "audio": {
                    JSONObject track = find(list != null ? list.optJSONArray("audio") : null, info.selectedAudio);
                    tracks.audioQuery = track != null ? SubtitleUtils.parseTrack(track) : null;
                    row.put("audio", tracks.audioQuery != null ? SubtitleUtils.toJson(tracks.audioQuery) : JSONObject.NULL);
                    break;
                }
                case "subtitle": {
                    JSONObject track = find(list != null ? list.optJSONArray("subtitles") : null, info.selectedSubtitle);
                    tracks.subtitlesOff = info.selectedSubtitle == null || info.selectedSubtitle < 0;
                    tracks.subtitleQuery = track != null ? SubtitleUtils.parseTrack(track) : null;
                    row.put("subtitle", tracks.subtitleQuery != null ? SubtitleUtils.toJson(tracks.subtitleQuery) : JSONObject.NULL)
                            .put("subtitlesOff", tracks.subtitlesOff);
                    break;
                }
                default:
                    row.put("aspect", info.aspect).put("subtitleDelay", info.subtitleDelay).put("audioDelay", info.audioDelay);
                    break;
            }
            account.push("title_settings", (String) key,
                    new JSONObject().put("_entity", "title_settings").put("_row", row).toString());
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private static JSONObject find(JSONArray list, Integer index) {
        for (int i = 0; list != null && index != null && i < list.length(); i++) {
            JSONObject track = list.optJSONObject(i);
            if (track != null && track.optInt("index", -1) == index) return track;
        }
        return null;
    }

    /** Shows the image of url in view, from the cache or loaded on the pool. */
    public final void loadImage(ImageView view, String url, int maxWidth) {
        LruCache<String, Bitmap> cache = (LruCache<String, Bitmap>) store;
        view.setTag(url);
        if (url == null || url.length() == 0) {
            view.setImageDrawable(null);
            return;
        }
        Bitmap cached = cache.get(url);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        ((java.util.concurrent.ExecutorService) executor).execute(new BitmapLoadTask(this, url, maxWidth, view));
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
