/*
 * Focus changes on the HUD's buttons; kind 2 refreshes the control bar's hint and descriptions.
 */
package unnamed;

import android.view.View;

public final class FocusWatcher implements View.OnFocusChangeListener {
    public final PlayerControlsView view;
    public final byte kind;

    public FocusWatcher(PlayerControlsView view, byte kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public final void onFocusChange(View changed, boolean hasFocus) {
        view.updateButtonDescriptions();
    }
}
