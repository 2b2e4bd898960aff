/*
 * Hands a reply body to its callback (queued on the executor's main thread); the tag only tells
 * which kind of owner queued it.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class ReplyResult implements Function0 {
    public final Function1 callback;
    public final String result;
    public final byte tag;

    public ReplyResult(Function1 callback, String result, byte tag) {
        this.callback = callback;
        this.result = result;
        this.tag = tag;
    }

    @Override
    public final Object invoke() {
        return callback.invoke(result);
    }
}
