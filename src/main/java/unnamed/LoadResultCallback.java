/*
 * Result callbacks of background loads. Kind 14: a failed load is logged and otherwise ignored, so
 * the screen keeps what it shows. Kind 15: a finished load whose result is not needed.
 */
package unnamed;

import android.util.Log;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class LoadResultCallback implements Function1 {
    public final byte kind;

    public LoadResultCallback(byte kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object result) {
        if (kind == 14) {
            Log.w("webshare", "load failed", (Throwable) result);
        }
        return Unit.INSTANCE;
    }
}
