/*
 * Packs several deferred continuations into one class: each constructor stores its arguments in
 * the same untyped fields along with a state code, and invoke casts them back according to
 * that code. In state 0, invoke(result) turns the episode found into playback or navigation. For a
 * non-zero state, it records one action's outcome and continues the action chain. invoke() counts down
 * a shared Counter and fires once the last task of a group finishes.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import java.util.HashMap;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ResumeTask implements Function1, Function0 {
    public final byte state;
    public final Object owner;
    public final Object data;
    public final Object name;
    public final Object extra;
    public final Object callback;
    public final int index;

    @Override 
    public final Object invoke(Object result) {
        try {
            // Any state other than 0 takes this branch, where result is an error string and null
            // means success.
            if (state != 0) {
                JSONArray results = (JSONArray) owner;
                JSONObject action = (JSONObject) data;
                PlaybackSync controller = (PlaybackSync) name;
                JSONObject mediaPayload = (JSONObject) extra;
                JSONArray actions = (JSONArray) callback;
                String error = (String) result;
                int nextIndex = index;
                
                JSONObject status = new JSONObject()
                    .put("action", action.getString("action"))
                    .put("status", error == null ? "completed" : "failed");
                
                if (error != null) {
                    status.put("error", error);
                }
                results.put(status);
                // Each step appends its status to the shared results array and then asks the
                // controller to process the next index, so the actions finish in order, one after
                // another.
                nextIndex++;
                controller.processActions(mediaPayload, actions, nextIndex, results);
            } else {
                Pair seasonEpisode = (Pair) result;
                JSONObject opts = (JSONObject) this.data;
                ChannelStart stream = (ChannelStart) this.callback;
                // Without an episode the title page opens instead; an index of 42 gives
                // title/tv/42.
                if (seasonEpisode == null) {
                    ((MediaLoader)owner).host.ui().navigate("title/tv/" + index);
                    return Unit.INSTANCE;
                }
                Number season = (Number) seasonEpisode.getFirst();
                // Season and episode are written into a copy made by reparsing the options' text,
                // so the stored object is not changed.
                opts = new JSONObject(opts.toString())
                    .put("season", season.intValue())
                    .put("episode", ((Number) seasonEpisode.getSecond()).intValue());
                ((MediaLoader)owner).startPlayback((String)name, opts, (Drawable)extra, stream);
            }
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public final Object invoke() {
        Counter counter = (Counter)this.owner;
        Function1 next = (Function1)this.name;
        JSONObject request = (JSONObject)this.data;
        HashMap seasons = (HashMap)this.extra;
        PlaybackHelper playbackHelper = (PlaybackHelper)this.callback;
        // Each task decrements the shared counter, and only the one that takes it from 1 to 0
        // loads the episodes; with a count of 3, the third run triggers it.
        if (--counter.count == 0) {
            PlaybackHelper.loadSeasonEpisodes(next, request, seasons, playbackHelper, this.index);
        }
        return Unit.INSTANCE;
    }

    public ResumeTask(MediaLoader mediaLoader, int tmdbId, String action, JSONObject opts, Drawable wallpaper, ChannelStart stream) {
        this.state = 0;
        this.owner = mediaLoader;
        this.index = tmdbId;
        this.name = action;
        this.data = opts;
        this.extra = wallpaper;
        this.callback = stream;
    }

    public ResumeTask(MediaLoader mediaLoader, String media, int tmdbId, Integer season, Integer episode, ChannelStart stream) {
        this.state = 1;
        this.owner = mediaLoader;
        this.name = media;
        this.index = tmdbId;
        this.data = season;
        this.extra = episode;
        this.callback = stream;
    }

    public ResumeTask(Counter counter, Function1 next, JSONObject request, HashMap seasons, PlaybackHelper playbackHelper, int token) {
        this.state = 3;
        this.owner = counter;
        this.name = next;
        this.data = request;
        this.extra = seasons;
        this.callback = playbackHelper;
        this.index = token;
    }

    public ResumeTask(JSONArray results, JSONObject action, PlaybackSync controller, JSONObject mediaPayload, JSONArray actions, int index) {
        this.state = 2;
        this.owner = results;
        this.data = action;
        this.name = controller;
        this.extra = mediaPayload;
        this.callback = actions;
        this.index = index;
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
