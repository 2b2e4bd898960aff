/*
 * Sends a POST to "playback/sessions/<sessionId>/tracks" through the session's AppServerClient
 * (its inner client) and returns the reply parsed as a JSONObject. The body carries the chosen
 * audio and subtitle track ids and the playback position. All inputs are fixed at construction, so
 * each instance describes exactly one request.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

import org.json.JSONObject;

public final class SessionTrackRequest implements Function0 {
    public final ServerSession session;
    public final Integer audioTrackId;
    public final long positionMs;
    public final String sessionId;
    public final Integer subtitleTrackId;

    public SessionTrackRequest(ServerSession session, String sessionId, Integer audioTrackId, Integer subtitleTrackId, long positionMs) {
        this.session = session;
        this.sessionId = sessionId;
        this.audioTrackId = audioTrackId;
        this.subtitleTrackId = subtitleTrackId;
        this.positionMs = positionMs;
    }

    @Override
    public final Object invoke() {
        try {
            AppServerClient client = this.session.source;
            // Converts milliseconds to fractional seconds, so 12500 ms is sent as 12.5.
            double positionSeconds = this.positionMs / 1000.0d;
            // A null track id is sent as JSONObject.NULL because org.json's put with a plain null
            // would drop the key instead of sending an explicit null.
            return new JSONObject(((AppServerClient) client.value).request("POST",
                    "playback/sessions/" + this.sessionId + "/tracks",
                    new JSONObject().put("audio", this.audioTrackId == null ? JSONObject.NULL : this.audioTrackId)
                            .put("subtitle", this.subtitleTrackId == null ? JSONObject.NULL : this.subtitleTrackId)
                            .put("position", positionSeconds), 90000));
        } catch (Throwable thrown) {
            // Any failure, checked or not, reaches the caller unwrapped.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
