/*
 * Stand-in for media3's private NetworkTypeObserver.ListenerHolder
 * (androidx.media3.common.util): the weakly held listener and the executor it is called on.
 */
package unnamed;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;

public class ListenerHolder {
    public WeakReference reference;
    public Executor executor;
}
