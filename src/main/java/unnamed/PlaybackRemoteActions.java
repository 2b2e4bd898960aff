/*
 * Routes one plugin action and describes whether that action can be used for a title. Both run and
 * state first parse the JSON parameters. run then branches on the action name. The play and
 * restart actions issue an asynchronous request through the executor's host. The reset action
 * rewrites the stored watch row and pushes it to the account. The channel action opens a list
 * dialog, and every other action is sent to the session. state reads the stored progress to decide
 * whether a reset would change anything, then returns a small JSON object holding availability, an
 * icon and a label. Any throwable from either method passes through sneakyThrow.
 */
package unnamed;

import cz.bradevex.plugin.Account;
import cz.bradevex.plugin.ActionRunner;
import cz.bradevex.plugin.PluginHost;
import cz.bradevex.plugin.Ui;
import cz.bradevex.plugin.webshare.Entry;

import java.util.ArrayList;
import java.util.Collection;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs and describes playback actions: {@code play} and {@code restart} go through the
 * remote-playback state, {@code reset} clears the stored watch progress, {@code channel}
 * opens the channel picker, and every other action is dispatched to the {@link MediaLoader}.
 */
public final class PlaybackRemoteActions implements ActionRunner {
    /**
     * Used in two ways: run sends unhandled actions to it, and state reaches the watch store
     * through its tmdbClient.watch.
     */
    public final MediaLoader actions;
    public final PluginHost pluginHost;
    public final Entry entry;
    /**
     * Its host is cast to PluginHost to make the network request, and it is passed to both reply
     * handlers.
     */
    public final TaskExecutor executor;

    public PlaybackRemoteActions(
            MediaLoader actions,
            PluginHost pluginHost,
            Entry entry,
            TaskExecutor executor) {
        this.actions = actions;
        this.pluginHost = pluginHost;
        this.entry = entry;
        this.executor = executor;
    }

    @Override
    public final void run(String action, String paramsJson) {
        try {
            JSONObject params = new JSONObject(paramsJson);
            switch (action) {
                case "play":
                case "restart": {
                    // Both actions share one request; only this flag, handed to DeviceListParser,
                    // tells them apart.
                    boolean restart = action.equals("restart");
                    LocalPlayback playHere = new LocalPlayback(actions, action, params);
                    // The request is asynchronous. DeviceListParser handles a successful reply and
                    // ForwardingCallback handles a failure, and both wrap the same playHere
                    // built from the action and params.
                    DeviceListParser onDone = new DeviceListParser(executor, playHere, params, restart);
                    ForwardingCallback onError = new ForwardingCallback(playHere, (byte) 0);
                    ((PluginHost) executor.host).net().request("GET", "tv/api/remote-playback/state", null, new ReplyDispatcher(executor, onDone, onError, (byte) 0));
                    break;
                }
                case "reset": {
                    Account account = pluginHost.account();
                    String media = params.getString("media");
                    int tmdbId = params.getInt("tmdbId");
                    // optInt yields 0 when the key is missing or null. isNull is true in both
                    // cases, so a season that is absent from the params becomes a Java null here.
                    Integer season = params.optInt("season");
                    if (params.isNull("season")) {
                        season = null;
                    }
                    Integer episode = params.optInt("episode");
                    if (params.isNull("episode")) {
                        episode = null;
                    }
                    String key;
                    if (media.equals("tv")) {
                        // Example: tmdbId 1399, season 2, episode 5 gives "tv:1399:2:5". A null
                        // season or episode is written as 0 in the key.
                        key = "tv:" + tmdbId + ":" + (season != null ? season.intValue() : 0) + ":"
                                + (episode != null ? episode.intValue() : 0);
                    } else {
                        key = "movie:" + tmdbId;
                    }
                    // An existing row is reused, so its other fields survive the reset. Without
                    // one, a fresh row is built with playcount 0 and JSON nulls for a missing
                    // season or episode.
                    String stored = account.row("watch", key);
                    JSONObject row;
                    if (stored != null) {
                        row = new JSONObject(stored);
                    } else {
                        row = new JSONObject().put("key", key).put("media_type", media).put("tmdb_id", tmdbId)
                                .put("season", season == null ? JSONObject.NULL : season)
                                .put("episode", episode == null ? JSONObject.NULL : episode).put("playcount", 0);
                    }
                    // put changes row in place and returns it, so resetRow and row are the same
                    // object.
                    JSONObject resetRow = row.put("resume_pos", 0);
                    // A movie is pushed as clear_resume and keeps its playcount. Any other media
                    // is pushed as unwatched, with playcount also set to 0 on the same row.
                    if (media.equals("movie")) {
                        account.push("clear_resume", key,
                                new JSONObject().put("_entity", "watch").put("_row", resetRow).toString());
                        break;
                    }
                    account.push("unwatched", key,
                            new JSONObject().put("_entity", "watch").put("_row", resetRow.put("playcount", 0)).toString());
                    break;
                }
                case "channel": {
                    ChannelMenu menu = entry.channelMenu;
                    String media = params.optString("media");
                    // Movies use the cinema channel style; every other media value, including an
                    // empty one, uses the tv style.
                    String channelStyle = Intrinsics.areEqual(media, "movie") ? "cinema" : "tv";
                    // When the entry has no menu, the channel action does nothing.
                    if (menu != null) {
                        LocalizedStrings strings = (LocalizedStrings) menu.strings;
                        Iterable channels = ((ChannelStore) menu.accounts).channels(channelStyle);
                        ArrayList<JSONObject> items = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(channels, 10));
                        for (Channel channel : (Iterable<Channel>) channels) {
                            items.add(new JSONObject().put("id", channel.id).put("label", channel.title));
                        }
                        // A "new" item is appended after the stored channels, so the list always
                        // ends with the option to create a channel, even when no channels exist.
                        JSONArray dialogItems = new JSONArray(items).put(new JSONObject().put("id", "new").put("label", strings.text("channels.new", null)));
                        Ui ui = ((PluginHost) menu.host).ui();
                        // The user's choice is handled by DialogAdapter, which holds a ChannelTask
                        // carrying the style, the media and the original params.
                        ui.dialogList(new JSONObject().put("title", strings.text("channels.addTo", null)).put("items", dialogItems).toString(), new DialogAdapter(menu, new ChannelTask(menu, channelStyle, media, params), (byte) 0));
                    }
                    break;
                }
                default:
                    // next_source is renamed to source. Every other action name goes through
                    // unchanged.
                    actions.loadMedia(action.equals("next_source") ? "source" : action, params);
                    break;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Describes whether an action is shown for the given title, with its icon and label.
     * Returns {@code null} when the action does not apply.
     */
    public final String state(String action, String paramsJson) {
        try {
            JSONObject params = new JSONObject(paramsJson);
            // A missing or null tmdbId hides the action completely.
            if (params.isNull("tmdbId"))
                return null;
            // This is true only for a tv request without an episode, meaning a whole series rather
            // than a single episode.
            boolean wholeSeries = Intrinsics.areEqual(params.getString("media"), "tv") && params.isNull("episode");
            boolean resetPossible = false;
            PluginHost host = pluginHost;
            if (wholeSeries) {
                // A whole series: look for any started but unfinished episode.
                Collection rows = this.actions.tmdbClient.watch.forMedia(params.getInt("tmdbId")).values();
                if (!rows.isEmpty()) {
                    for (Object item : rows) {
                        JSONObject row = (JSONObject) item;
                        // Example: a row with resume_pos 600 and playcount 0 makes a reset
                        // possible. A row with the same position but playcount 1 counts as
                        // finished and is skipped.
                        if (row.optDouble("resume_pos", 0.0) > 0.0 && row.optInt("playcount") == 0) {
                            resetPossible = true;
                            break;
                        }
                    }
                }
            } else {
                // For a single title or episode, optInt turns a missing season or episode into 0,
                // and any positive resume position allows a reset.
                WatchProgress progress = new WatchProgress(host.account(), params.getString("media"), params.getInt("tmdbId"), params.optInt("season"), params.optInt("episode"));
                if (progress.resumePosition() > 0.0)
                    resetPossible = true;
            }
            // channel is always offered with a tv icon, whatever the progress is.
            if (action.equals("channel")) {
                return new JSONObject().put("available", true).put("icon", "tv").toString();
            }
            // Apart from play, an action is shown only when its membership in singleActions
            // matches wholeSeries. For a whole series only listed actions appear; for a single
            // item only unlisted ones do.
            if (!(wholeSeries == Entry.singleActions.contains(action)) && !action.equals("play")) {
                return null;
            }
            String label = null;
            if (action.equals("play")) {
                // The play label key depends on whether there is progress to reset.
                label = host.ui().text(resetPossible ? "addon.32683" : "addon.32402", null);
            } else if (action.equals("reset")) {
                label = host.ui().text("context.resetProgress", null);
            }
            // Only actions in resetActions can be unavailable, and only when there is no
            // progress. putOpt leaves out the label for actions other than play and reset.
            return new JSONObject().put("available", !Entry.resetActions.contains(action) || resetPossible).put("icon", action.equals("reset") ? "rotate_ccw" : "play").putOpt("label", label).toString();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /** Rethrows checked JSON exceptions without declaring them. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
