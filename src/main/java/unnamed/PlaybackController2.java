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

public final class PlaybackController2 {
    public final PluginHost host;
    public final TaskRunnable listener;
    public final String deviceName;
    public final JSONObject clientInfo;
    public final MediaLoader session;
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
        JSONObject jSONObject = CardFormatter.snapshot(this.session.player, this.volumeLevel, this.muted);
        String string = jSONObject.optString("state");
        String string2 = jSONObject.optString("sessionId");
        JSONObject jSONObject2 = jSONObject.optJSONObject("media");
        // Example: state "playing", session "abc" and tmdbId 550 give "playingabc550". With no
        // media the key is "playingabcnull", because String.valueOf of a null Integer gives
        // "null".
        String sb = string + string2 + String.valueOf(jSONObject2 != null ? Integer.valueOf(jSONObject2.optInt("tmdbId")) : null);
        Handle handle = this.handle;
        if (handle != null) {
            handle.update(sendUpdate2().toString());
        }
        // Only report when state, session or media changed.
        if (sb.equals(this.lastState)) {
            return;
        }
        this.lastState = sb;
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
    public static void seekTo(PlaybackController playbackController, JSONObject jSONObject) {
        try {
            long duration = playbackController.getDuration();
            if (duration > 0L) {
                double targetPositionMs;
                if (jSONObject.has("seconds")) {
                    targetPositionMs = jSONObject.getDouble("seconds") * 1000.0;
                } else if (jSONObject.has("offset")) {
                    double position = playbackController.getPosition();
                    targetPositionMs = jSONObject.getDouble("offset") * 1000.0 + position;
                } else {
                    targetPositionMs = jSONObject.getDouble("percent") * duration / 100.0;
                }
                playbackController.seekTo(RangesKt.coerceIn((long) targetPositionMs, 0L, Math.max(0L, duration - 100L)));
                return;
            }
            // A zero or negative duration means there is nothing to seek within, so the action
            // reports "duration_unknown".
            Errors.fail("duration_unknown");
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Finds the ExoPlayer through player, playerView and wrapper, and uses null if any link is
     * missing. The first switch handles actions that do not need a live player. Every other action
     * must pass the player check. Success is signalled by resumeTask.invoke(null). Failures go
     * through Errors.fail with a snake_case code, which processActions can turn into a result code
     * if it is thrown.
     */
    public final void handleAction(JSONObject jSONObject, ResumeTask resumeTask) throws JSONException {
        MediaLoader mediaLoader = this.session;
        PlaybackController playbackController2 = mediaLoader.player;
        PlayerVideoView playerView;
        PlayerHolder wrapper;
        ExoPlayer exoPlayer;
        if (playbackController2 != null && (playerView = playbackController2.playerView) != null && (wrapper = playerView.getPlayer()) != null) {
            exoPlayer = wrapper.exoPlayer();
        } else {
            exoPlayer = null;
        }
        switch (jSONObject.getString("action")) {
            case "play_mytv": {
                this.channelSwitcher.invoke(jSONObject.getString("channelId"));
                // Passes the old controller so that the wait ignores it and holds on until the
                // channel switch has produced a new player.
                this.awaitPlayerAndRun(playbackController2, jSONObject.optJSONObject("position"), resumeTask, 0L);
                return;
            }
            case "previous":
            case "next": {
                // The step direction is +1 for next and -1 for previous.
                int n = Intrinsics.areEqual(jSONObject.getString("action"), "next") ? 1 : -1;
                ContinuationTask continuationTask = new ContinuationTask(this, playbackController2, resumeTask, (byte) 13);
                PlaybackController playbackController3 = mediaLoader.player;
                if (playbackController3 != null) {
                    WatchProgress pbItem = playbackController3.playlist;
                    if (pbItem != null) {
                        // Episode stepping only works for TV items with a known season and episode.
                        if (!pbItem.mediaType.equals("tv") || pbItem.season == null || pbItem.episode == null) {
                            pbItem = null;
                        }
                        if (pbItem != null) {
                            // The direction, the continuation and the current item go to the
                            // details lookup, which decides the neighbouring episode.
                            mediaLoader.tmdbClient.fetchDetails(pbItem.tmdbId, new StartCallback(n, continuationTask, mediaLoader, pbItem));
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
                int n = jSONObject.getInt("level");
                // Stored before the player check, so the snapshot shows the new level even when
                // the action then fails with no_playback.
                this.volumeLevel = n;
                if (exoPlayer != null) {
                    // While muted, only the stored level changes. It takes effect when the player
                    // is unmuted.
                    if (!this.muted) {
                        exoPlayer.setVolume(n / 100.0F);
                    }
                    resumeTask.invoke(null);
                    return;
                }
                Errors.fail("no_playback");
                return;
            }
            case "mute": {
                boolean bl = jSONObject.getBoolean("muted");
                this.muted = bl;
                if (exoPlayer != null) {
                    // Unmuting restores the stored level, so a level of 40 gives a gain of 0.4.
                    // Without a player the flag is still recorded and the action succeeds.
                    float f = bl ? 0.0F : this.volumeLevel / 100.0F;
                    exoPlayer.setVolume(f);
                }
                resumeTask.invoke(null);
                return;
            }
            case "play": {
                // Builds the load request. A missing season or episode is written as JSON null
                // rather than left out.
                JSONObject jSONObject2 = new JSONObject()
                        .put("media", jSONObject.getString("mediaType"))
                        .put("tmdbId", jSONObject.getInt("tmdbId"))
                        .put("season", jSONObject.has("season") ? Integer.valueOf(jSONObject.getInt("season")) : JSONObject.NULL)
                        .put("episode", jSONObject.has("episode") ? Integer.valueOf(jSONObject.getInt("episode")) : JSONObject.NULL);
                // A start value of "beginning" asks the loader to restart, and anything else plays
                // normally.
                String type = Intrinsics.areEqual(jSONObject.optString("start"), "beginning") ? "restart" : "play";
                mediaLoader.loadMedia(type, jSONObject2);
                this.awaitPlayerAndRun(playbackController2, jSONObject.optJSONObject("position"), resumeTask, 0L);
                return;
            }
            case "stop":
            case "close": {
                // Stop and close succeed even when nothing is playing.
                if (playbackController2 != null) {
                    playbackController2.close();
                }
                resumeTask.invoke(null);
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
        switch (jSONObject.getString("action")) {
            case "resume": {
                // Resume and pause only change play-when-ready. Position and media stay as they
                // are.
                exoPlayer.setPlayWhenReady(true);
                resumeTask.invoke(null);
                return;
            }
            case "seek": {
                seekTo(playbackController2, jSONObject.getJSONObject("position"));
                resumeTask.invoke(null);
                return;
            }
            case "pause": {
                exoPlayer.setPlayWhenReady(false);
                resumeTask.invoke(null);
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
        boolean bl7 = Intrinsics.areEqual(jSONObject.getString("action"), "audio");
        JSONObject jSONObject6 = jSONObject.getJSONObject("track");
        // Only subtitles can be turned off. For audio the "enabled" flag is ignored and a track is
        // always selected.
        if (!bl7 && jSONObject6.has("enabled") && !jSONObject6.getBoolean("enabled")) {
            playbackController2.handleCommand("subtitle:off");
            resumeTask.invoke(null);
            return;
        }
        JSONObject jSONObject7 = playbackController2.playbackState.tracks;
        if (jSONObject7 != null) {
            JSONArray jSONArray = jSONObject7.optJSONArray(bl7 ? "audio" : "subtitles");
            if (jSONArray != null) {
                // Copies the track list into a list of JSONObjects, one per index from 0 up to its
                // length.
                IntRange range = RangesKt.until(0, jSONArray.length());
                ArrayList<JSONObject> arrayList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(range, 10));
                Iterator iterator = range.iterator();
                while (true) {
                    IntIterator indexIterator = (IntIterator) iterator;
                    if (!indexIterator.hasNext()) {
                        break;
                    }
                    arrayList.add(jSONArray.getJSONObject(indexIterator.nextInt()));
                }
                // The language is lower-cased so that the match ignores case. It is empty when the
                // request gives none.
                String language = jSONObject6.optString("language").toLowerCase(Locale.ROOT);
                JSONObject selected = null;
                // An explicit index beats language. The first track whose "index" equals it is
                // chosen, and a track without an index counts as 0.
                if (jSONObject6.has("index")) {
                    for (JSONObject candidate : arrayList) {
                        if (candidate.optInt("index") == jSONObject6.getInt("index")) {
                            selected = candidate;
                            break;
                        }
                    }
                } else {
                    for (JSONObject candidate : arrayList) {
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
                    String prefix = bl7 ? "audio:" : "subtitle:";
                    // Produces commands such as "audio:3" or "subtitle:1" from the chosen track's
                    // index.
                    playbackController2.handleCommand(new StringBuilder(prefix).append(selected.getInt("index")).toString());
                    resumeTask.invoke(null);
                    return;
                }
                Errors.fail("track_unavailable");
                return;
            }
        }
        // Reached when the player has no track info yet, or no list of the requested kind.
        Errors.fail("player_not_ready");
    }

    public final void sendSync(String string, JSONObject jSONObject, Function1 callback2) {
        // POSTs the JSON body to "sync/playback/" plus the name through the host network. The
        // reply goes to ReplyDispatcher with the callback and the name.
        this.host.net().request("POST", "sync/playback/".concat(string), jSONObject.toString(), new ReplyDispatcher(this, callback2, string, (byte) 2));
    }

    /**
     * n is the index of the next action and jSONArray2 holds the results gathered so far. The
     * check reads only the last result's status, so one failed action stops the rest of the list.
     */
    public final void processActions(JSONObject jSONObject, JSONArray jSONArray, int n, JSONArray jSONArray2) throws JSONException {
        // Stop at the end of the list or after the first failed action.
        if (n < jSONArray.length() && (jSONArray2.length() <= 0
                || !Intrinsics.areEqual(jSONArray2.getJSONObject(jSONArray2.length() - 1).optString("status"), "failed"))) {
            JSONObject jSONObject2 = jSONArray.getJSONObject(n);
            // The ResumeTask gets the results, the current action, the request, the full list and
            // n. Moving on to the next action can only happen through it, because this method
            // never advances n itself.
            ResumeTask resumeTask = new ResumeTask(jSONArray2, jSONObject2, this, jSONObject, jSONArray, n);
            Object result;
            try {
                handleAction(jSONObject2, resumeTask);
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
                resumeTask.invoke(code);
            }
            return;
        }
        // Works on a copy of clientInfo so that requestId and the results are never written into
        // the shared identity object.
        JSONObject object = new JSONObject(this.clientInfo.toString()).put("requestId", jSONObject.getString("requestId"))
                .put("results", jSONArray2).put("snapshot", CardFormatter.snapshot(this.session.player, this.volumeLevel, this.muted));
        this.sendSync("ack", object, new CommandDispatcher(this, (byte) 1));
    }

    /**
     * postDelayed is the waiting time so far. Each retry is posted 250 ms later on the main
     * looper, with the same arguments and that count.
     */
    public final void awaitPlayerAndRun(PlaybackController playbackController, JSONObject jSONObject, ResumeTask resumeTask, long postDelayed) {
        MediaLoader mediaLoader = this.session;
        PlaybackController playbackController4 = mediaLoader.player;
        PlayerVideoView playerView;
        PlayerHolder wrapper;
        ExoPlayer exoPlayer;
        // Wait for a player other than the previous one.
        if (playbackController4 != null && playbackController4 != playbackController
                && (playerView = playbackController4.playerView) != null && (wrapper = playerView.getPlayer()) != null) {
            exoPlayer = wrapper.exoPlayer();
        } else {
            exoPlayer = null;
        }
        if (exoPlayer != null && exoPlayer.getPlaybackState() == 3) {
            if (jSONObject != null) {
                PlaybackController current = mediaLoader.player;
                if (current != null) {
                    // The requested position is applied only once the new player reports ready,
                    // with the same rules as the seek action. A retry runs from the main looper,
                    // where nothing would catch a failed seek, so its code ends the action here.
                    try {
                        seekTo(current, jSONObject);
                    } catch (IllegalStateException failed) {
                        resumeTask.invoke(failed.getMessage());
                        return;
                    }
                }
            }
            resumeTask.invoke(null);
            return;
        }
        // After 30000 ms of waiting, the action ends with "player_timeout" instead of posting
        // another retry.
        if (postDelayed >= 30000L) {
            resumeTask.invoke("player_timeout");
            return;
        }
        RetryRunnable retryRunnable = new RetryRunnable(this, playbackController, jSONObject, resumeTask, postDelayed);
        this.mainHandler.postDelayed(retryRunnable, 250L);
    }

    public final JSONObject sendUpdate2() {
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
                    .put("snapshot", CardFormatter.snapshot(this.session.player, this.volumeLevel, this.muted));
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    public PlaybackController2(PluginHost pluginHost, MediaLoader mediaLoader, CompleteCallback completeCallback) throws JSONException {
        this.host = pluginHost;
        this.session = mediaLoader;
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
        this.listener = new TaskRunnable(this, (byte) 5);
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
