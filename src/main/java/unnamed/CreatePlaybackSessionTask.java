/*
 * Sends one POST to playback/sessions through the AppServerClient held in client.value and parses
 * the reply as a JSONObject.
 */
package unnamed;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CreatePlaybackSessionTask implements Function0 {
    public final AppServerClient client;
    public final String ident;
    public final ArrayList fallback;
    public final JSONObject caps;
    public final JSONObject body;

    public CreatePlaybackSessionTask(AppServerClient client, String ident, ArrayList fallback, JSONObject caps, JSONObject body) {
        this.client = client;
        this.ident = ident;
        this.fallback = fallback;
        this.caps = caps;
        this.body = body;
    }

    @Override
    public final Object invoke() {
        try {
            // The body is re-parsed from its string form, so ident, fallback and caps are added to
            // a new object and this.body is unchanged between calls. fallback goes through
            // CollectionsKt.take with 8 before it is wrapped in a JSONArray. A reply that is not a
            // JSON object makes the JSONObject constructor throw, and that exception is rethrown
            // unchecked.
            return new JSONObject(((AppServerClient) this.client.value).request("POST", "playback/sessions",
                    new JSONObject(this.body.toString()).put("ident", this.ident).put("fallback", new JSONArray(CollectionsKt.take(this.fallback, 8))).put("caps", this.caps),
                    90000));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked JSON exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
