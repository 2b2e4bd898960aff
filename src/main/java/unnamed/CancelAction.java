/*
 * Kind 2: the Webshare password dialog was cancelled, so the login reports FALSE to its callback.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class CancelAction implements Function0 {
    public final byte kind;
    public final Function1 onResult;

    public CancelAction(Function1 onResult, byte kind) {
        this.kind = kind;
        this.onResult = onResult;
    }

    @Override
    public final Object invoke() {
        onResult.invoke(Boolean.FALSE);
        return Unit.INSTANCE;
    }
}
