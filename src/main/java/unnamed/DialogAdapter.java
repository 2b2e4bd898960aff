/*
 * Host replies (dialogs, catalogue, network) routed by kind. Kind 0: a JSON reply goes to the
 * Function1 in second as a JSONObject (the chosen item, the confirm answer, the entered value or a
 * catalogue result); a cancel or failure does nothing. Kind 1: first is the onCancel Function0 and
 * second the onAccept Function1; a text dialog's value or a confirm's "yes" is accepted, anything
 * else cancels. Kind 2: the reply body goes as text to the Function1 in second.
 */
package unnamed;

import cz.bradevex.plugin.Reply;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

public final class DialogAdapter implements Reply {
    public final byte kind;
    public final Object first;
    public final Object second;

    public DialogAdapter(Object first, Object second, byte kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    public DialogAdapter(Function0 onCancel, Function1 onAccept, byte kind) {
        this((Object) onCancel, (Object) onAccept, kind);
    }

    @Override
    public final void ok(String result) {
        try {
            switch (kind) {
                case 0:
                    ((Function1) second).invoke(new JSONObject(result));
                    return;
                case 1: {
                    JSONObject answer = new JSONObject(result);
                    if (answer.has("value")) {
                        ((Function1) second).invoke(answer.getString("value"));
                    } else if (answer.optString("id").equals("yes")) {
                        ((Function1) second).invoke("yes");
                    } else {
                        ((Function0) first).invoke();
                    }
                    return;
                }
                default:
                    ((Function1) second).invoke(result);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public final void failed(String error, String message) {
        if (kind == 1) {
            ((Function0) first).invoke();
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
