/*
 * Left and right on a value row of the option panel step its value down or up.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.View;

public final class ItemKeyListener implements View.OnKeyListener {
    public final OptionsPanel panel;
    public final String itemId;

    public ItemKeyListener(OptionsPanel panel, String itemId) {
        this.panel = panel;
        this.itemId = itemId;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_DPAD_LEFT && keyCode != KeyEvent.KEYCODE_DPAD_RIGHT) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            panel.listener.step(itemId, keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? -1 : 1);
        }
        return true;
    }
}
