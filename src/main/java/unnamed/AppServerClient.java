/*
 * Blocking requests to the app server through the host's network, for use on executor threads.
 * Built over a PluginHost, or over another AppServerClient (value), whose requests it then makes.
 */
package unnamed;

import cz.bradevex.plugin.PluginHost;
import cz.bradevex.plugin.Reply;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class AppServerClient {
    public final Object value;

    public AppServerClient(Object value) {
        this.value = value;
    }

    /** Sends the request (body: JSON text, a JSONObject or null) and waits up to timeoutMs for the body. */
    public final String request(String method, String path, Object body, int timeoutMs) throws IOException, InterruptedException {
        if (value instanceof AppServerClient) {
            return ((AppServerClient) value).request(method, path, body, timeoutMs);
        }
        CountDownLatch done = new CountDownLatch(1);
        String[] reply = new String[3];
        ((PluginHost) value).net().request(method, path, body == null ? null : body.toString(), new Reply() {
            @Override
            public void ok(String result) {
                reply[0] = result;
                done.countDown();
            }

            @Override
            public void failed(String error, String message) {
                reply[1] = error;
                reply[2] = message;
                done.countDown();
            }
        });
        if (!done.await(timeoutMs, TimeUnit.MILLISECONDS)) {
            throw new IOException(method + " " + path + ": timeout");
        }
        if (reply[1] != null) {
            throw new IOException(method + " " + path + ": " + reply[1] + " " + reply[2]);
        }
        return reply[0];
    }
}
