/*
 * Serves two unrelated roles over the same Object-typed fields, selected by the constructor. Built
 * from a PluginHost, it drives the plugin's UI and account calls. showTextDialog sends a JSON
 * dialog spec to the host UI, promptNewChannel prefills that dialog with a random default name,
 * and reportProgress posts watch progress through sendAuthenticated. Built from a PeriodWindow,
 * the fields are instead read as a ChannelMaskUtil queue and MediaItemRefs, and refreshResult
 * rebuilds the source map of timelines kept for those refs. The static findCurrent and
 * matchesPlayback locate the queue entry that matches the player's current period and ad state.
 */
package unnamed;

import cz.bradevex.plugin.PluginHost;
import cz.bradevex.plugin.Ui;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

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

    public ChannelMenu(PluginHost host, AccountState accountState, DataSource source, Matcher2 matcher) {
        this.host = host;
        this.accounts = accountState;
        this.source = source;
        this.client = matcher;
        this.strings = new LocalizedStrings(Objects.requireNonNull(host.ui()), (byte) 8);
        // Configuration is wrapped in a LazyJson and read later through value() in
        // promptNewChannel.
        this.config = new LazyJson(new SafeCallback(this));
    }

    /**
     * Only host, accounts and source are set here; client, strings and config remain null from
     * this constructor. refreshResult later reads those three fields as MediaItemRefs.
     */
    public ChannelMenu(PeriodWindow period) {
        this.host = period;
        Codes codes = ChannelMaskUtil.DEFAULT;
        this.accounts = ChannelMaskSet.EMPTY;
        this.source = ItemMap.EMPTY;
    }

    /**
     * The hint is sent under the JSON key "text" and the button label under "ok". The dialog's
     * result reaches callback through a DialogResultHandler inside a DialogAdapter. Checked
     * exceptions from building the JSON are rethrown unchecked.
     */
    public final void showTextDialog(String title, String hint, String value, String actionText, Callback2 callback) {
        try {
            Ui ui = ((PluginHost) this.host).ui();
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("title", title);
            jSONObject.put("text", hint);
            jSONObject.put("value", value);
            jSONObject.put("ok", actionText);
            String jSONObject2 = jSONObject.toString();
            ui.dialogText(jSONObject2, new DialogAdapter(this, new DialogResultHandler(callback, (byte) 0), (byte) 0));
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * The first argument becomes the option's id. The second is a string key whose localized text
     * becomes the label.
     */
    public final JSONObject buildOption(String callback, String data) throws JSONException {
        JSONObject put = JsonBuilder.of("id", callback).put("label", ((LocalizedStrings) this.strings).getString(data, null));
        return put;
    }

    public final void promptNewChannel(String str, Callback2 callback2) throws JSONException {
        LocalizedStrings localizedStrings = (LocalizedStrings) this.strings;
        JSONObject jSONObject = (JSONObject) ((LazyJson) this.config).value();
        RandomSource random = RandomSource.INSTANCE;
        String str2 = "";
        // Cinema channels read the CINEMA_-prefixed config keys, so "cinema" uses
        // CINEMA_FALLBACK_NAMES; every other kind uses the unprefixed keys.
        if (str.equals("cinema")) {
            str2 = "CINEMA_";
        }
        jSONObject.getJSONObject(str2 + "GENRE_NAMES");
        jSONObject.getJSONObject(str2 + "GENRE_SHORT_NAMES");
        JSONArray jSONArray = jSONObject.getJSONArray(str2 + "FALLBACK_NAMES");
        // Copies each fallback name from the JSON array into a list, in order.
        IntRange indices = Assertions.until(0, jSONArray.length());
        ArrayList arrayList = new ArrayList(CollectionUtil.sizeHint(indices));
        Iterator it = indices.iterator();
        while (true) {
            IntRangeIterator intRangeIterator = (IntRangeIterator) it;
            if (!intRangeIterator.hasMore) {
                break;
            }
            arrayList.add(jSONArray.getString(intRangeIterator.nextInt()));
        }
        // Pick a random fallback name, falling back to the first one.
        double doubleValue = ((Number) RandomSource.INSTANCE.invoke()).doubleValue() * ((double) arrayList.size());
        int index = Math.min(arrayList.size() - 1, (int) Math.floor(doubleValue));
        String str3 = (String) Combiner.elementAtOrNull(index, arrayList);
        if (str3 == null) {
            str3 = (String) Combiner.firstOrNull(arrayList);
            if (str3 == null) {
                str3 = "";
            }
        }
        String newTitle = localizedStrings.getString("channels.new", null);
        String nameLabel = localizedStrings.getString("channels.name", null);
        String createLabel = localizedStrings.getString("channels.create", null);
        // The dialog opens prefilled with the chosen name. Its result goes to a ContinuationTask
        // that holds callback2, this menu and the channel kind str.
        showTextDialog(newTitle, nameLabel, str3, createLabel, new ContinuationTask(callback2, this, str, (byte) 3, false));
    }

    public final void reportProgress(String accountName, JSONObject item, int season, int episode, WatchListener listener) throws JSONException {
        // An item of kind "episode" is sent as tv progress with its season and episode; anything
        // else is sent as a watched movie. A missing tmdbId becomes 0 through optInt.
        JSONObject body = Equality.areEqual(item.optString("kind"), "episode")
                ? JsonBuilder.of("mediaType", "tv").put("tmdbId", item.optInt("tmdbId")).put("season", season).put("episode", episode)
                : JsonBuilder.of("mediaType", "movie").put("tmdbId", item.optInt("tmdbId")).put("watched", true);
        sendAuthenticated(accountName, "POST", "progress", body, new ProgressCallback(this, accountName, listener, (byte) 1));
    }

    /**
     * Only account names present in accountIds can send. An unknown name shows the generic auth
     * error toast, and the callback is never invoked.
     */
    public final void sendAuthenticated(String accountName, String method, String path, JSONObject body, Callback callback) {
        Integer id = (Integer) ((AccountState) this.accounts).accountIds.get(accountName);
        if (id != null) {
            ((Matcher2) this.client).execute(new RequestTask(this, method, id.intValue(), path, body), new AutoplayRunnable(callback, (byte) 3), new SafeCallback(this));
        } else {
            ((PluginHost) this.host).ui().toast(((LocalizedStrings) this.strings).getString("auth.error.generic", null));
        }
    }

    /**
     * Uses the given timeline when it still contains the ref's period. Otherwise it falls back to
     * the timeline stored earlier for that ref in source, and skips the ref if neither exists. A
     * null ref adds nothing.
     */
    public final void addIfAvailable(ResultBuilder builder, MediaItemRef ref, Timeline timeline) {
        if (ref != null) {
            if (timeline.getIndexOfPeriod(ref.periodUid) != -1) {
                builder.put(ref, timeline);
                return;
            }
            Timeline timeline2 = (Timeline) ((ItemMap) this.source).get(ref);
            if (timeline2 != null) {
                builder.put(ref, timeline2);
            }
        }
    }

    /**
     * With a non-empty queue, every queue entry is kept, plus client if the queue does not already
     * contain it. With an empty queue, strings, config and client are kept, each only once. The
     * new map replaces source, so any ref not added here loses its stored timeline.
     */
    public final void refreshResult(Timeline timeline) {
        ResultBuilder builder = new ResultBuilder(4);
        if (!((ChannelMaskUtil) this.accounts).isEmpty()) {
            for (int i = 0; i < ((ChannelMaskUtil) this.accounts).size(); i++) {
                addIfAvailable(builder, (MediaItemRef) ((ChannelMaskUtil) this.accounts).get(i), timeline);
            }
            if (!((ChannelMaskUtil) this.accounts).contains((MediaItemRef) this.client)) {
                addIfAvailable(builder, (MediaItemRef) this.client, timeline);
            }
        } else {
            addIfAvailable(builder, (MediaItemRef) this.strings, timeline);
            if (!Objects.equals((MediaItemRef) this.config, (MediaItemRef) this.strings)) {
                addIfAvailable(builder, (MediaItemRef) this.config, timeline);
            }
            if (!Objects.equals((MediaItemRef) this.client, (MediaItemRef) this.strings) && !Objects.equals((MediaItemRef) this.client, (MediaItemRef) this.config)) {
                addIfAvailable(builder, (MediaItemRef) this.client, timeline);
            }
        }
        this.source = builder.build(true);
    }

    /**
     * Returns the first queue entry that matches the player's period and position. The pinned ref
     * is tried only when the queue is empty, and null is returned when nothing matches.
     */
    public static MediaItemRef findCurrent(PlayerImpl player, ChannelMaskUtil queue, MediaItemRef pinned, PeriodWindow window) {
        Timeline timeline = player.getTimeline();
        int periodIndex = player.getPeriodIndex();
        Object periodUid = timeline.isEmpty() ? null : timeline.getUidOfPeriod(periodIndex);
        int groupIndex = -1;
        // groupIndex stays -1 while an ad plays or the timeline is empty.
        if (!player.isPlayingAd() && !timeline.isEmpty()) {
            // getPeriod fills window before window.offsetUs is read, because Java evaluates the
            // receiver before the argument. The position converted to microseconds, minus that
            // offset, is relative to the period; for example 5000 ms with an offset of 1,000,000
            // us gives 4,000,000 us.
            groupIndex = timeline.getPeriod(periodIndex, window, false).findGroupIndex(MathUtil.msToUs(player.getPositionMs()) - window.offsetUs);
        }
        for (int i = 0; i < queue.size(); i++) {
            MediaItemRef mediaItemRef = (MediaItemRef) queue.get(i);
            if (matchesPlayback(mediaItemRef, periodUid, player.isPlayingAd(), player.getAdGroupIndex(), player.getAdIndexInAdGroup(), groupIndex)) {
                return mediaItemRef;
            }
        }
        if (queue.isEmpty() && pinned != null && matchesPlayback(pinned, periodUid, player.isPlayingAd(), player.getAdGroupIndex(), player.getAdIndexInAdGroup(), groupIndex)) {
            return pinned;
        }
        return null;
    }

    /**
     * The last argument receives the group index computed in findCurrent.
     */
    public static boolean matchesPlayback(MediaItemRef channel, Object periodUid, boolean isPlayingAd, int adGroupIndex, int adIndexInAdGroup, int positionInPeriodUs) {
        Object uid = channel.periodUid;
        int param = channel.adGroupIndex;
        // A null periodUid never matches, since uid.equals(null) is false.
        if (!uid.equals(periodUid)) {
            return false;
        }
        // During an ad, the ref's ad group and ad index must both equal the player's. Outside an
        // ad, the ref must have no ad group (-1), and its nextAdGroupIndex must equal the passed
        // group index.
        return (isPlayingAd && param == adGroupIndex && channel.adIndexInAdGroup == adIndexInAdGroup) || (!isPlayingAd && param == -1 && channel.nextAdGroupIndex == positionInPeriodUs);
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
