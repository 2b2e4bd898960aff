/*
 * "Play here": runs the card action on this TV.
 */
package unnamed;

import org.json.JSONObject;

public final class LocalPlayback {
    public final MediaLoader session;
    public final String action;
    public final JSONObject params;

    public LocalPlayback(MediaLoader session, String action, JSONObject params) {
        this.session = session;
        this.action = action;
        this.params = params;
    }

    public final void start() {
        session.loadMedia(action, params);
    }
}
