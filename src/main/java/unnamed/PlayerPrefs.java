/*
 * Reads the player preferences stored for the user and checks each value against a configuration
 * of defaults, allowed choices and numeric limits. Every getter re-reads and re-parses the stored
 * row through getPrefs, so values are never cached. A stored value of the wrong type, outside the
 * choices, or not finite falls back to the default for its key. Failures, such as a key missing
 * from defaults, are rethrown unchecked.
 */
package unnamed;

import cz.bradevex.plugin.Account;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.collections.IntIterator;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

public final class PlayerPrefs {

    public final Account account;
    public final JSONObject choices;
    public final JSONObject defaults;
    public final JSONObject limits;

    /**
     * All three sections must be present; a missing one throws JSONException.
     */
    public PlayerPrefs(Account account, JSONObject config) throws JSONException {
        this.account = account;
        defaults = config.getJSONObject("defaults");
        limits = config.getJSONObject("limits");
        choices = config.getJSONObject("choices");
    }

    public final boolean getBoolean(String key) {
        try {
            JSONObject prefs = getPrefs();
            Object value = prefs.opt(key);
            Boolean stored;
            if (value instanceof Boolean) {
                stored = (Boolean) value;
            } else {
                stored = null;
            }
            // A stored value that is not a Boolean, such as the string "true", gets the default.
            return stored != null ? stored.booleanValue() : defaults.getBoolean(key);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public final String getString(String key) {
        try {
            // optString yields "" for a missing key, so an absent preference is kept only if "" is
            // one of the choices.
            String value = getPrefs().optString(key);
            JSONArray choicesArray = choices.getJSONArray(key);
            IntRange range = RangesKt.until(0, choicesArray.length());
            boolean resolved = false;
            // The stored value is used only if it is one of the allowed choices.
            IntIterator iterator = range.iterator();
            while (iterator.hasNext()) {
                String choice = choicesArray.getString(iterator.nextInt());
                if (Intrinsics.areEqual(choice, value)) {
                    resolved = true;
                    break;
                }
            }
            // With choices ["auto","high"], a stored "low" returns the default.
            return resolved ? value : defaults.getString(key);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public final int getInt(String key) {
        try {
            JSONObject limit = limits.getJSONObject(key);
            JSONObject prefs = getPrefs();
            Object value = prefs.opt(key);
            Number number;
            if (value instanceof Number) {
                number = (Number) value;
            } else {
                number = null;
            }
            if (number != null) {
                double numeric = number.doubleValue();
                // NaN and infinite values fall back to the default.
                if (Math.abs(numeric) <= Double.MAX_VALUE) {
                    // A stored 7.6 with min 0 and max 5 clamps to 5, and a stored 2.5 inside the
                    // limits rounds to 3.
                    double clamped = RangesKt.coerceIn(numeric,
                            limit.getDouble("min"),
                            limit.getDouble("max"));
                    return (int) Math.round(clamped);
                }
            }
            return defaults.getInt(key);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public final JSONObject getPrefs() {
        try {
            // With no stored row the object is empty, so every getter returns its default.
            String raw = account.row("player_prefs", "user");
            return raw != null ? new JSONObject(raw) : new JSONObject();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
