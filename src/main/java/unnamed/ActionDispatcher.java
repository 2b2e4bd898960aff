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
    public final void accept(Object obj) {
        MediaSourceEventListener.EventDispatcher dispatcher = (MediaSourceEventListener.EventDispatcher)this.first;
        MediaLoadData event = (MediaLoadData)this.second;
        ((MediaSourceEventListener)obj).onDownstreamFormatChanged(dispatcher.windowIndex, dispatcher.mediaPeriodId, event);
    }

    /**
     * Wraps the routed flags with the forwarder's event times in new Events and hands them, with
     * the captured player, to the target, which must be a MediaMetricsListener even though the
     * parameter is typed AnalyticsListener.
     */
    @Override
    public final void invoke(Object target, FlagSet value) {
        EventForwarder forwarder = (EventForwarder)this.first;
        Player ref = (Player)this.second;
        AnalyticsListener session = (AnalyticsListener)target;
        AnalyticsListener.Events dispatcher = new AnalyticsListener.Events(value, forwarder.handler);
        ((MediaMetricsListener)session).onEvents(ref, dispatcher);
    }

    /**
     * Runs the background step chosen by kind and returns Unit.INSTANCE, except the default branch,
     * which returns a match result.
     */
    @Override
    public final Object invoke() {
        try {
            Unit unit = Unit.INSTANCE;
            AccountState state;
            switch(this.kind) {
                case 2:
                    state = (AccountState)this.first;
                    String tabName = (String)this.second;
                    // Fetches the channel list for the tab named in second, with 20000 as the last
                    // request argument; a response without a "channels" array counts as empty, so
                    // nothing is stored.
                    String resp = state.api.request("GET", "channels?type=".concat(tabName), null, 20000);
                    JSONObject obj = new JSONObject(resp);
                    JSONArray arr = (JSONArray)obj.optJSONArray("channels");
                    if (arr == null) arr = new JSONArray();

                    // All elements are collected into a list before any is used, so a non-object
                    // element makes getJSONObject throw and aborts the call before any id is
                    // stored.
                    IntRange range = RangesKt.until(0, arr.length());
                    ArrayList items = new ArrayList(CollectionsKt.collectionSizeOrDefault(range, 10));
                    Iterator iterator = range.iterator();

                    while(iterator.hasNext()) {
                        int idx = ((IntIterator)iterator).nextInt();
                        items.add(arr.getJSONObject(idx));
                    }

                    // Maps each channel's uuid to its numeric id; missing fields give the
                    // optString and optInt defaults instead of an error.
                    for (Object o : items) {
                        JSONObject item = (JSONObject) o;
                        state.channelIds.put(item.optString("uuid"), item.optInt("id"));
                    }

                    return unit;
                case 5:
                    ContinueWatchingDecorator cwDecorator = (ContinueWatchingDecorator) this.first;
                    WatchHeroPanel heroPanel = (WatchHeroPanel) this.second;
                    // Reading the field makes sure Entry is initialised first.
                    JSONArray actions = Entry.actions;

                    // When a handle is attached it receives a JSON object whose "at" field is the
                    // current System.nanoTime() reading, so each update carries a new value; the
                    // hero panel cache is cleared whether or not a handle exists.
                    Handle ch = cwDecorator.handle;
                    if (ch != null) {
                        JSONObject payload = new JSONObject().put("at", System.nanoTime());
                        String payloadStr = payload.toString();
                        ch.update(payloadStr);
                    }

                    heroPanel.clearCache();
                    return unit;
                case 8:
                    ((WebshareSession)this.first).checkConnection((Function1) this.second);
                    return unit;
                default:
                    Regex pattern = (Regex) this.first;
                    String message = (String) this.second;
                    // Matches the message against the captured pattern and returns the first
                    // match from offset 0, the only branch of invoke() whose result is not
                    // Unit.INSTANCE.
                    Object result = pattern.find(message, 0);
                    return result;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Scores a codec candidate 1 when it fits the captured format, else 0. A candidate whose type
     * equals neither selector.sampleMimeType nor MediaCodecUtil.getAlternativeCodecMimeType(selector)
     * scores 0 with no further checks; a matching type scores 1 only when
     * supports(context, selector, false) and accepts(selector) both hold.
     */
    public final int score(Object capabilities) {
        Context context = (Context)this.first;
        Format selector = (Format)this.second;
        CodecCandidate candidate = (CodecCandidate)capabilities;
        String type = candidate.type;
        return !type.equals(selector.sampleMimeType) && !type.equals(MediaCodecUtil.getAlternativeCodecMimeType(selector)) ? 0 : (candidate.supports(context, selector, false) && candidate.accepts(selector) ? 1 : 0);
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
    public final void update(Object inProgress) {
        AnalyticsListener.EventTime inProgress2 = (AnalyticsListener.EventTime)this.first;
        MediaLoadData lookup = (MediaLoadData)this.second;
        ((AnalyticsListener)inProgress).onDownstreamFormatChanged(inProgress2, lookup);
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
                    AccountState accountState = (AccountState) menu.accounts;
                    // Renames a channel: the pushed payload holds the new name, "_entity" set to
                    // "channel" and "_row" with the stored row for that id with its name replaced,
                    // or JSONObject.NULL when no row exists. Example: renaming id "7" to News with
                    // stored row {"name":"Old","x":1} pushes name News, _entity channel and _row
                    // {"name":"News","x":1} under "channel_rename".
                    JSONObject json = new JSONObject().put("name", name);
                    json.getClass();

                    Account account = accountState.host.account();
                    // Round-tripping through toString() gives a separate object to which _entity
                    // and _row are added.
                    JSONObject nameJson = new JSONObject(json.toString());
                    JSONObject wrapper = nameJson.put("_entity", "channel");

                    PluginHost host = accountState.host;
                    Account hostAccount = host.account();
                    String rowJson = hostAccount.row("channel", id);

                    JSONObject row = null;
                    if (rowJson != null) {
                        row = new JSONObject(rowJson);
                    }

                    Object rowValue = null;
                    if (row != null) {
                        JSONObject renamedRow = row.put("name", name);
                        renamedRow.getClass();
                        rowValue = renamedRow;
                    } else {
                        Object nullValue = JSONObject.NULL;
                        rowValue = nullValue;
                    }

                    wrapper = wrapper.put("_row", rowValue);
                    String payload = wrapper.toString();
                    account.push("channel_rename", id, payload);
                    return Unit.INSTANCE;
                }
                case 1: {
                    PlaybackLauncher launcher = (PlaybackLauncher) this.first;
                    String startVideoUrl = ((String) this.second);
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
                            String val = fallbackJson.getString(i);
                            fallbackList.add(val);
                        }

                        List fallbacks = fallbackList;
                        candidates = (ArrayList) CollectionsKt.plus(primary, fallbacks);
                    }

                    Function1 launchFunc = launcher.channelStart;
                    JSONObject fullEvent = event;
                    if (client) {
                        fullEvent = null;
                    }

                    // Looks for the current episode in the list stored for startVideoUrl by
                    // comparing tmdbId, season and episode; the first match wins.
                    ArrayList seasonEpisodes = launcher.store.entries(startVideoUrl);
                    int seasonEpisodeCount = seasonEpisodes.size();
                    int searchIdx = -1;

                    for (int i = 0; i < seasonEpisodeCount; i++) {
                        JSONObject item = (JSONObject) seasonEpisodes.get(i);
                        int epTmdb = item.optInt("tmdbId");
                        int eventTmdb = event.optInt("tmdbId");

                        if (epTmdb == eventTmdb &&
                                item.optInt("season") == event.optInt("season") &&
                                item.optInt("episode") == event.optInt("episode")) {
                            searchIdx = i;
                            break;
                        }
                    }

                    // The next episode is the entry after the match, e.g. a match at index 2 of 5
                    // gives nextIdx 3. When nothing matches, searchIdx stays -1, so index 0 is
                    // requested and the first stored episode is offered.
                    int nextIdx = searchIdx + 1;
                    JSONObject nextEpisode = (JSONObject) CollectionsKt.getOrNull(seasonEpisodes, nextIdx);

                    // A ContinuationTask of kind 4 is built only for a non-null next episode;
                    // otherwise the launch gets null in its place.
                    ContinuationTask nextContext = null;
                    if (nextEpisode != null) {
                        nextContext = new ContinuationTask(launcher, startVideoUrl, nextEpisode, (byte) 4);
                    }

                    // Everything goes to the launcher's session callback in one Callback22; its
                    // return value is ignored.
                    Callback22 launchEvent = new Callback22(payload, candidates, fullEvent, nextContext);
                    launchFunc.invoke(launchEvent);
                    return Unit.INSTANCE;
                }
                case 7: {
                    ui = (Ui) this.first;
                    Function1 resultMade = (Function1) this.second;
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
                    resultMade.invoke(Boolean.FALSE);
                    return Unit.INSTANCE;
                }
                case 13: {
                    MediaLoader playful = (MediaLoader) this.first;
                    Callback22 opt = (Callback22) this.second;
                    Boolean stressTestStarted = (Boolean) input;
                    // Unboxing throws NullPointerException on a null input; true starts "play"
                    // with the captured params and passes the Callback22 itself as the last
                    // argument, false does nothing.
                    if (stressTestStarted) {
                        playful.startPlayback("play", opt.params, null, opt);
                    }
                    return Unit.INSTANCE;
                }
                case 15: {
                    SnapshotCache progressCache = (SnapshotCache) this.first;
                    Function0 authedSource = (Function0) this.second;
                    String token = (String) input;
                    // The token must be non-null or getClass() throws; snapshots are then
                    // requested from the captured source.
                    token.getClass();
                    progressCache.requestSnapshots(authedSource);
                    return Unit.INSTANCE;
                }
                default: {
                    SnapshotCache channelSelector = (SnapshotCache) this.first;
                    Function0 base = (Function0) this.second;
                    String key = (String) input;
                    JSONObject responseTransformer = new JSONObject(key);
                    // Parses the snapshot response text; with no "snapshots" array nothing else
                    // happens, not even base.invoke().
                    JSONArray snapshots = responseTransformer.optJSONArray("snapshots");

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
                        int lastList = CollectionsKt.collectionSizeOrDefault(list, 10);
                        int mapSize = MapsKt.mapCapacity(lastList);
                        if (mapSize < minCapacity) mapSize = minCapacity;

                        LinkedHashMap index = new LinkedHashMap(mapSize);
                        int loopCount = list.size();
                        int idx = 0;

                        // Keys come from SnapshotCache.buildKey over mediaType, tmdbId, season and
                        // episode, each mapped to its "v" version; when two snapshots build the
                        // same key, the later version replaces the earlier one.
                        while (idx < loopCount) {
                            JSONObject snapData = (JSONObject) list.get(idx);
                            String media = snapData.optString("mediaType");
                            media.getClass();

                            int tmdb = snapData.optInt("tmdbId");
                            int season = snapData.optInt("season");
                            int episode = snapData.optInt("episode");
                            String snapKey = SnapshotCache.buildKey(media, tmdb, season, episode);
                            long version = snapData.optLong("v");
                            index.put(snapKey, version);
                            idx++;
                        }

                        // Map equality ignores order, so the stored snapshots and the change
                        // callback are touched only when some key or version differs; base.invoke()
                        // runs after every parsed snapshots array either way.
                        if (!index.equals(channelSelector.snapshots)) {
                            channelSelector.snapshots = index;
                            channelSelector.callback.invoke();
                        }

                        base.invoke();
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
