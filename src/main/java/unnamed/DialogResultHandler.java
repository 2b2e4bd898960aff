/*
 * Kind 0: takes a text dialog's reply ({"value": text}) and hands the entered text to callback.
 */
package unnamed;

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
        return callback.invoke(((JSONObject) reply).optString("value"));
    }
}
