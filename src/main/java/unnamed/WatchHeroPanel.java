/*
 * Supplies hero-panel models from the account's watch data and opens the matching title when a
 * panel is activated. For movies, model() computes a progress percentage directly. For TV, it
 * returns JSON cached in jsonCache by tmdbId; on a miss it schedules a WatchCardBuilder on the
 * executor and returns null. activate() reads the card from that cache, and clearCache() empties
 * the cache and pings updateHandle. jsonCache is read and cleared only under its own lock.
 */
package unnamed;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import cz.bradevex.plugin.Handle;
import cz.bradevex.plugin.HeroPanel;
import cz.bradevex.plugin.PluginHost;

import java.util.HashMap;
import java.util.HashSet;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

import org.json.JSONObject;

public final class WatchHeroPanel implements HeroPanel {
    public final PluginHost pluginHost;
    public final TaskExecutor executor;
    public final PlaybackHelper storage;
    public final SnapshotCache snapshots;
    public final ActionTask dispatcher;
    public final HashMap jsonCache;
    public final HashMap drawableCache;
    public Handle updateHandle;
    public final Handle watchObserver;
    public final HashSet pendingIds;

    public WatchHeroPanel(PluginHost pluginHost, TaskExecutor executor, PlaybackHelper storage, SnapshotCache snapshots, ActionTask dispatcher) {
        this.pluginHost = pluginHost;
        this.executor = executor;
        this.storage = storage;
        this.snapshots = snapshots;
        this.dispatcher = dispatcher;
        this.jsonCache = new HashMap();
        this.drawableCache = new HashMap();
        this.pendingIds = new HashSet();
        // Registers a WatchObserver on the account's watch data and keeps the returned Handle in
        // watchObserver.
        this.watchObserver = pluginHost.account().observe("watch", new WatchObserver(this, (byte) 14));
    }

    public final String model(String itemJson) {
        try {
            itemJson.getClass();
            JSONObject item = new JSONObject(itemJson);
            // A missing or null tmdbId yields no model.
            if (item.isNull("tmdbId")) {
                return null;
            }
            int tmdbId = item.getInt("tmdbId");
            String media = item.optString("media");
            if (Intrinsics.areEqual(media, "movie")) {
                String row = this.pluginHost.account().row("watch", "movie:" + tmdbId);
                JSONObject progress = null;
                if (row != null) {
                    JSONObject watched = new JSONObject(row);
                    double resumePos = watched.optDouble("resume_pos", 0.0d);
                    double resumeTotal = watched.optDouble("resume_total", 0.0d);
                    // Progress is given only for a movie that has not been played yet and whose
                    // resume position is above 0 and below the total. For example, 1800 of 5400
                    // gives round(33.33) = 33, clamped to 0..100.
                    if (watched.optInt("playcount") <= 0 && !(resumeTotal <= resumePos) && !(resumePos <= 0.0d)) {
                        progress = new JSONObject().put("progress", RangesKt.coerceIn((int) Math.round((resumePos / resumeTotal) * 100.0d), 0, 100));
                    }
                }
                if (progress != null) {
                    return progress.toString();
                }
                return null;
            }
            // Any media value other than movie or tv yields null.
            if (!Intrinsics.areEqual(media, "tv")) {
                return null;
            }
            JSONObject cached;
            synchronized (this.jsonCache) {
                cached = (JSONObject) this.jsonCache.get(tmdbId);
            }
            String cachedJson = cached != null ? cached.toString() : null;
            if (cachedJson != null) {
                return cachedJson;
            }
            // On a cache miss, null is returned immediately and a WatchCardBuilder for this id is
            // handed to the executor.
            this.executor.enqueue(new WatchCardBuilder(this, tmdbId));
            return null;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final void activate(String itemJson, Rect bounds) {
        try {
            itemJson.getClass();
            bounds.getClass();
            JSONObject item = new JSONObject(itemJson);
            JSONObject cached;
            synchronized (this.jsonCache) {
                // optInt falls back to 0 when tmdbId is absent, so such input finds no card and
                // the method returns.
                cached = (JSONObject) this.jsonCache.get(item.optInt("tmdbId"));
            }
            JSONObject card = cached != null ? cached.optJSONObject("card") : null;
            if (card == null) {
                return;
            }
            ActionTask actionTask = this.dispatcher;
            // The payload copies the original JSON and adds the card's season, episode, title and
            // text; season and episode throw JSONException when missing. The drawable looked up by
            // the card's image may be null.
            JSONObject payload = new JSONObject(itemJson).put("media", "tv").put("season", card.getInt("season")).put("episode", card.getInt("episode")).put("heroTitle", card.optString("title")).put("heroText", card.optString("text"));
            Drawable drawable = (Drawable) this.drawableCache.get(card.optString("image"));
            MediaLoader session = (MediaLoader) actionTask.getBoundReceiver();
            // The dispatcher's receiver must be a MediaLoader, and opening the title waits for
            // session.auth's connection check rather than being done here.
            session.auth.checkConnection(new ContinuationTask(session, payload, drawable, (byte) 10));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final void clearCache() {
        try {
            synchronized (this.jsonCache) {
                this.jsonCache.clear();
            }
            Handle handle = this.updateHandle;
            if (handle != null) {
                // A new nanoTime per call makes each update payload differ from the previous one.
                handle.update(new JSONObject().put("at", System.nanoTime()).toString());
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
