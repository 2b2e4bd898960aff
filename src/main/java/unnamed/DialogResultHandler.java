/*
 * Kind 0: takes a text dialog's reply ({"value": text}) and hands the entered text to callback,
 * unless it is empty.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

public final class DialogResultHandler implements Function1 {
    public final byte kind;
    public final Function1 callback;

    public DialogResultHandler(Function1 callback, byte kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final Object invoke(Object reply) {
        String text = ((JSONObject) reply).optString("value");
        // An empty text (a channel's name, a search) is refused: the dialog's answer goes no further.
        return text.trim().isEmpty() ? Unit.INSTANCE : callback.invoke(text);
    }
}
