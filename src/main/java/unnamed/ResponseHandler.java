/*
 * The host reply of a snapshot request (kind 2): the body goes to the callback, a failure is
 * logged and the callback gets null.
 */
package unnamed;

import cz.bradevex.plugin.Reply;

import kotlin.jvm.functions.Function1;

public final class ResponseHandler implements Reply {
    public final SnapshotCache api;
    public final Function1 callback;
    public final byte kind;

    public ResponseHandler(SnapshotCache api, Function1 callback, byte kind) {
        this.api = api;
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public final void ok(String body) {
        callback.invoke(body);
    }

    @Override
    public final void failed(String error, String message) {
        api.host.log().warn("snapshot failed: " + error);
        callback.invoke(null);
    }
}
