/*
 * Starts playback for a channel key. It first needs a server id cached in the channel store's
 * channelIds map. Without one, it enqueues an account task on the store's queue whose callbacks
 * hand over to a ChannelTask carrying the same arguments, and it builds no request. With one, it
 * builds a JSON parameter object from capabilities, mode and media details. It then enqueues the
 * start, action and completion callbacks on this launcher's own task queue.
 */
package unnamed;

import cz.bradevex.plugin.PluginHost;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class PlaybackLauncher {
    public final AppServerClient api;
    public final ChannelStore store;
    public Function1 channelStart;
    public final PlayerPrefs settings;
    public final TaskExecutor executor;
    public final PluginHost host;

    public PlaybackLauncher(PluginHost pluginHost, AppServerClient apiClient, ChannelStore channelStore, TaskExecutor executor, PlayerPrefs settings) {
        this.host = pluginHost;
        this.api = apiClient;
        this.store = channelStore;
        this.executor = executor;
        this.settings = settings;
        this.channelStart = new NoOpCallback((byte) 11);
    }

    public final void startPlayback(String channelKey, JSONObject playbackData, String mediaType) {
        try {
            Integer cachedChannelId = this.store.channelIds.get(channelKey);
            if (cachedChannelId == null) {
                ChannelTask task = new ChannelTask(this, channelKey, playbackData, mediaType, (byte) 3);
                // The cached id is absent here, so the work goes to the store's queue and this
                // call returns without starting playback.
                this.store.executor.execute(new AccountTask(this.store, (byte) 2), new ChannelTaskCallback(task, (byte) 0), new ChannelTaskCallback(task, (byte) 1));
                return;
            }

            int channelId = cachedChannelId;
            JSONObject caps = JsonUtils.baseParams();
            // The "direct" capability survives only when the tvPlayback setting is exactly
            // "direct".
            if (!this.settings.getString("tvPlayback").equals("direct")) {
                caps.remove("direct");
            }
            // putOpt skips a null value, so "mode" is omitted when mediaType is null.
            JSONObject params = new JSONObject()
                    .put("caps", caps)
                    .putOpt("mode", mediaType);
            if (playbackData != null) {
                // Kind "episode" maps to "tv" and anything else, including a missing kind, maps to
                // "movie". A missing tmdbId is sent as 0 because optInt defaults to 0.
                params.put("mediaType", Intrinsics.areEqual(playbackData.optString("kind"), "episode") ? "tv" : "movie")
                        .put("tmdbId", playbackData.optInt("tmdbId"));

                int season = playbackData.optInt("season");
                // Seasons and episodes that are zero, negative or missing are left out entirely
                // through putOpt with null.
                params.putOpt("season", season <= 0 ? null : season);

                int episode = playbackData.optInt("episode");
                params.putOpt("episode", episode <= 0 ? null : episode);

            }
            // The callbacks receive the cached id and the built parameters; this launcher's
            // executor runs them.
            StartCallback startPlayback = new StartCallback(this, channelId, playbackData, params);
            ActionDispatcher task = new ActionDispatcher(this, channelKey, (byte) 1);
            CompleteCallback complete = new CompleteCallback(this, (byte) 0);
            executor.execute(startPlayback, task, complete);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
