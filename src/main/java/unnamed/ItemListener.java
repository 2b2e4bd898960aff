/*
 * A click on a plain row of the option panel chooses it; the stay flag keeps the panel open.
 */
package unnamed;

import android.view.View;

public final class ItemListener implements View.OnClickListener {
    public final OptionsPanel panel;
    public final boolean stay;
    public final String itemId;

    public ItemListener(OptionsPanel panel, boolean stay, String itemId) {
        this.panel = panel;
        this.stay = stay;
        this.itemId = itemId;
    }

    @Override
    public final void onClick(View view) {
        panel.listener.select(itemId, stay);
    }
}
