/*
 * "Play here": runs the card action on this TV.
 */
package unnamed;

import org.json.JSONObject;

public final class LocalPlayback {
    public final MediaLoader loader;
    public final String action;
    public final JSONObject params;

    public LocalPlayback(MediaLoader loader, String action, JSONObject params) {
        this.loader = loader;
        this.action = action;
        this.params = params;
    }

    /**
     * Hands the stored action and the same params object to loader.loadMedia, so any change made
     * to params before start is what gets loaded.
     */
    public final void start() {
        loader.loadMedia(action, params);
    }
}
