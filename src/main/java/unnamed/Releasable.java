/*
 * "Play here": runs the card action on this TV.
 */
package unnamed;

import org.json.JSONObject;

public final class Releasable {
    public final MediaLoader session;
    public final String action;
    public final JSONObject params;

    public Releasable(MediaLoader session, String action, JSONObject params) {
        this.session = session;
        this.action = action;
        this.params = params;
    }

    public final void release() {
        session.loadMedia(action, params);
    }
}
