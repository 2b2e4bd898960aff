/*
 * Answers the playback failure dialog ({"id": ...}): retry, server and source run their actions, report files a
 * report of the failure reason, and close (or a cancelled dialog) closes the player.
 */
package unnamed;

import cz.bradevex.plugin.Reply;

import kotlin.jvm.functions.Function0;

import org.json.JSONException;
import org.json.JSONObject;

public final class FailureDialogCallback implements Reply {
    public final Function0 retry;
    public final Function0 server;
    public final Function0 source;
    public final FailureDialogTexts texts;
    public final String reason;
    public final Function0 close;

    public FailureDialogCallback(Function0 retry, Function0 server, Function0 source, FailureDialogTexts texts, String reason, Function0 close) {
        this.retry = retry;
        this.server = server;
        this.source = source;
        this.texts = texts;
        this.reason = reason;
        this.close = close;
    }

    /**
     * A reply that is not JSON becomes an IllegalArgumentException wrapping the JSONException, and
     * no action runs.
     */
    @Override
    public final void ok(String result) {
        String id;
        try {
            id = new JSONObject(result).optString("id");
        } catch (JSONException thrown) {
            throw new IllegalArgumentException(thrown);
        }
        switch (id) {
            case "retry":
                retry.invoke();
                return;
            case "server":
                server.invoke();
                return;
            case "source":
                source.invoke();
                return;
            case "report":
                // With reason "timeout" and title "X", the report text is "playback.timeout X";
                // the player is closed after the report is filed.
                texts.host.log().report(reason, "playback." + reason + " " + texts.state.title);
                close.invoke();
                return;
            // Any other id, including the empty string when the reply has no "id", closes the
            // player.
            default:
                close.invoke();
        }
    }

    /**
     * A failed or cancelled dialog closes the player, the same as choosing close.
     */
    @Override
    public final void failed(String error, String message) {
        close.invoke();
    }
}
