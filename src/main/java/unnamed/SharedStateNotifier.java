/*
 * Process-wide holder of a small integer state that tells registered listeners when it changes.
 * The first getInstance call builds it, and the constructor at once queues a ReplyTask with the
 * context on its own executor. setState updates the value under a lock and posts a WatchObserver
 * to each listener's own executor.
 */
package unnamed;

import android.content.Context;

import androidx.media3.common.util.BackgroundExecutor;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

public final class SharedStateNotifier {
    public static SharedStateNotifier instance;
    public final Executor executor;
    public final CopyOnWriteArrayList listeners;
    public boolean initialized;
    public byte state;
    public final Object lock;

    public SharedStateNotifier(Context context) {
        Executor executor = BackgroundExecutor.get();
        this.executor = executor;
        this.listeners = new CopyOnWriteArrayList();
        this.lock = new Object();
        this.state = 0;
        executor.execute(new ReplyTask(this, context, (byte) 14));
    }

    /**
     * Synchronized on the class so only one instance is ever built; the context matters only on
     * that first call.
     */
    public static synchronized SharedStateNotifier getInstance(Context context) {
        SharedStateNotifier notifier = instance;
        if (notifier != null) {
            return notifier;
        }
        notifier = new SharedStateNotifier(context);
        instance = notifier;
        return notifier;
    }

    public final int getState() {
        synchronized (this.lock) {
            return this.state;
        }
    }

    public final void setState(int newState) {
        CopyOnWriteArrayList listeners = this.listeners;
        for (ListenerHolder listener : (CopyOnWriteArrayList<ListenerHolder>) listeners) {
            // Listeners whose reference has been cleared are dropped first; removing while looping
            // is allowed because a CopyOnWriteArrayList iterator walks a snapshot.
            if (listener.reference.get() == null) {
                listeners.remove(listener);
            }
        }

        Iterator iterator;
        synchronized (this.lock) {
            // The first call always notifies, even when the value equals the initial 0; later
            // calls with an unchanged value do nothing, and the value is narrowed to a byte.
            if (this.initialized && this.state == newState) {
                return;
            }
            this.initialized = true;
            this.state = (byte) newState;
            iterator = listeners.iterator();
        }

        // Listeners are notified outside the lock, each on its own executor.
        while (iterator.hasNext()) {
            ListenerHolder listener = (ListenerHolder) iterator.next();
            listener.executor.execute(new WatchObserver(listener, (byte) 16));
        }
    }
}
