/*
 * Small Runnables, by kind: 6 and 14 are called when the account's "watch" rows change (6 makes
 * the host decorate the cards again, 14 clears the hero panel's cache); 16 tells a network-state
 * listener the current state; 17 ends a control bar's fade-out by hiding the bar.
 */
package unnamed;

import android.view.View;

import androidx.media3.common.util.NetworkTypeObserver;

import cz.bradevex.plugin.Handle;

import org.json.JSONException;
import org.json.JSONObject;

public final class WatchObserver implements Runnable {
    public final Object target;
    public final byte kind;

    public WatchObserver(Object target, byte kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 6: {
                Handle handle = ((ContinueWatchingDecorator) target).handle;
                if (handle != null) {
                    try {
                        handle.update(new JSONObject().put("at", System.nanoTime()).toString());
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
                return;
            }
            case 14:
                ((WatchHeroPanel) target).clearCache();
                return;
            case 16: {
                ListenerHolder listener = (ListenerHolder) target;
                NetworkTypeObserver.Listener callback = (NetworkTypeObserver.Listener) listener.reference.get();
                if (callback != null) {
                    callback.onNetworkTypeChanged(SharedStateNotifier.instance.getState());
                }
                return;
            }
            default:
                ((View) target).setVisibility(View.INVISIBLE);
        }
    }
}
