/*
 * Reply callbacks whose answer is not needed; kind 12 takes the reply to a playback report.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class DefaultCallback implements Function1 {
    public final byte kind;

    public DefaultCallback(byte kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object reply) {
        return Unit.INSTANCE;
    }
}
