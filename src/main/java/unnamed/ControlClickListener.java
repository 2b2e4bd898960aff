/*
 * Clicks on the HUD's top and play buttons, by kind: 0 tracks, 1 more, 2 play/pause.
 */
package unnamed;

import android.view.View;

public final class ControlClickListener implements View.OnClickListener {
    public final Listener listener;
    public final byte kind;

    public ControlClickListener(Listener listener, byte kind) {
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                listener.tracks();
                return;
            case 1:
                listener.more();
                return;
            default:
                listener.playPause();
        }
    }
}
