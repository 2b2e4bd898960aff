/*
 * Focus changes, by kind: 0 updates the mini card's border and caption; 1 sits on the HUD's note
 * button and holds only the command sink, so the default focus handling is all it needs.
 */
package unnamed;

import android.view.View;

public final class FocusChangeListener implements View.OnFocusChangeListener {
    public final Object owner;
    public final byte kind;

    public FocusChangeListener(Object owner, byte kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if (kind == 0) {
            ((MiniCardView) owner).updateFocusState();
        }
    }
}
