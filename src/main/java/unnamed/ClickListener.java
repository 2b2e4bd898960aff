/*
 * Plain clicks, by kind: 1 runs the given Runnable, 2 is a tap on the option panel's dim backdrop,
 * which dismisses the panel.
 */
package unnamed;

import android.view.View;

public final class ClickListener implements View.OnClickListener {
    public final Object target;
    public final byte kind;

    public ClickListener(Object target, byte kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        if (kind == 1) {
            ((Runnable) target).run();
        } else {
            ((Listener) target).dismiss();
        }
    }
}
