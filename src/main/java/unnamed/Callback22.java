/*
 * A channel start: either a resolved stream payload (with an optional "resume" value in seconds) or
 * the list of Webshare files to try, plus the channel event and the context of the next item.
 */
package unnamed;

import java.util.ArrayList;

import org.json.JSONObject;

public final class Callback22 {
    public final JSONObject payload;
    public final ArrayList files;
    public final JSONObject params;
    public final ContinuationTask next;

    public Callback22(JSONObject payload, ArrayList files, JSONObject params, ContinuationTask next) {
        this.payload = payload;
        this.files = files;
        this.params = params;
        this.next = next;
    }
}
