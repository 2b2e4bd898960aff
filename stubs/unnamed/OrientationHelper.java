// Stand-in for androidx.recyclerview's OrientationHelper, whose constructor is private: the layout manager it
// measures and the five measurements OrientedMarginHelper implements.
package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class OrientationHelper {
    public final RecyclerView.LayoutManager layoutManager;

    public OrientationHelper(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public abstract int getEndAfterPadding();

    public abstract int getStartAfterPadding();

    public abstract int getTotalSpace();

    public abstract int getDecoratedStart(View child);

    public abstract int getDecoratedEnd(View child);
}
