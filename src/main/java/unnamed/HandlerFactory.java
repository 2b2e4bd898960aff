/*
 * Builds a MessageHandler around a new Android Handler bound to the given looper and callback.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

public final class HandlerFactory implements HandlerProvider {
    public final MessageHandler createHandler(Looper looper, Handler.Callback callback) {
        return new MessageHandler(new Handler(looper, callback));
    }
}
