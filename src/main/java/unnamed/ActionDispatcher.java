/*
 * Packs many small callbacks into one class: it implements several callback interfaces, first and
 * second hold the two values each callback captured, and kind picks the branch inside call() and
 * handle(). The other interface methods ignore kind and cast first and second to fixed types, so
 * an instance only works through the method its constructor arguments were built for. Branches
 * talk to remote APIs, account storage, the UI and playback sessions, and any Throwable raised
 * inside call() or handle() is rethrown unwrapped.
 */
package unnamed;

import android.content.Context;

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
import java.util.regex.Matcher;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ActionDispatcher implements Callback2, Callback, Sink, Router, Scorer, Task, CallbackE {
    /**
     * Picks the branch in call() and handle(); a value without a case of its own runs that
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
        EventDispatcher dispatcher = (EventDispatcher)this.first;
        LoadEvent event = (LoadEvent)this.second;
        ((EventListener)obj).onLoadEvent(dispatcher.index, dispatcher.reference, event);
    }

    /**
     * Wraps the routed value with the forwarder's handler in a new Dispatcher and hands it, with
     * the captured position, to the target, which must be a PlaybackEventSink even though the
     * parameter is typed AnalyticsSink.
     */
    @Override
    public final void route(Object target, KeyValue value) {
        EventForwarder forwarder = (EventForwarder)this.first;
        PlayerPosition ref = (PlayerPosition)this.second;
        AnalyticsSink session = (AnalyticsSink)target;
        Dispatcher dispatcher = new Dispatcher(value, forwarder.handler);
        ((PlaybackEventSink)session).dispatch(ref, dispatcher);
    }

    /**
     * Runs the background step chosen by kind and returns qc0.a, except the default branch, which
     * returns a match result.
     */
    @Override
    public final Object call() {
        try {
            qc0 unit = qc0.a;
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
                    ep range = sp.f0(0, arr.length());
                    ArrayList items = new ArrayList(CollectionUtil.sizeOf(range));
                    Iterator iterator = range.iterator();

                    while(((IntRangeIterator)iterator).hasNext) {
                        int idx = ((IntRangeIterator)iterator).nextInt();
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
                    JSONArray actions = Entry.h;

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
                    ((WebshareSession)this.first).checkConnection((Callback2) this.second);
                    return unit;
                default:
                    CompiledRegex pattern = (CompiledRegex) this.first;
                    String message = (String) this.second;
                    Matcher m = pattern.pattern.matcher(message);
                    // Matches the message against the captured pattern and returns
                    // CardFormatter.findMatch's result from offset 0, the only branch of call()
                    // whose result is not qc0.a.
                    Object result = CardFormatter.findMatch(m, 0, message);
                    return result;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Scores a codec candidate 1 when it fits the captured format spec, else 0. A candidate whose
     * type equals neither selector.type nor FormatTypes.alternateType(selector) scores 0 with no
     * further checks; a matching type scores 1 only when supports(context, selector, false) and
     * accepts(selector) both hold.
     */
    @Override
    public final int score(Object capabilities) {
        Context context = (Context)this.first;
        FormatSpec selector = (FormatSpec)this.second;
        CodecCandidate candidate = (CodecCandidate)capabilities;
        String type = candidate.type;
        return !type.equals(selector.type) && !type.equals(FormatTypes.alternateType(selector)) ? 0 : (candidate.supports(context, selector, false) && candidate.accepts(selector) ? 1 : 0);
    }

    /**
     * Hands the captured job to the captured task runner; kind is not consulted.
     */
    @Override
    public final void run() {
        ((TaskRunner)this.first).execute((Job)this.second);
    }

    /**
     * Records the track from a load event as pending on the playback session, and only when the
     * event context carries a media reference.
     */
    @Override
    public final void update(Object inProgress) {
        EventContext inProgress2 = (EventContext)this.first;
        LoadEvent lookup = (LoadEvent)this.second;
        PlaybackEventSink session = (PlaybackEventSink)(AnalyticsSink)inProgress;
        // The getClass() calls throw NullPointerException at once if the session, format or media
        // reference is null, before any field is written.
        session.getClass();
        MediaItemRef entry = inProgress2.mediaRef;
        if (entry != null) {
            FormatSpec timeline = lookup.format;
            timeline.getClass();
            int index = lookup.code;
            SessionRegistry index2 = session.sessions;
            ua0 timeline2 = inProgress2.timeline;
            entry.getClass();
            // The session id comes from the session registry for the context's timeline and media
            // reference, and is stored with the format and code in a ResultBuilder.
            String key = index2.sessionIdFor(timeline2, entry);
            ResultBuilder ref = new ResultBuilder(timeline, index, key);
            // Types 0 and 2 both replace pendingVideo, 1 replaces pendingAudio and 3 pendingText;
            // any other type builds the ResultBuilder but stores nothing. A later event of the
            // same type overwrites the earlier pending value.
            switch(lookup.type) {
                case 0:
                case 2:
                    session.pendingVideo = ref;
                    break;
                case 1:
                    session.pendingAudio = ref;
                    break;
                case 3:
                    session.pendingText = ref;
            }

        }
    }

    /**
     * Acts on a callback value given as input, whose type depends on kind; every branch returns
     * qc0.a.
     */
    @Override
    public final Object handle(Object input) {
        try {
            Ui ui;
            switch(this.kind) {
                case 0: {
                    ChannelMenu menu = (ChannelMenu) this.first;
                    String id = (String) this.second;
                    String name = (String) input;
                    AccountState accountState = (AccountState) menu.state;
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
                    return qc0.a;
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
                    boolean client = ArrayUtil.areEqual(mode, "client");
                    ArrayList candidates = null;

                    if (client) {
                        List primary = ArrayUtil.listOf(event.optString("ident"));
                        JSONArray fallbackJson = event.optJSONArray("fallback");
                        if (fallbackJson == null) fallbackJson = new JSONArray();

                        ep range = sp.f0(0, fallbackJson.length());
                        ArrayList fallbackList = new ArrayList(CollectionUtil.sizeOf(range));
                        Iterator iter = range.iterator();

                        while (((IntRangeIterator) iter).hasNext) {
                            int i = ((IntRangeIterator) iter).nextInt();
                            String val = fallbackJson.getString(i);
                            fallbackList.add(val);
                        }

                        List fallbacks = fallbackList;
                        candidates = Combiner.plus(primary, fallbacks);
                    }

                    Callback2 launchFunc = launcher.session;
                    JSONObject fullEvent = event;
                    if (client) {
                        fullEvent = null;
                    }

                    // Looks for the current episode in the list stored for startVideoUrl by
                    // comparing tmdbId, season and episode; the first match wins.
                    ArrayList seasonEpisodes = launcher.store.episodesFor(startVideoUrl);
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
                    JSONObject nextEpisode = (JSONObject) Combiner.getOrNull(nextIdx, seasonEpisodes);

                    // A ContinuationTask of kind 4 is built only for a non-null next episode;
                    // otherwise the launch gets null in its place.
                    ContinuationTask nextContext = null;
                    if (nextEpisode != null) {
                        nextContext = new ContinuationTask(launcher, startVideoUrl, nextEpisode, (byte) 4);
                    }

                    // Everything goes to the launcher's session callback in one Callback22; its
                    // return value is ignored.
                    Callback22 launchEvent = new Callback22(payload, candidates, fullEvent, nextContext);
                    launchFunc.handle(launchEvent);
                    return qc0.a;
                }
                case 6: {
                    ui = (Ui) this.second;
                    boolean movedImmovable = ((Boolean) input).booleanValue();
                    // A true input pushes the edit screen's toJson() to its handle, when one is
                    // attached, and then navigates back; false leaves the screen as it is.
                    if (movedImmovable) {
                        EditScreen plugin = (EditScreen) this.first;
                        Handle closeHandle = plugin.handle;
                        if (closeHandle != null) {
                            JSONObject getCloseResponse = plugin.toJson();
                            String closeResponse = getCloseResponse.toString();
                            closeHandle.update(closeResponse);
                        }
                        ui.back();
                    }
                    return qc0.a;
                }
                case 7: {
                    ui = (Ui) this.first;
                    Callback2 resultMade = (Callback2) this.second;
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
                    if (ArrayUtil.areEqual(errorCode, "login_failed")) {
                        key = "addon.35845";
                    }

                    String message = ui.text(key, null);
                    ui.toast(message);
                    resultMade.handle(Boolean.FALSE);
                    return qc0.a;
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
                    return qc0.a;
                }
                case 15: {
                    SnapshotCache progressCache = (SnapshotCache) this.first;
                    ByteSource authedSource = (ByteSource) this.second;
                    String token = (String) input;
                    // The token must be non-null or getClass() throws; snapshots are then
                    // requested from the captured source.
                    token.getClass();
                    progressCache.requestSnapshots(authedSource);
                    return qc0.a;
                }
                default: {
                    SnapshotCache channelSelector = (SnapshotCache) this.first;
                    Callback base = (Callback) this.second;
                    String key = (String) input;
                    JSONObject responseTransformer = new JSONObject(key);
                    // Parses the snapshot response text; with no "snapshots" array nothing else
                    // happens, not even base.call().
                    JSONArray snapshots = responseTransformer.optJSONArray("snapshots");

                    if (snapshots != null) {
                        ep range = sp.f0(0, snapshots.length());
                        ArrayList list = new ArrayList(CollectionUtil.sizeOf(range));
                        Iterator iter = range.iterator();

                        while (((IntRangeIterator) iter).hasNext) {
                            int i = ((IntRangeIterator) iter).nextInt();
                            JSONObject snap = snapshots.getJSONObject(i);
                            list.add(snap);
                        }

                        // The map's initial capacity is er.E of the list size, raised to at least
                        // 16.
                        int minCapacity = 16;
                        int lastList = CollectionUtil.sizeOf(list);
                        int mapSize = er.E(lastList);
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
                        // callback are touched only when some key or version differs; base.call()
                        // runs after every parsed snapshots array either way.
                        if (!index.equals(channelSelector.snapshots)) {
                            channelSelector.snapshots = index;
                            channelSelector.callback.call();
                        }

                        base.call();
                    }
                    return qc0.a;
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
