/*
 * JSON and text helpers of the cards.
 */
package unnamed;

import kotlin.jvm.functions.Function2;

public final class JsonUtils {
    private JsonUtils() {
    }

    /**
     * The resume footer: the minutes left of pos of dur seconds (at least 1), put into the "{} min"
     * template (addon.35731) of lookup.
     */
    public static String formatProgress(double pos, double dur, Function2 lookup) {
        long left = Math.max(1L, Math.round((dur - pos) / 60.0));
        String template = (String) lookup.invoke("addon.35731", null);
        return template.replace("{}", String.valueOf(left));
    }

    /** The client's playback capabilities sent to the server: the direct route and HLS streams. */
    public static org.json.JSONObject baseParams() {
        try {
            return new org.json.JSONObject().put("direct", true).put("hls", true);
        } catch (org.json.JSONException thrown) {
            throw new IllegalStateException(thrown);
        }
    }
}
