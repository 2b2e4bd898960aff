/*
 * Clicks that carry an id, by kind: 0 the note button (its JSON id goes to the command sink), 1 a
 * back/pip/stop button (its label is the command), 2 a card button (its id goes to the card's
 * callback), 3 a value row of the option panel (one step up).
 */
package unnamed;

import android.view.View;

import org.json.JSONObject;

public final class ItemClickListener implements View.OnClickListener {
    public final Object owner;
    public final Object value;
    public final byte kind;

    public ItemClickListener(Object owner, Object value, byte kind) {
        this.owner = owner;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                ((PlayerOverlay) owner).commands.dispatch(((JSONObject) value).optString("id"));
                return;
            case 1:
                ((PlayerControlsView) owner).listener.command((String) value);
                return;
            case 2:
                ((HudCardView) owner).callback.invoke(value);
                return;
            default:
                ((OptionsPanel) owner).listener.step((String) value, 1);
        }
    }
}
