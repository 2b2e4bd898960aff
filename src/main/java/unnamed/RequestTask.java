/*
 * A background request to one channel's API on the app server: method on
 * channels/<channel id>/<path>, with an optional JSON body; it returns the reply text.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

import org.json.JSONObject;

public final class RequestTask implements Function0 {
    public final ChannelMenu menu;
    public final String method;
    public final int channelId;
    public final String path;
    public final JSONObject body;

    public RequestTask(ChannelMenu menu, String method, int channelId, String path, JSONObject body) {
        this.menu = menu;
        this.method = method;
        this.channelId = channelId;
        this.path = path;
        this.body = body;
    }

    @Override
    public final Object invoke() {
        try {
            return ((AppServerClient) menu.source).request(method, "channels/" + channelId + "/" + path, body, 20000);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
