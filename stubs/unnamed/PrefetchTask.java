// Stand-in for androidx.recyclerview's GapWorker.Task (package-private): one prefetch task.
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

public class PrefetchTask {
    /** The view to prefetch into; null once the task is cleared. */
    public RecyclerView view;
    /** True for an immediate task. */
    public boolean immediate;
    /** The view velocity. */
    public int viewVelocity;
    /** The distance to the item. */
    public int distanceToItem;
}
