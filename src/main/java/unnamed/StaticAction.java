/*
 * Callbacks with nothing to capture; kind 26 lets a failed background session check pass.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class StaticAction implements Function1 {
    public final byte kind;

    public StaticAction(byte kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object error) {
        return Unit.INSTANCE;
    }
}
