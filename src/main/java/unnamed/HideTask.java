/*
 * The mini card's delayed jobs, by kind: 0 hides the cover once its fade-out has ended; 1 fades
 * the caption and scrim out after focus has been gone for a while.
 */
package unnamed;

import android.view.View;

public final class HideTask implements Runnable {
    public final MiniCardView card;
    public final byte kind;

    public HideTask(MiniCardView card, byte kind) {
        this.card = card;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 0) {
            card.coverView.setVisibility(View.GONE);
        } else {
            card.animateVisibility(false);
        }
    }
}
