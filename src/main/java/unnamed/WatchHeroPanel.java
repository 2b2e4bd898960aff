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
    public final SnapshotCache imageLoader;
    public final ActionTask dispatcher;
    public final HashMap jsonCache;
    public final HashMap drawableCache;
    public Handle updateHandle;
    public final Handle watchObserver;
    public final HashSet pendingIds;

    public WatchHeroPanel(PluginHost pluginHost, TaskExecutor matcher2, PlaybackHelper playbackHelper, SnapshotCache snapshotCache, ActionTask actionTask) {
        this.pluginHost = pluginHost;
        this.executor = matcher2;
        this.storage = playbackHelper;
        this.imageLoader = snapshotCache;
        this.dispatcher = actionTask;
        this.jsonCache = new HashMap();
        this.drawableCache = new HashMap();
        this.pendingIds = new HashSet();
        // Registers a WatchObserver on the account's watch data and keeps the returned Handle in
        // watchObserver.
        this.watchObserver = pluginHost.account().observe("watch", new WatchObserver(this, (byte) 14));
    }

    public final String model(String str) {
        try {
            str.getClass();
            JSONObject jSONObject = new JSONObject(str);
            // A missing or null tmdbId yields no model.
            if (jSONObject.isNull("tmdbId")) {
                return null;
            }
            int i = jSONObject.getInt("tmdbId");
            String media = jSONObject.optString("media");
            if (Intrinsics.areEqual(media, "movie")) {
                String row = this.pluginHost.account().row("watch", "movie:" + i);
                JSONObject progress = null;
                if (row != null) {
                    JSONObject jSONObject2 = new JSONObject(row);
                    double resumePos = jSONObject2.optDouble("resume_pos", 0.0d);
                    double resumeTotal = jSONObject2.optDouble("resume_total", 0.0d);
                    // Progress is given only for a movie that has not been played yet and whose
                    // resume position is above 0 and below the total. For example, 1800 of 5400
                    // gives round(33.33) = 33, clamped to 0..100.
                    if (jSONObject2.optInt("playcount") <= 0 && !(resumeTotal <= resumePos) && !(resumePos <= 0.0d)) {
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
            JSONObject jSONObject3;
            synchronized (this.jsonCache) {
                jSONObject3 = (JSONObject) this.jsonCache.get(i);
            }
            String string = jSONObject3 != null ? jSONObject3.toString() : null;
            if (string != null) {
                return string;
            }
            // On a cache miss, null is returned immediately and a WatchCardBuilder for this id is
            // handed to the executor.
            this.executor.enqueue(new WatchCardBuilder(this, i));
            return null;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    public final void activate(String str, Rect rect) {
        try {
            str.getClass();
            rect.getClass();
            JSONObject jSONObject = new JSONObject(str);
            JSONObject jSONObject2;
            synchronized (this.jsonCache) {
                // optInt falls back to 0 when tmdbId is absent, so such input finds no card and
                // the method returns.
                jSONObject2 = (JSONObject) this.jsonCache.get(jSONObject.optInt("tmdbId"));
            }
            JSONObject card = jSONObject2 != null ? jSONObject2.optJSONObject("card") : null;
            if (card == null) {
                return;
            }
            ActionTask actionTask = this.dispatcher;
            // The payload copies the original JSON and adds the card's season, episode, title and
            // text; season and episode throw JSONException when missing. The drawable looked up by
            // the card's image may be null.
            JSONObject payload = new JSONObject(str).put("media", "tv").put("season", card.getInt("season")).put("episode", card.getInt("episode")).put("heroTitle", card.optString("title")).put("heroText", card.optString("text"));
            payload.getClass();
            Drawable drawable = (Drawable) this.drawableCache.get(card.optString("image"));
            MediaLoader session = (MediaLoader) actionTask.getBoundReceiver();
            session.getClass();
            // The dispatcher's receiver must be a MediaLoader, and opening the title waits for
            // session.auth's connection check rather than being done here.
            session.auth.checkConnection(new ContinuationTask(session, payload, drawable, (byte) 10));
        } catch (Throwable th) {
            throw sneakyThrow(th);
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
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
