/*
 * Holds the views of one StaggeredGridLayoutManager span and caches its start and end lines, where
 * Integer.MIN_VALUE means not yet computed; clear empties the span and drops both cached values.
 */
package unnamed;

import android.view.View;

import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;

public final class GridSpan {
    public int cachedStart;
    public int cachedEnd;
    public final ArrayList views;
    public final int spanIndex;
    public final StaggeredGridLayoutManager layoutManager;

    public GridSpan(StaggeredGridLayoutManager layoutManager, int index) {
        this.layoutManager = layoutManager;
        this.views = new ArrayList();
        this.cachedStart = Integer.MIN_VALUE;
        this.cachedEnd = Integer.MIN_VALUE;
        this.spanIndex = index;
    }

    public final void clear() {
        views.clear();
        cachedStart = Integer.MIN_VALUE;
        cachedEnd = Integer.MIN_VALUE;
    }

    /**
     * Returns the cached end line when there is one. An empty span returns the caller's default
     * without caching it; otherwise the decorated end of the last view along the layout manager's
     * orientation is cached and returned.
     */
    public final int getEndLine(int defaultLine) {
        int result;
        if (cachedEnd != Integer.MIN_VALUE) return cachedEnd;
        if (views.size() == 0) return defaultLine;

        View view = (View)views.get(views.size() - 1);
        StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams)view.getLayoutParams();
        result = OrientationHelper.createOrientationHelper(layoutManager, layoutManager.getOrientation()).getDecoratedEnd(view);
        cachedEnd = result;
        return result;
    }
}
