/*
 * Renders a playback remote screen as JSON for a ScreenSink and starts a poller that keeps it
 * current. open strips the route down to a device id and renders once from a new RemoteContext. It
 * then posts a RemotePlaybackPoller on a main-looper Handler, and the returned RemoteScreenHandle
 * shares that same context, handler and poller. showRemote turns the snapshot stored in ctx.data
 * into a hero card with transport buttons, an overflow menu of track choices and a progress value,
 * and parseTracks turns track arrays into Track objects. Checked JSON exceptions are rethrown
 * unchecked throughout.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import cz.bradevex.plugin.PluginHost;
import cz.bradevex.plugin.ScreenHandle;
import cz.bradevex.plugin.ScreenSink;
import cz.bradevex.plugin.ScreenSource;
import cz.bradevex.plugin.Ui;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONObject;

public final class KodiRemoteScreen implements ScreenSource {
    public final PluginHost host;
    public final TaskExecutor executor;

    public KodiRemoteScreen(PluginHost host, TaskExecutor executor) {
        this.host = host;
        this.executor = executor;
    }

    /**
     * All three keys are always put, and JSONObject.put with a null value removes the key, so a
     * null id, label or icon leaves that key out.
     */
    public static JSONObject button(String id, String label, String icon) {
        try {
            return new JSONObject().put("id", id).put("label", label).put("icon", icon);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Same shape as button, but icon is added only when it is non-null and checked only when it is
     * true, so unchecked items carry no checked key at all.
     */
    public static JSONObject menuItem(String id, String label, String icon, boolean checked) {
        try {
            JSONObject item = new JSONObject().put("id", id).put("label", label);
            if (icon != null) {
                item.put("icon", icon);
            }
            if (checked) {
                item.put("checked", true);
            }
            return item;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static final void showRemote(RemoteContext ctx, String deviceId, KodiRemoteScreen screen, ScreenSink view, String route, Ui ui) {
        try {
            // ctx.data holds the latest JSON state; when the object or its snapshot is missing,
            // the render falls back to a snapshot whose state is idle.
            JSONObject stored = (JSONObject) ctx.data;
            JSONObject snapshot;
            if (stored == null || (snapshot = stored.optJSONObject("snapshot")) == null) {
                snapshot = new JSONObject().put("state", "idle");
            }
            // The states idle, ended and error all count as idle, so only a stop button is shown
            // and the overflow menu stays empty.
            boolean idle = CollectionsKt.listOf(new String[]{"idle", "ended", "error"}).contains(snapshot.optString("state"));
            String kicker;
            // For the device id kodi the title key takes no argument; any other device gets
            // pcRemote.title with a JSON object holding the name from ctx.data, or an empty name
            // when ctx.data is null.
            if (deviceId.equals("kodi")) {
                kicker = ui.text("kodiRemote.title", null);
            } else {
                JSONObject current = (JSONObject) ctx.data;
                String name = current != null ? current.optString("name") : null;
                JSONObject deviceName = new JSONObject().put("name", name == null ? "" : name);
                kicker = ui.text("pcRemote.title", deviceName.toString());
            }
            double position = snapshot.optDouble("position", 0.0d);
            double duration = snapshot.optDouble("duration", 0.0d);
            // Only the exact state paused switches the middle button to resume with a play icon;
            // every other non-idle state shows pause.
            boolean paused = Intrinsics.areEqual(snapshot.optString("state"), "paused");
            JSONArray buttons = idle
                    ? new JSONArray().put(button("stop", ui.text("kodiRemote.stop", null), "square"))
                    : new JSONArray().put(button("back", ui.text("kodiRemote.back", null), "rotate_ccw")).put(button(paused ? "resume" : "pause", ui.text(paused ? "kodiRemote.resume" : "kodiRemote.pause", null), paused ? "play" : "pause")).put(button("forward", ui.text("kodiRemote.forward", null), "rotate_cw")).put(button("stop", ui.text("kodiRemote.stop", null), "square"));
            JSONArray more = new JSONArray();
            if (!idle) {
                more.put(menuItem("previous", ui.text("kodiRemote.previous", null), "skip_back", false)).put(menuItem("next", ui.text("kodiRemote.next", null), "skip_forward", false)).put(menuItem("mute", ui.text("kodiRemote.mute", null), snapshot.optBoolean("muted") ? "volume_x" : "volume_2", false));
                // Each audio track becomes an item with id audio:<index>, checked when the
                // snapshot's audio value matches that index under Intrinsics.areEqual.
                for (Object item : parseTracks(snapshot.optJSONArray("audioTracks"))) {
                    Track track = (Track) item;
                    more.put(menuItem("audio:" + track.index, ui.text("kodiRemote.audio", null) + ": " + track.name, null, Intrinsics.areEqual(snapshot.opt("audio"), track.index)));
                }
                JSONArray subtitleTracks = snapshot.optJSONArray("subtitleTracks");
                // The subtitles-off entry appears only when at least one subtitle track exists,
                // and it is checked when the subtitle key is missing or JSON null, since isNull
                // reports true for both.
                if ((subtitleTracks != null ? subtitleTracks.length() : 0) > 0) {
                    more.put(menuItem("subtitle:off", ui.text("kodiRemote.subtitles", null) + ": " + ui.text("kodiRemote.subtitlesOff", null), null, snapshot.isNull("subtitle")));
                }
                for (Object item : parseTracks(snapshot.optJSONArray("subtitleTracks"))) {
                    Track track = (Track) item;
                    more.put(menuItem("subtitle:" + track.index, ui.text("kodiRemote.subtitles", null) + ": " + track.name, null, Intrinsics.areEqual(snapshot.opt("subtitle"), track.index)));
                }
            }
            JSONObject media = snapshot.optJSONObject("media");
            String title = media != null ? media.optString("title") : null;
            // An absent media object and an empty title both fall back to the idle label.
            if (title == null || title.length() == 0) {
                title = ui.text("kodiRemote.idle", null);
            }
            String plot;
            // A positive duration gives a plot of position / duration through
            // CardFormatter.formatTime; a zero or missing duration gives an empty plot.
            if (duration > 0.0d) {
                plot = CardFormatter.formatTime(position) + " / " + CardFormatter.formatTime(duration);
            } else {
                plot = "";
            }
            // progress is a whole percentage truncated toward zero: position 45 and duration 120
            // give 4500 / 120 = 37.5, which is sent as 37. With no duration it is JSON null, not
            // 0.
            JSONObject hero = new JSONObject().put("key", "remote").put("kicker", kicker).put("title", title).put("plot", plot).put("progress", duration > 0.0d ? Integer.valueOf((int) ((position * 100.0d) / duration)) : JSONObject.NULL).put("buttons", buttons).put("more", more);
            // The whole screen goes out as one JSON string with back enabled, state READY and an
            // empty rows array.
            view.show(new JSONObject().put("route", route).put("back", true).put("state", "READY").put("hero", hero).put("rows", new JSONArray()).toString());
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * A null array yields an empty list. Each element must be a JSON object with an integer index,
     * or getJSONObject or getInt throws and the exception escapes unchecked. The label falls back
     * from name to language, then to a numbered label built from index plus one, so index 0 gives
     * "#1".
     */
    public static ArrayList parseTracks(JSONArray tracks) {
        try {
            IntRange range = RangesKt.until(0, tracks != null ? tracks.length() : 0);
            ArrayList objects = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(range, 10));
            Iterator iterator = range.iterator();
            while (true) {
                // The loop relies on the range's iterator being an IntIterator.
                IntIterator indices = (IntIterator) iterator;
                if (!indices.hasNext()) {
                    break;
                }
                int position = indices.nextInt();
                objects.add(tracks.getJSONObject(position));
            }
            ArrayList result = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(objects, 10));
            for (Object item : objects) {
                JSONObject track = (JSONObject) item;
                Integer index = track.getInt("index");
                String name = track.optString("name");
                if (name.length() == 0) {
                    name = track.optString("language");
                }
                if (name.length() == 0) {
                    name = "#" + (track.getInt("index") + 1);
                }
                result.add(new Track(index, name));
            }
            return result;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final ScreenHandle open(String route, ScreenSink view) {
        // The device id is the route with the remote/ prefix removed by StringsKt.removePrefix, and
        // showRemote compares it with kodi.
        String deviceId = StringsKt.removePrefix(route, "remote/");
        // Runnables posted to a main-looper Handler run on the main thread, so the poller's work
        // stays there no matter which thread calls open.
        Handler handler = new Handler(Looper.getMainLooper());
        RemoteContext ctx = new RemoteContext();
        Ui ui = this.host.ui();
        RemotePlaybackPoller poller = new RemotePlaybackPoller(this, handler, ctx, deviceId, view, route, ui);
        // Rendering synchronously before posting the poller puts content on the view at once
        // instead of after the first poll.
        showRemote(ctx, deviceId, this, view, route, ui);
        handler.post(poller);
        // The handle gets the same ctx, handler and poller that this screen renders from and posts
        // to.
        return new RemoteScreenHandle(ctx, deviceId, this, ui, handler, poller);
    }

    // Rethrows checked JSON exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
