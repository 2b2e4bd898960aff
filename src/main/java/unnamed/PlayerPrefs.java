/*
 * Reads the player preferences stored for the user and checks each value against a configuration
 * of defaults, allowed choices and numeric limits. Every getter re-reads and re-parses the stored
 * row through getPrefs, so values are never cached. A stored value of the wrong type, outside the
 * choices, or not finite falls back to the default for its key. Failures, such as a key missing
 * from defaults, are rethrown unchecked.
 */
package unnamed;

import cz.bradevex.plugin.Account;

import java.util.Collection;
import java.util.Iterator;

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
    public PlayerPrefs(Account accountVal, JSONObject jSONObj) throws JSONException {
        account = accountVal;
        defaults = jSONObj.getJSONObject("defaults");
        limits = jSONObj.getJSONObject("limits");
        choices = jSONObj.getJSONObject("choices");
    }

    public final boolean getBoolean(String key) {
        try {
            JSONObject prefs = getPrefs();
            String k = key;
            Object obj = prefs.opt(k);
            Boolean bool;
            if (obj instanceof Boolean) {
                bool = (Boolean) obj;
            } else {
                bool = null;
            }
            // A stored value that is not a Boolean, such as the string "true", gets the default.
            return bool != null ? bool.booleanValue() : defaults.getBoolean(k);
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
            if (!((Object) range instanceof Collection) || !((Collection) (Object) range).isEmpty()) {
                Iterator iterator = range.iterator();
                while (true) {
                    IntIterator intRangeIterator = (IntIterator) iterator;
                    if (!intRangeIterator.hasNext()) {
                        break;
                    }
                    String choice = choicesArray.getString(intRangeIterator.nextInt());
                    if (Intrinsics.areEqual(choice, value)) {
                        resolved = true;
                        break;
                    }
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
            JSONObject limitsObj = limits.getJSONObject(key);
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
                            limitsObj.getDouble("min"),
                            limitsObj.getDouble("max"));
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
