/*
 * The choice from a program entry's menu: play runs onAction; watched reports the entry (a movie as
 * watched, an episode as reached); progress asks for "S02E05"-style text and reports it; up and
 * down swap the entry with its neighbour in the channel's program. Then the screen is refreshed.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

public final class EntryMenuCallback implements Function1 {
    public final Function0 onAction;
    public final ChannelMenu router;
    public final String channelId;
    public final JSONObject entry;
    public final ScreenRefresh refresh;
    public final ArrayList entries;
    public final int index;

    public EntryMenuCallback(Function0 onAction, ChannelMenu router, String channelId, JSONObject entry, ScreenRefresh refresh, ArrayList entries, int index) {
        this.onAction = onAction;
        this.router = router;
        this.channelId = channelId;
        this.entry = entry;
        this.refresh = refresh;
        this.entries = entries;
        this.index = index;
    }

    /**
     * The choice is the menu's reply as a JSONObject; an id not listed below does nothing, and
     * Unit is returned in every case.
     */
    @Override
    public final Object invoke(Object choice) {
        try {
            switch (((JSONObject) choice).optString("id")) {
                case "play":
                    onAction.invoke();
                    break;
                case "watched":
                    // The entry's own season and episode go to reportProgress, with 0 for each one
                    // the entry lacks, together with refresh.
                    router.reportProgress(channelId, entry, entry.optInt("season"), entry.optInt("episode"), refresh);
                    break;
                case "progress": {
                    LocalizedStrings strings = (LocalizedStrings) router.strings;
                    // Prefills the dialog with the entry's current position: season 2, episode 5
                    // gives "S02E05", and an entry with neither gives "S00E00"; Locale.ROOT keeps
                    // the digits ASCII whatever the device locale.
                    String current = String.format(java.util.Locale.ROOT, "S%02dE%02d", entry.optInt("season"), entry.optInt("episode"));
                    // The ChannelTask of kind 0 receives the text saved in the dialog, which is
                    // prefilled with current.
                    router.showTextDialog(strings.text("channels.setProgress", null), LocalizedStrings.entryTitle(entry), current, strings.text("common.save", null),
                            new ChannelTask(router, channelId, entry, refresh, (byte) 0));
                    break;
                }
                case "up":
                case "down": {
                    // The neighbour's index: from index 3, "up" gives 2 and "down" gives 4; the
                    // bounds check drops a move off either end, such as "up" at index 0.
                    int other = index + (((JSONObject) choice).optString("id").equals("up") ? -1 : 1);
                    if (other >= 0 && other < entries.size()) {
                        // The swap happens on a copy, which becomes the channel's program in the
                        // store; the entries list held by this callback is left as it was.
                        ArrayList<JSONObject> program = new ArrayList<>(entries);
                        Collections.swap(program, index, other);
                        ((ChannelStore) router.accounts).programs.put(channelId, program);
                        refresh.invoke();
                    }
                    break;
                }
                default:
                    break;
            }
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            // Any exception, checked JSON ones included, leaves invoke unwrapped.
            throw rethrow(thrown);
        }
    }

    /**
     * Rethrows any Throwable unchecked through the erased type parameter, so no wrapping exception
     * is created.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
