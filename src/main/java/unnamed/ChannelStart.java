/*
 * A channel start: the title to play (params: media, tmdbId, season, episode), then either a
 * resolved stream payload (the server's event, with an optional "resume" value in seconds) or the
 * list of Webshare files to try, and the context of the next item.
 */
package unnamed;

import java.util.ArrayList;

import org.json.JSONObject;

public final class ChannelStart {
    public final JSONObject payload;
    public final ArrayList files;
    public final JSONObject params;
    public final ContinuationTask next;

    public ChannelStart(JSONObject params, ArrayList files, JSONObject payload, ContinuationTask next) {
        this.payload = payload;
        this.files = files;
        this.params = params;
        this.next = next;
    }
}
