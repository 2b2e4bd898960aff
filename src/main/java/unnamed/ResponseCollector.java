/*
 * Handles one response in a fan-out of requests that share a results map and a Counter. It parses
 * the string body as JSON, stores it under this collector's key and decrements the shared counter.
 * Only the collector whose decrement brings the count to zero calls
 * PlaybackHelper.loadSeasonEpisodes with the complete map. For that reason the counter must hold
 * the number of outstanding responses before any of them arrives.
 */
package unnamed;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

public final class ResponseCollector implements Function1 {
    public final HashMap results;
    public final int key;
    public final Counter pending;
    public final Function1 next;
    public final JSONObject request;
    public final PlaybackHelper finisher;
    public final int token;

    public ResponseCollector(HashMap results, int key, Counter pending, Function1 next, JSONObject request, PlaybackHelper finisher, int token) {
        this.results = results;
        this.key = key;
        this.pending = pending;
        this.next = next;
        this.request = request;
        this.finisher = finisher;
        this.token = token;
    }

    @Override
    public final Object invoke(Object body) {
        try {
            // Parsing happens before the map and counter are touched. A body that is not valid
            // JSON therefore throws here with the count unchanged, and the count cannot reach
            // zero.
            JSONObject json = new JSONObject((String) body);
            results.put(key, json);
            // Continue once the last pending response has arrived.
            if (--pending.count == 0) {
                PlaybackHelper.loadSeasonEpisodes(next, request, results, finisher, token);
            }
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
