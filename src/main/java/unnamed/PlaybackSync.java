/*
 * Connects a remote sync service to the local player. reportState takes a snapshot of the player,
 * volume and mute state, always pushes it to the host handle, and posts a "report" only when the
 * state, session or media changed. An incoming request carries a list of actions. processActions
 * runs them one at a time through handleAction, and each one finishes through its ResumeTask. When
 * the list ends, or the last result is "failed", the results and a fresh snapshot are posted as an
 * "ack". Actions that load new media call awaitPlayerAndRun, which polls on the main looper until
 * a different player is ready.
 */
package unnamed;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import cz.bradevex.plugin.Handle;
import cz.bradevex.plugin.PluginHost;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

import kotlin.Result;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PlaybackSync {
    public final PluginHost host;
    public final TaskRunnable reportLoop;
    public final String deviceName;
    public final JSONObject clientInfo;
    public final MediaLoader loader;
    public final Handler mainHandler;
    /**
     * Key built from the last reported state, session id and media tmdbId. It starts as "", and
     * the built key always ends in a number or "null", so the first reportState call always sends.
     */
    public String lastState;
    public final CompleteCallback channelSwitcher;
    /**
     * Volume as a percentage, starting at 100, turned into player gain by dividing by 100. It is
     * kept while muted so that unmuting can restore it.
     */
    public int volumeLevel;
    public boolean muted;
    public final LinkedHashSet pending;
    /**
     * When set, it gets the full update JSON on every reportState call, whether or not anything
     * changed.
     */
    public Handle handle;

    public final void reportState() {
        JSONObject snapshot = CardFormatter.snapshot(this.loader.player, this.volumeLevel, this.muted);
        String state = snapshot.optString("state");
        String sessionId = snapshot.optString("sessionId");
        JSONObject media = snapshot.optJSONObject("media");
        // Example: state "playing", session "abc" and tmdbId 550 give "playingabc550". With no
        // media the key is "playingabcnull", because String.valueOf of a null Integer gives
        // "null".
        String stateKey = state + sessionId + String.valueOf(media != null ? Integer.valueOf(media.optInt("tmdbId")) : null);
        Handle handle = this.handle;
        if (handle != null) {
            handle.update(buildUpdate().toString());
        }
        // Only report when state, session or media changed.
        if (stateKey.equals(this.lastState)) {
            return;
        }
        this.lastState = stateKey;
        // Reached only after the key changed, so a repeated identical snapshot never causes
        // another POST.
        sendSync("report", buildReport(), new DefaultCallback((byte) 12));
    }

    /**
     * Works out the target from "seconds" (absolute), else "offset" (relative to the current
     * position), else "percent" of the duration. It clamps the target to [0, duration-100]. With a
     * duration of 600000 ms: percent 50 gives 300000, seconds 700 gives 700000 clamped to 599900,
     * and offset -30 at position 10000 gives -20000 clamped to 0. If all three keys are missing,
     * getDouble throws a JSONException, which sneakyThrow rethrows unchecked.
     */
    public static void seekTo(PlaybackController controller, JSONObject position) {
        try {
            long duration = controller.getDuration();
            if (duration > 0L) {
                double targetPositionMs;
                if (position.has("seconds")) {
                    targetPositionMs = position.getDouble("seconds") * 1000.0;
                } else if (position.has("offset")) {
                    double currentMs = controller.getPosition();
                    targetPositionMs = position.getDouble("offset") * 1000.0 + currentMs;
                } else {
                    targetPositionMs = position.getDouble("percent") * duration / 100.0;
                }
                controller.seekTo(RangesKt.coerceIn((long) targetPositionMs, 0L, Math.max(0L, duration - 100L)));
                return;
            }
            // A zero or negative duration means there is nothing to seek within, so the action
            // reports "duration_unknown".
            Errors.fail("duration_unknown");
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Finds the ExoPlayer through player, playerView and wrapper, and uses null if any link is
     * missing. The first switch handles actions that do not need a live player. Every other action
     * must pass the player check. Success is signalled by done.invoke(null). Failures go
     * through Errors.fail with a snake_case code, which processActions can turn into a result code
     * if it is thrown.
     */
    public final void handleAction(JSONObject action, ResumeTask done) throws JSONException {
        MediaLoader mediaLoader = this.loader;
        PlaybackController controller = mediaLoader.player;
        PlayerVideoView playerView;
        PlayerHolder wrapper;
        ExoPlayer exoPlayer;
        if (controller != null && (playerView = controller.playerView) != null && (wrapper = playerView.getPlayer()) != null) {
            exoPlayer = wrapper.exoPlayer();
        } else {
            exoPlayer = null;
        }
        switch (action.getString("action")) {
            case "play_mytv": {
                this.channelSwitcher.invoke(action.getString("channelId"));
                // Passes the old controller so that the wait ignores it and holds on until the
                // channel switch has produced a new player.
                this.awaitPlayerAndRun(controller, action.optJSONObject("position"), done, 0L);
                return;
            }
            case "previous":
            case "next": {
                // The step direction is +1 for next and -1 for previous.
                int direction = Intrinsics.areEqual(action.getString("action"), "next") ? 1 : -1;
                ContinuationTask continuationTask = new ContinuationTask(this, controller, done, (byte) 13);
                PlaybackController current = mediaLoader.player;
                if (current != null) {
                    WatchProgress item = current.watchProgress;
                    if (item != null) {
                        // Episode stepping only works for TV items with a known season and episode.
                        if (!item.mediaType.equals("tv") || item.season == null || item.episode == null) {
                            item = null;
                        }
                        if (item != null) {
                            // The direction, the continuation and the current item go to the
                            // details lookup, which decides the neighbouring episode.
                            mediaLoader.tmdbClient.fetchDetails(item.tmdbId, new StartCallback(direction, continuationTask, mediaLoader, item));
                            return;
                        }
                    }
                }
                // No player, no item, a non-TV item, or a missing season or episode all end here
                // with FALSE.
                continuationTask.invoke(Boolean.FALSE);
                return;
            }
            case "volume": {
                int level = action.getInt("level");
                // Stored before the player check, so the snapshot shows the new level even when
                // the action then fails with no_playback.
                this.volumeLevel = level;
                if (exoPlayer != null) {
                    // While muted, only the stored level changes. It takes effect when the player
                    // is unmuted.
                    if (!this.muted) {
                        exoPlayer.setVolume(level / 100.0F);
                    }
                    done.invoke(null);
                    return;
                }
                Errors.fail("no_playback");
                return;
            }
            case "mute": {
                boolean muted = action.getBoolean("muted");
                this.muted = muted;
                if (exoPlayer != null) {
                    // Unmuting restores the stored level, so a level of 40 gives a gain of 0.4.
                    // Without a player the flag is still recorded and the action succeeds.
                    float volume = muted ? 0.0F : this.volumeLevel / 100.0F;
                    exoPlayer.setVolume(volume);
                }
                done.invoke(null);
                return;
            }
            case "play": {
                // Builds the load request. A missing season or episode is written as JSON null
                // rather than left out.
                JSONObject request = new JSONObject()
                        .put("media", action.getString("mediaType"))
                        .put("tmdbId", action.getInt("tmdbId"))
                        .put("season", action.has("season") ? Integer.valueOf(action.getInt("season")) : JSONObject.NULL)
                        .put("episode", action.has("episode") ? Integer.valueOf(action.getInt("episode")) : JSONObject.NULL);
                // A start value of "beginning" asks the loader to restart, and anything else plays
                // normally.
                String start = Intrinsics.areEqual(action.optString("start"), "beginning") ? "restart" : "play";
                mediaLoader.loadMedia(start, request);
                this.awaitPlayerAndRun(controller, action.optJSONObject("position"), done, 0L);
                return;
            }
            case "stop":
            case "close": {
                // Stop and close succeed even when nothing is playing.
                if (controller != null) {
                    controller.close();
                }
                done.invoke(null);
                return;
            }
            default: {
                break;
            }
        }
        // The remaining actions need an active player.
        if (exoPlayer == null) {
            Errors.fail("no_playback");
            return;
        }
        switch (action.getString("action")) {
            case "resume": {
                // Resume and pause only change play-when-ready. Position and media stay as they
                // are.
                exoPlayer.setPlayWhenReady(true);
                done.invoke(null);
                return;
            }
            case "seek": {
                seekTo(controller, action.getJSONObject("position"));
                done.invoke(null);
                return;
            }
            case "pause": {
                exoPlayer.setPlayWhenReady(false);
                done.invoke(null);
                return;
            }
            case "audio":
            case "subtitles": {
                break;
            }
            default: {
                Errors.fail("unsupported_action");
                return;
            }
        }
        boolean audio = Intrinsics.areEqual(action.getString("action"), "audio");
        JSONObject track = action.getJSONObject("track");
        // Only subtitles can be turned off. For audio the "enabled" flag is ignored and a track is
        // always selected.
        if (!audio && track.has("enabled") && !track.getBoolean("enabled")) {
            controller.handleCommand("subtitle:off");
            done.invoke(null);
            return;
        }
        JSONObject tracks = controller.playbackState.tracks;
        if (tracks != null) {
            JSONArray trackList = tracks.optJSONArray(audio ? "audio" : "subtitles");
            if (trackList != null) {
                // Copies the track list into a list of JSONObjects, one per index from 0 up to its
                // length.
                IntRange range = RangesKt.until(0, trackList.length());
                ArrayList<JSONObject> candidates = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(range, 10));
                Iterator iterator = range.iterator();
                while (true) {
                    IntIterator indexIterator = (IntIterator) iterator;
                    if (!indexIterator.hasNext()) {
                        break;
                    }
                    candidates.add(trackList.getJSONObject(indexIterator.nextInt()));
                }
                // The language is lower-cased so that the match ignores case. It is empty when the
                // request gives none.
                String language = track.optString("language").toLowerCase(Locale.ROOT);
                JSONObject selected = null;
                // An explicit index beats language. The first track whose "index" equals it is
                // chosen, and a track without an index counts as 0.
                if (track.has("index")) {
                    for (JSONObject candidate : candidates) {
                        if (candidate.optInt("index") == track.getInt("index")) {
                            selected = candidate;
                            break;
                        }
                    }
                } else {
                    for (JSONObject candidate : candidates) {
                        boolean matches;
                        // Known languages use the shared matcher, others compare the primary language subtag.
                        if (SetsKt.setOf(new String[]{"cs", "en", "sk"}).contains(language)) {
                            matches = AudioTrackHelper.matchesLanguage(language, candidate);
                        } else {
                            String candidateLanguage = candidate.optString("language").toLowerCase(Locale.ROOT);
                            // Compares only the part before the first '-' of the track language. A
                            // track "pt-br" matches a request for "pt", but a request for "pt-br"
                            // does not match it.
                            matches = Intrinsics.areEqual(StringsKt.split(candidateLanguage, new char[]{'-'}, false, 0).get(0), language);
                        }
                        if (matches) {
                            selected = candidate;
                            break;
                        }
                    }
                }
                if (selected != null) {
                    String prefix = audio ? "audio:" : "subtitle:";
                    // Produces commands such as "audio:3" or "subtitle:1" from the chosen track's
                    // index.
                    controller.handleCommand(new StringBuilder(prefix).append(selected.getInt("index")).toString());
                    done.invoke(null);
                    return;
                }
                Errors.fail("track_unavailable");
                return;
            }
        }
        // Reached when the player has no track info yet, or no list of the requested kind.
        Errors.fail("player_not_ready");
    }

    public final void sendSync(String name, JSONObject body, Function1 callback) {
        // POSTs the JSON body to "sync/playback/" plus the name through the host network. The
        // reply goes to ReplyDispatcher with the callback and the name.
        this.host.net().request("POST", "sync/playback/".concat(name), body.toString(), new ReplyDispatcher(this, callback, name, (byte) 2));
    }

    /**
     * index is the position of the next action in actions, and results holds the results gathered
     * so far. The check reads only the last result's status, so one failed action stops the rest
     * of the list.
     */
    public final void processActions(JSONObject request, JSONArray actions, int index, JSONArray results) throws JSONException {
        // Stop at the end of the list or after the first failed action.
        if (index < actions.length() && (results.length() <= 0
                || !Intrinsics.areEqual(results.getJSONObject(results.length() - 1).optString("status"), "failed"))) {
            JSONObject action = actions.getJSONObject(index);
            // The ResumeTask gets the results, the current action, the request, the full list and
            // index. Moving on to the next action can only happen through it, because this method
            // never advances index itself.
            ResumeTask done = new ResumeTask(results, action, this, request, actions, index);
            Object result;
            try {
                handleAction(action, done);
                result = Unit.INSTANCE;
            } catch (Throwable error) {
                result = new Result.Failure(error);
            }
            // A synchronous throw is turned into a code. A message made only of lowercase letters
            // and underscores, such as "no_playback", is used as it is. A null message or any
            // other text, such as "Index 3 out of range", becomes "player_action_failed".
            Throwable error = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
            if (error != null) {
                String code = null;
                String message = error.getMessage();
                if (message != null) {
                    Pattern pattern = Pattern.compile("^[a-z_]+$");
                    if (pattern.matcher(message).matches()) {
                        code = message;
                    }
                    if (code == null) {
                        code = "player_action_failed";
                    }
                } else {
                    code = "player_action_failed";
                }
                done.invoke(code);
            }
            return;
        }
        // Works on a copy of clientInfo so that requestId and the results are never written into
        // the shared identity object.
        JSONObject ack = new JSONObject(this.clientInfo.toString()).put("requestId", request.getString("requestId"))
                .put("results", results).put("snapshot", CardFormatter.snapshot(this.loader.player, this.volumeLevel, this.muted));
        this.sendSync("ack", ack, new CommandDispatcher(this, (byte) 1));
    }

    /**
     * waitedMs is the waiting time so far. Each retry is posted 250 ms later on the main
     * looper, with the same arguments and that count.
     */
    public final void awaitPlayerAndRun(PlaybackController previous, JSONObject position, ResumeTask done, long waitedMs) {
        MediaLoader mediaLoader = this.loader;
        PlaybackController latest = mediaLoader.player;
        PlayerVideoView playerView;
        PlayerHolder wrapper;
        ExoPlayer exoPlayer;
        // Wait for a player other than the previous one.
        if (latest != null && latest != previous
                && (playerView = latest.playerView) != null && (wrapper = playerView.getPlayer()) != null) {
            exoPlayer = wrapper.exoPlayer();
        } else {
            exoPlayer = null;
        }
        if (exoPlayer != null && exoPlayer.getPlaybackState() == Player.STATE_READY) {
            if (position != null) {
                PlaybackController current = mediaLoader.player;
                if (current != null) {
                    // The requested position is applied only once the new player reports ready,
                    // with the same rules as the seek action. A retry runs from the main looper,
                    // where nothing would catch a failed seek, so its code ends the action here.
                    try {
                        seekTo(current, position);
                    } catch (IllegalStateException failed) {
                        done.invoke(failed.getMessage());
                        return;
                    }
                }
            }
            done.invoke(null);
            return;
        }
        // After 30000 ms of waiting, the action ends with "player_timeout" instead of posting
        // another retry.
        if (waitedMs >= 30000L) {
            done.invoke("player_timeout");
            return;
        }
        RetryRunnable retryRunnable = new RetryRunnable(this, previous, position, done, waitedMs);
        this.mainHandler.postDelayed(retryRunnable, 250L);
    }

    public final JSONObject buildUpdate() {
        try {
            // Sent to the host handle on every reportState call: the "player.v1" capability
            // together with the same body that a report would POST.
            return new JSONObject().put("capabilities", new JSONArray().put("player.v1")).put("report", buildReport());
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    public final JSONObject buildReport() {
        try {
            // Copies clientInfo for the same reason as the ack, then adds the device name,
            // visible=true and a fresh snapshot.
            return new JSONObject(this.clientInfo.toString()).put("name", this.deviceName).put("visible", true)
                    .put("snapshot", CardFormatter.snapshot(this.loader.player, this.volumeLevel, this.muted));
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    public PlaybackSync(PluginHost pluginHost, MediaLoader mediaLoader, CompleteCallback completeCallback) throws JSONException {
        this.host = pluginHost;
        this.loader = mediaLoader;
        this.channelSwitcher = completeCallback;
        this.mainHandler = new Handler(Looper.getMainLooper());
        // clientId and bootId are new random UUIDs for each instance, so every construction shows
        // up as a new client and boot.
        this.clientInfo = new JSONObject().put("clientId", UUID.randomUUID().toString()).put("bootId", UUID.randomUUID().toString());
        this.pending = new LinkedHashSet<>();
        this.lastState = "";
        this.volumeLevel = 100;
        // The label combines "Android TV" with the device model and is passed through
        // StringsKt.take with 80.
        this.deviceName = StringsKt.take("Android TV (" + Build.MODEL + ")", 80);
        this.reportLoop = new TaskRunnable(this, (byte) 5);
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
