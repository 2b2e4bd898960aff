/*
 * Answers the source dialog: the chosen item's id is the index of the source; a cancelled dialog
 * runs the cancel action.
 */
package unnamed;

import cz.bradevex.plugin.Reply;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class SourceDialogCallback implements Reply {
    public final Function1 onPick;
    public final Function0 onCancel;

    public SourceDialogCallback(Function1 onPick, Function0 onCancel) {
        this.onPick = onPick;
        this.onCancel = onCancel;
    }

    @Override
    public final void ok(String id) {
        onPick.invoke(Integer.parseInt(id));
    }

    @Override
    public final void failed(String error, String message) {
        onCancel.invoke();
    }
}
