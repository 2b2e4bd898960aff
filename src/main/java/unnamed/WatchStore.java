/*
 * The watch rows the plug-in has read, by title: tmdbId -> {row key -> row}. Rows are read again
 * whenever the account's watch rows change.
 */
package unnamed;

import cz.bradevex.plugin.Account;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public final class WatchStore implements Runnable {
    public final Account account;
    public final HashMap<Integer, LinkedHashMap<String, JSONObject>> rows = new HashMap<>();

    public WatchStore(Account account) {
        this.account = account;
    }

    public final synchronized Map forMedia(int tmdbId) {
        LinkedHashMap<String, JSONObject> known = rows.get(tmdbId);
        return known != null ? new LinkedHashMap<>(known) : new LinkedHashMap<>();
    }

    public final synchronized void remember(int tmdbId, String key, JSONObject row) {
        LinkedHashMap<String, JSONObject> known = rows.get(tmdbId);
        if (known == null) {
            known = new LinkedHashMap<>();
            rows.put(tmdbId, known);
        }
        known.put(key, row);
    }

    /** Reads every known row again (the account's watch rows changed). */
    @Override
    public final synchronized void run() {
        try {
            for (LinkedHashMap<String, JSONObject> known : rows.values()) {
                for (Map.Entry<String, JSONObject> entry : known.entrySet()) {
                    String row = account.row("watch", entry.getKey());
                    entry.setValue(row != null ? new JSONObject(row) : new JSONObject());
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
