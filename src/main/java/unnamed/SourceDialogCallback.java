/*
 * Answers the source dialog ({"id": ...}): the chosen item's id is the index of the source; a cancelled dialog
 * runs the cancel action.
 */
package unnamed;

import cz.bradevex.plugin.Reply;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.json.JSONException;
import org.json.JSONObject;

public final class SourceDialogCallback implements Reply {
    public final Function1 onPick;
    public final Function0 onCancel;

    public SourceDialogCallback(Function1 onPick, Function0 onCancel) {
        this.onPick = onPick;
        this.onCancel = onCancel;
    }

    @Override
    public final void ok(String result) {
        try {
            onPick.invoke(Integer.parseInt(new JSONObject(result).getString("id")));
        } catch (JSONException thrown) {
            throw new IllegalArgumentException(thrown);
        }
    }

    @Override
    public final void failed(String error, String message) {
        onCancel.invoke();
    }
}
