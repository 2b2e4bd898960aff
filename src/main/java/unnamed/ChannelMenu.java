/*
 * Serves two unrelated roles over the same Object-typed fields, selected by the constructor. Built
 * from a PluginHost, it drives the plugin's UI and account calls. showTextDialog sends a JSON
 * dialog spec to the host UI, promptNewChannel prefills that dialog with a random default name,
 * and reportProgress posts watch progress through sendAuthenticated. Built from a Timeline.Period,
 * the fields are instead read as an ImmutableList queue and MediaPeriodIds, and refreshResult
 * rebuilds the source map of timelines kept for those refs. The static findCurrent and
 * matchesPlayback locate the queue entry that matches the player's current period and ad state.
 */
package unnamed;

import cz.bradevex.plugin.PluginHost;
import cz.bradevex.plugin.Ui;

import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.source.MediaSource.MediaPeriodId;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntProgressionIterator;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ChannelMenu {
    public final Object host;
    public Object accounts;
    public Object source;
    public Object client;
    public Object strings;
    public Object config;

    public ChannelMenu(PluginHost host, ChannelStore channelStore, AppServerClient source, TaskExecutor executor) {
        this.host = host;
        this.accounts = channelStore;
        this.source = source;
        this.client = executor;
        this.strings = new LocalizedStrings(Objects.requireNonNull(host.ui()), (byte) 8);
        // Configuration is wrapped in a LazyValue and read later through get() in
        // promptNewChannel.
        this.config = new LazyValue(new ChannelMenuCallbacks(this));
    }

    /**
     * Only host, accounts and source are set here; client, strings and config remain null from
     * this constructor. refreshResult later reads those three fields as MediaPeriodIds.
     */
    public ChannelMenu(Timeline.Period period) {
        this.host = period;
        this.accounts = ImmutableList.of();
        this.source = ImmutableMap.of();
    }

    /**
     * The hint is sent under the JSON key "text" and the button label under "ok". The dialog's
     * result reaches callback through a DialogResultHandler inside a DialogAdapter. Checked
     * exceptions from building the JSON are rethrown unchecked.
     */
    public final void showTextDialog(String title, String hint, String value, String actionText, Function1 callback) {
        try {
            Ui ui = ((PluginHost) this.host).ui();
            JSONObject dialog = new JSONObject();
            dialog.put("title", title);
            dialog.put("text", hint);
            dialog.put("value", value);
            dialog.put("ok", actionText);
            ui.dialogText(dialog.toString(), new DialogAdapter(this, new DialogResultHandler(callback, (byte) 0), (byte) 0));
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * The first argument becomes the option's id. The second is a string key whose localized text
     * becomes the label.
     */
    public final JSONObject buildOption(String id, String labelKey) throws JSONException {
        return JsonBuilder.of("id", id).put("label", ((LocalizedStrings) this.strings).text(labelKey, null));
    }

    public final void promptNewChannel(String type, Function1 onCreated) throws JSONException {
        LocalizedStrings localizedStrings = (LocalizedStrings) this.strings;
        JSONObject configJson = (JSONObject) ((LazyValue) this.config).get();
        String prefix = "";
        // Cinema channels read the CINEMA_-prefixed config keys, so "cinema" uses
        // CINEMA_FALLBACK_NAMES; every other kind uses the unprefixed keys.
        if (type.equals("cinema")) {
            prefix = "CINEMA_";
        }
        configJson.getJSONObject(prefix + "GENRE_NAMES");
        configJson.getJSONObject(prefix + "GENRE_SHORT_NAMES");
        JSONArray fallbackNames = configJson.getJSONArray(prefix + "FALLBACK_NAMES");
        // Copies each fallback name from the JSON array into a list, in order.
        IntRange indices = RangesKt.until(0, fallbackNames.length());
        ArrayList names = new ArrayList(CollectionsKt.collectionSizeOrDefault(indices, 10));
        Iterator it = indices.iterator();
        while (true) {
            IntProgressionIterator intRangeIterator = (IntProgressionIterator) it;
            if (!intRangeIterator.hasNext()) {
                break;
            }
            names.add(fallbackNames.getString(intRangeIterator.nextInt()));
        }
        // Pick a random fallback name, falling back to the first one.
        double scaled = ((Number) RandomSource.INSTANCE.invoke()).doubleValue() * names.size();
        int index = Math.min(names.size() - 1, (int) Math.floor(scaled));
        String name = (String) CollectionsKt.getOrNull(names, index);
        if (name == null) {
            name = (String) CollectionsKt.firstOrNull(names);
            if (name == null) {
                name = "";
            }
        }
        String newTitle = localizedStrings.text("channels.new", null);
        String nameLabel = localizedStrings.text("channels.name", null);
        String createLabel = localizedStrings.text("channels.create", null);
        // The dialog opens prefilled with the chosen name. Its result goes to a ContinuationTask
        // that holds onCreated, this menu and the channel type.
        showTextDialog(newTitle, nameLabel, name, createLabel, new ContinuationTask(onCreated, this, type, (byte) 3, false));
    }

    public final void reportProgress(String channelKey, JSONObject item, int season, int episode, Function0 listener) throws JSONException {
        // An item of kind "episode" is sent as tv progress with its season and episode; anything
        // else is sent as a watched movie. A missing tmdbId becomes 0 through optInt.
        JSONObject body = Intrinsics.areEqual(item.optString("kind"), "episode")
                ? JsonBuilder.of("mediaType", "tv").put("tmdbId", item.optInt("tmdbId")).put("season", season).put("episode", episode)
                : JsonBuilder.of("mediaType", "movie").put("tmdbId", item.optInt("tmdbId")).put("watched", true);
        sendAuthenticated(channelKey, "POST", "progress", body, new ProgramCallback(this, channelKey, listener, (byte) 1));
    }

    /**
     * Only account names present in channelIds can send. An unknown name shows the generic auth
     * error toast, and the callback is never invoked.
     */
    public final void sendAuthenticated(String channelKey, String method, String path, JSONObject body, Function1 callback) {
        Integer id = ((ChannelStore) this.accounts).channelIds.get(channelKey);
        if (id != null) {
            ((TaskExecutor) this.client).execute(new RequestTask(this, method, id.intValue(), path, body), new AutoplayRunnable(callback, (byte) 3), new ChannelMenuCallbacks(this));
        } else {
            ((PluginHost) this.host).ui().toast(((LocalizedStrings) this.strings).text("auth.error.generic", null));
        }
    }

    /**
     * Uses the given timeline when it still contains the ref's period. Otherwise it falls back to
     * the timeline stored earlier for that ref in source, and skips the ref if neither exists. A
     * null ref adds nothing.
     */
    public final void addIfAvailable(ImmutableMap.Builder builder, MediaPeriodId ref, Timeline timeline) {
        if (ref != null) {
            if (timeline.getIndexOfPeriod(ref.periodUid) != -1) {
                builder.put(ref, timeline);
                return;
            }
            Timeline stored = (Timeline) ((ImmutableMap) this.source).get(ref);
            if (stored != null) {
                builder.put(ref, stored);
            }
        }
    }

    /**
     * With a non-empty queue, every queue entry is kept, plus client if the queue does not already
     * contain it. With an empty queue, strings, config and client are kept, each only once. The
     * new map replaces source, so any ref not added here loses its stored timeline.
     */
    public final void refreshResult(Timeline timeline) {
        ImmutableMap.Builder builder = ImmutableMap.builderWithExpectedSize(4);
        if (!((ImmutableList) this.accounts).isEmpty()) {
            for (int i = 0; i < ((ImmutableList) this.accounts).size(); i++) {
                addIfAvailable(builder, (MediaPeriodId) ((ImmutableList) this.accounts).get(i), timeline);
            }
            if (!((ImmutableList) this.accounts).contains((MediaPeriodId) this.client)) {
                addIfAvailable(builder, (MediaPeriodId) this.client, timeline);
            }
        } else {
            addIfAvailable(builder, (MediaPeriodId) this.strings, timeline);
            if (!Objects.equals((MediaPeriodId) this.config, (MediaPeriodId) this.strings)) {
                addIfAvailable(builder, (MediaPeriodId) this.config, timeline);
            }
            if (!Objects.equals((MediaPeriodId) this.client, (MediaPeriodId) this.strings) && !Objects.equals((MediaPeriodId) this.client, (MediaPeriodId) this.config)) {
                addIfAvailable(builder, (MediaPeriodId) this.client, timeline);
            }
        }
        this.source = builder.buildOrThrow();
    }

    /**
     * Returns the first queue entry that matches the player's period and position. The pinned ref
     * is tried only when the queue is empty, and null is returned when nothing matches.
     */
    public static MediaPeriodId findCurrent(Player player, ImmutableList queue, MediaPeriodId pinned, Timeline.Period period) {
        Timeline timeline = player.getCurrentTimeline();
        int periodIndex = player.getCurrentPeriodIndex();
        Object periodUid = timeline.isEmpty() ? null : timeline.getUidOfPeriod(periodIndex);
        int groupIndex = -1;
        // groupIndex stays -1 while an ad plays or the timeline is empty.
        if (!player.isPlayingAd() && !timeline.isEmpty()) {
            // getPeriod fills period before period.positionInWindowUs is read, because Java
            // evaluates the receiver before the argument. The position converted to microseconds,
            // minus that offset, is relative to the period; for example 5000 ms with an offset of
            // 1,000,000 us gives 4,000,000 us.
            groupIndex = timeline.getPeriod(periodIndex, period, false).getAdGroupIndexAfterPositionUs(Util.msToUs(player.getCurrentPosition()) - period.positionInWindowUs);
        }
        for (int i = 0; i < queue.size(); i++) {
            MediaPeriodId mediaItemRef = (MediaPeriodId) queue.get(i);
            if (matchesPlayback(mediaItemRef, periodUid, player.isPlayingAd(), player.getCurrentAdGroupIndex(), player.getCurrentAdIndexInAdGroup(), groupIndex)) {
                return mediaItemRef;
            }
        }
        if (queue.isEmpty() && pinned != null && matchesPlayback(pinned, periodUid, player.isPlayingAd(), player.getCurrentAdGroupIndex(), player.getCurrentAdIndexInAdGroup(), groupIndex)) {
            return pinned;
        }
        return null;
    }

    /**
     * The last argument receives the group index computed in findCurrent.
     */
    public static boolean matchesPlayback(MediaPeriodId id, Object periodUid, boolean isPlayingAd, int adGroupIndex, int adIndexInAdGroup, int nextAdGroupIndex) {
        Object uid = id.periodUid;
        int idAdGroupIndex = id.adGroupIndex;
        // A null periodUid never matches, since uid.equals(null) is false.
        if (!uid.equals(periodUid)) {
            return false;
        }
        // During an ad, the ref's ad group and ad index must both equal the player's. Outside an
        // ad, the ref must have no ad group (-1), and its nextAdGroupIndex must equal the passed
        // group index.
        return (isPlayingAd && idAdGroupIndex == adGroupIndex && id.adIndexInAdGroup == adIndexInAdGroup) || (!isPlayingAd && idAdGroupIndex == -1 && id.nextAdGroupIndex == nextAdGroupIndex);
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
