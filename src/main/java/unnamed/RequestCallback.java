/*
 * The answer to a snapshot request (kind 15): the body, or null when it failed, goes to the
 * completion.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

public final class RequestCallback implements Function1 {
    public final SnapshotCache api;
    public final Function1 done;
    public final byte kind;

    public RequestCallback(SnapshotCache api, Function1 done, byte kind) {
        this.api = api;
        this.done = done;
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object body) {
        return done.invoke(body);
    }
}
