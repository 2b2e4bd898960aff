/*
 * Packs many small callbacks into one class: it implements several callback interfaces, first and
 * second hold the two values each callback captured, and kind picks the branch inside invoke()
 * and invoke(Object). The other interface methods ignore kind and cast first and second to fixed types, so
 * an instance only works through the method its constructor arguments were built for. Branches
 * talk to remote APIs, account storage, the UI and playback sessions, and any Throwable raised
 * inside invoke() or invoke(Object) is rethrown unwrapped.
 */
package unnamed;

import android.content.Context;

import androidx.media3.common.FlagSet;
import androidx.media3.common.Format;
import androidx.media3.common.Player;
import androidx.media3.common.util.Consumer;
import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.analytics.MediaMetricsListener;
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil;
import androidx.media3.exoplayer.source.MediaLoadData;
import androidx.media3.exoplayer.source.MediaSourceEventListener;

import cz.bradevex.plugin.Account;
import cz.bradevex.plugin.Handle;
import cz.bradevex.plugin.PluginHost;
import cz.bradevex.plugin.Ui;
import cz.bradevex.plugin.webshare.Entry;
import cz.bradevex.tv.direct.WebshareApi;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.Executor;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlin.text.Regex;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ActionDispatcher implements Function1, Function0, Consumer, ListenerSet.IterationFinishedEvent, Runnable {
    /**
     * Picks the branch in invoke() and invoke(Object); a value without a case of its own runs that
     * switch's default branch.
     */
    public final byte kind;
    /**
     * first and second must have the runtime types the chosen branch or interface method casts
     * them to, or a ClassCastException is thrown.
     */
    public final Object first;
    public final Object second;

    public ActionDispatcher(Object first, Object second, byte kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    /**
     * Sends a load event to the listener passed in, adding the index and reference taken from the
     * captured EventDispatcher.
     */
    @Override
    public final void accept(Object listener) {
        MediaSourceEventListener.EventDispatcher dispatcher = (MediaSourceEventListener.EventDispatcher)this.first;
        MediaLoadData mediaLoadData = (MediaLoadData)this.second;
        ((MediaSourceEventListener)listener).onDownstreamFormatChanged(dispatcher.windowIndex, dispatcher.mediaPeriodId, mediaLoadData);
    }

    /**
     * Wraps the routed flags with the forwarder's event times in new Events and hands them, with
     * the captured player, to the target, which must be a MediaMetricsListener even though the
     * parameter is typed AnalyticsListener.
     */
    @Override
    public final void invoke(Object target, FlagSet eventFlags) {
        EventForwarder forwarder = (EventForwarder)this.first;
        Player player = (Player)this.second;
        AnalyticsListener listener = (AnalyticsListener)target;
        AnalyticsListener.Events events = new AnalyticsListener.Events(eventFlags, forwarder.eventTimes);
        ((MediaMetricsListener)listener).onEvents(player, events);
    }

    /**
     * Runs the background step chosen by kind and returns Unit.INSTANCE, except the default branch,
     * which returns a match result.
     */
    @Override
    public final Object invoke() {
        try {
            ChannelStore store;
            switch(this.kind) {
                case 2:
                    store = (ChannelStore)this.first;
                    String tabName = (String)this.second;
                    // Fetches the channel list for the tab named in second, with 20000 as the last
                    // request argument; a response without a "channels" array counts as empty, so
                    // nothing is stored.
                    String reply = store.api.request("GET", "channels?type=".concat(tabName), null, 20000);
                    JSONObject json = new JSONObject(reply);
                    JSONArray channels = json.optJSONArray("channels");
                    if (channels == null) channels = new JSONArray();

                    // All elements are collected into a list before any is used, so a non-object
                    // element makes getJSONObject throw and aborts the call before any id is
                    // stored.
                    IntRange range = RangesKt.until(0, channels.length());
                    ArrayList items = new ArrayList(CollectionsKt.collectionSizeOrDefault(range, 10));
                    Iterator iterator = range.iterator();

                    while(iterator.hasNext()) {
                        int i = ((IntIterator)iterator).nextInt();
                        items.add(channels.getJSONObject(i));
                    }

                    // Maps each channel's uuid to its numeric id; missing fields give the
                    // optString and optInt defaults instead of an error.
                    for (Object o : items) {
                        JSONObject item = (JSONObject) o;
                        store.channelIds.put(item.optString("uuid"), item.optInt("id"));
                    }

                    return Unit.INSTANCE;
                case 5:
                    ContinueWatchingDecorator decorator = (ContinueWatchingDecorator) this.first;
                    WatchHeroPanel heroPanel = (WatchHeroPanel) this.second;
                    // Reading the field makes sure Entry is initialised first.
                    JSONArray actions = Entry.actions;

                    // When a handle is attached it receives a JSON object whose "at" field is the
                    // current System.nanoTime() reading, so each update carries a new value; the
                    // hero panel cache is cleared whether or not a handle exists.
                    Handle handle = decorator.handle;
                    if (handle != null) {
                        JSONObject payload = new JSONObject().put("at", System.nanoTime());
                        handle.update(payload.toString());
                    }

                    heroPanel.clearCache();
                    return Unit.INSTANCE;
                case 8:
                    ((WebshareSession)this.first).checkConnection((Function1) this.second);
                    return Unit.INSTANCE;
                default:
                    Regex pattern = (Regex) this.first;
                    String message = (String) this.second;
                    // Matches the message against the captured pattern and returns the first
                    // match from offset 0, the only branch of invoke() whose result is not
                    // Unit.INSTANCE.
                    return pattern.find(message, 0);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Scores a codec candidate 1 when it fits the captured format, else 0. A candidate whose type
     * equals neither format.sampleMimeType nor MediaCodecUtil.getAlternativeCodecMimeType(format)
     * scores 0 with no further checks; a matching type scores 1 only when
     * supports(context, format, false) and accepts(format) both hold.
     */
    public final int score(Object capabilities) {
        Context context = (Context)this.first;
        Format format = (Format)this.second;
        CodecCandidate candidate = (CodecCandidate)capabilities;
        String type = candidate.type;
        return !type.equals(format.sampleMimeType) && !type.equals(MediaCodecUtil.getAlternativeCodecMimeType(format)) ? 0 : (candidate.supports(context, format, false) && candidate.accepts(format) ? 1 : 0);
    }

    /**
     * Hands the captured job to the captured executor; kind is not consulted.
     */
    @Override
    public final void run() {
        ((Executor)this.first).execute((Runnable)this.second);
    }

    /**
     * Records the track from a load event as pending on the playback session, and only when the
     * event context carries a media reference.
     */
    public final void update(Object listener) {
        AnalyticsListener.EventTime eventTime = (AnalyticsListener.EventTime)this.first;
        MediaLoadData mediaLoadData = (MediaLoadData)this.second;
        ((AnalyticsListener)listener).onDownstreamFormatChanged(eventTime, mediaLoadData);
    }

    /**
     * Acts on a callback value given as input, whose type depends on kind; every branch returns
     * Unit.INSTANCE.
     */
    @Override
    public final Object invoke(Object input) {
        try {
            Ui ui;
            switch(this.kind) {
                case 0: {
                    ChannelMenu menu = (ChannelMenu) this.first;
                    String id = (String) this.second;
                    String name = (String) input;
                    ChannelStore channelStore = (ChannelStore) menu.accounts;
                    // Renames a channel: the pushed payload holds the new name, "_entity" set to
                    // "channel" and "_row" with the stored row for that id with its name replaced,
                    // or JSONObject.NULL when no row exists. Example: renaming id "7" to News with
                    // stored row {"name":"Old","x":1} pushes name News, _entity channel and _row
                    // {"name":"News","x":1} under "channel_rename".
                    JSONObject json = new JSONObject().put("name", name);

                    Account account = channelStore.host.account();
                    // Round-tripping through toString() gives a separate object to which _entity
                    // and _row are added.
                    JSONObject nameJson = new JSONObject(json.toString());
                    JSONObject wrapper = nameJson.put("_entity", "channel");

                    PluginHost host = channelStore.host;
                    Account hostAccount = host.account();
                    String rowJson = hostAccount.row("channel", id);

                    JSONObject row = null;
                    if (rowJson != null) {
                        row = new JSONObject(rowJson);
                    }

                    Object rowValue = null;
                    if (row != null) {
                        rowValue = row.put("name", name);
                    } else {
                        rowValue = JSONObject.NULL;
                    }

                    wrapper = wrapper.put("_row", rowValue);
                    account.push("channel_rename", id, wrapper.toString());
                    return Unit.INSTANCE;
                }
                case 1: {
                    PlaybackLauncher launcher = (PlaybackLauncher) this.first;
                    String channelKey = (String) this.second;
                    JSONObject event = (JSONObject) input;

                    // Builds the launch payload: media falls back to "movie" when mediaType is
                    // missing, and season and episode become JSONObject.NULL when the event's
                    // field is absent or null, so the keys are always present.
                    JSONObject payload = new JSONObject()
                            .put("media", event.optString("mediaType", "movie"))
                            .put("tmdbId", event.optInt("tmdbId"))
                            .put("season", event.isNull("season") ? JSONObject.NULL : event.optInt("season"))
                            .put("episode", event.isNull("episode") ? JSONObject.NULL : event.optInt("episode"));

                    String mode = event.optString("mode");
                    // Client mode sends a candidate list made of the event's ident followed by
                    // every fallback string and drops the full event; other modes send a null
                    // candidate list and the whole event.
                    boolean client = Intrinsics.areEqual(mode, "client");
                    ArrayList candidates = null;

                    if (client) {
                        List primary = CollectionsKt.listOf(event.optString("ident"));
                        JSONArray fallbackJson = event.optJSONArray("fallback");
                        if (fallbackJson == null) fallbackJson = new JSONArray();

                        IntRange range = RangesKt.until(0, fallbackJson.length());
                        ArrayList fallbackList = new ArrayList(CollectionsKt.collectionSizeOrDefault(range, 10));
                        Iterator iter = range.iterator();

                        while (iter.hasNext()) {
                            int i = ((IntIterator) iter).nextInt();
                            fallbackList.add(fallbackJson.getString(i));
                        }

                        candidates = (ArrayList) CollectionsKt.plus(primary, fallbackList);
                    }

                    Function1 launchFunc = launcher.channelStart;
                    JSONObject fullEvent = event;
                    if (client) {
                        fullEvent = null;
                    }

                    // Looks for the current episode in the program stored for channelKey by
                    // comparing tmdbId, season and episode; the first match wins.
                    ArrayList seasonEpisodes = launcher.store.entries(channelKey);
                    int seasonEpisodeCount = seasonEpisodes.size();
                    int matchIndex = -1;

                    for (int i = 0; i < seasonEpisodeCount; i++) {
                        JSONObject item = (JSONObject) seasonEpisodes.get(i);
                        int epTmdb = item.optInt("tmdbId");
                        int eventTmdb = event.optInt("tmdbId");

                        if (epTmdb == eventTmdb &&
                                item.optInt("season") == event.optInt("season") &&
                                item.optInt("episode") == event.optInt("episode")) {
                            matchIndex = i;
                            break;
                        }
                    }

                    // The next episode is the entry after the match, e.g. a match at index 2 of 5
                    // gives nextIndex 3. When nothing matches, matchIndex stays -1, so index 0 is
                    // requested and the first stored episode is offered.
                    int nextIndex = matchIndex + 1;
                    JSONObject nextEpisode = (JSONObject) CollectionsKt.getOrNull(seasonEpisodes, nextIndex);

                    // A ContinuationTask of kind 4 is built only for a non-null next episode;
                    // otherwise the launch gets null in its place.
                    ContinuationTask nextContext = null;
                    if (nextEpisode != null) {
                        nextContext = new ContinuationTask(launcher, channelKey, nextEpisode, (byte) 4);
                    }

                    // Everything goes to the launcher's channelStart callback in one ChannelStart; its
                    // return value is ignored.
                    ChannelStart launchEvent = new ChannelStart(payload, candidates, fullEvent, nextContext);
                    launchFunc.invoke(launchEvent);
                    return Unit.INSTANCE;
                }
                case 7: {
                    ui = (Ui) this.first;
                    Function1 onResult = (Function1) this.second;
                    Throwable error = (Throwable) input;
                    // A null error throws NullPointerException here. Only a WebshareApi.Failure
                    // with code "login_failed" selects text key addon.35845; any other failure or
                    // other Throwable selects addon.35846. The text is shown as a toast, and then
                    // the captured callback gets Boolean.FALSE.
                    error.getClass();

                    WebshareApi.Failure failure;
                    if (error instanceof WebshareApi.Failure) {
                        failure = (WebshareApi.Failure) error;
                    } else {
                        failure = null;
                    }

                    String errorCode = failure != null ? failure.getCode() : null;
                    String key = "addon.35846";
                    if (Intrinsics.areEqual(errorCode, "login_failed")) {
                        key = "addon.35845";
                    }

                    String message = ui.text(key, null);
                    ui.toast(message);
                    onResult.invoke(Boolean.FALSE);
                    return Unit.INSTANCE;
                }
                case 13: {
                    MediaLoader loader = (MediaLoader) this.first;
                    ChannelStart start = (ChannelStart) this.second;
                    Boolean connected = (Boolean) input;
                    // Unboxing throws NullPointerException on a null input; true starts "play"
                    // with the captured params and passes the ChannelStart itself as the last
                    // argument, false does nothing.
                    if (connected) {
                        loader.startPlayback("play", start.params, null, start);
                    }
                    return Unit.INSTANCE;
                }
                case 15: {
                    SnapshotCache cache = (SnapshotCache) this.first;
                    Function0 source = (Function0) this.second;
                    String token = (String) input;
                    // The token must be non-null or getClass() throws; snapshots are then
                    // requested from the captured source.
                    token.getClass();
                    cache.requestSnapshots(source);
                    return Unit.INSTANCE;
                }
                default: {
                    SnapshotCache cache = (SnapshotCache) this.first;
                    Function0 onParsed = (Function0) this.second;
                    String reply = (String) input;
                    JSONObject response = new JSONObject(reply);
                    // Parses the snapshot response text; with no "snapshots" array nothing else
                    // happens, not even onParsed.invoke().
                    JSONArray snapshots = response.optJSONArray("snapshots");

                    if (snapshots != null) {
                        IntRange range = RangesKt.until(0, snapshots.length());
                        ArrayList list = new ArrayList(CollectionsKt.collectionSizeOrDefault(range, 10));
                        Iterator iter = range.iterator();

                        while (iter.hasNext()) {
                            int i = ((IntIterator) iter).nextInt();
                            JSONObject snap = snapshots.getJSONObject(i);
                            list.add(snap);
                        }

                        // The map's initial capacity is MapsKt.mapCapacity of the list size, raised
                        // to at least 16.
                        int minCapacity = 16;
                        int listSize = CollectionsKt.collectionSizeOrDefault(list, 10);
                        int mapSize = MapsKt.mapCapacity(listSize);
                        if (mapSize < minCapacity) mapSize = minCapacity;

                        LinkedHashMap versions = new LinkedHashMap(mapSize);
                        int count = list.size();
                        int idx = 0;

                        // Keys come from SnapshotCache.buildKey over mediaType, tmdbId, season and
                        // episode, each mapped to its "v" version; when two snapshots build the
                        // same key, the later version replaces the earlier one.
                        while (idx < count) {
                            JSONObject snapshot = (JSONObject) list.get(idx);
                            String media = snapshot.optString("mediaType");
                            media.getClass();

                            int tmdb = snapshot.optInt("tmdbId");
                            int season = snapshot.optInt("season");
                            int episode = snapshot.optInt("episode");
                            String snapKey = SnapshotCache.buildKey(media, tmdb, season, episode);
                            long version = snapshot.optLong("v");
                            versions.put(snapKey, version);
                            idx++;
                        }

                        // Map equality ignores order, so the stored snapshots and the change
                        // callback are touched only when some key or version differs;
                        // onParsed.invoke() runs after every parsed snapshots array either way.
                        if (!versions.equals(cache.snapshots)) {
                            cache.snapshots = versions;
                            cache.callback.invoke();
                        }

                        onParsed.invoke();
                    }
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Passes checked exceptions such as JSONException on unchanged.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
