/*
 * Measures the owning layout along one axis for the OrientationHelper base. Orientation 0 reads
 * the horizontal axis (width, left and right), and any other value reads the vertical one (height,
 * top and bottom). Child edges are widened by the decoration insets and the margins from the
 * child's layout params.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public final class OrientedMarginHelper extends OrientationHelper {
    public final byte orientation;

    public OrientedMarginHelper(RecyclerView.LayoutManager layoutManager, byte orientation) {
        super(layoutManager);
        this.orientation = orientation;
    }

    @Override
    public int getEndAfterPadding() {
        switch(orientation) {
            case 0:
                // Example: a width of 1080 with right padding 24 gives an end of 1056.
                return layoutManager.getWidth() - layoutManager.getPaddingRight();
        }
        return layoutManager.getHeight() - layoutManager.getPaddingBottom();
    }

    @Override
    public int getStartAfterPadding() {
        switch(orientation) {
            case 0:
                return layoutManager.getPaddingLeft();
        }
        return layoutManager.getPaddingTop();
    }

    @Override
    public int getTotalSpace() {
        switch(orientation) {
            case 0:
                // Space between the paddings: a width of 1080 with left 24 and right 24 leaves
                // 1032.
                return (layoutManager.getWidth() - layoutManager.getPaddingLeft()) - layoutManager.getPaddingRight();
        }
        return (layoutManager.getHeight() - layoutManager.getPaddingTop()) - layoutManager.getPaddingBottom();
    }

    @Override
    public int getDecoratedStart(View child) {
        switch(orientation) {
            case 0:
                // A child's layout params must be MarginLayoutParams, or this cast throws
                // ClassCastException; the same holds for the end edge.
                return child.getLeft() - layoutManager.getLeftDecorationWidth(child) - ((ViewGroup.MarginLayoutParams)child.getLayoutParams()).leftMargin;
        }
        return child.getTop() - layoutManager.getTopDecorationHeight(child) - ((ViewGroup.MarginLayoutParams)child.getLayoutParams()).topMargin;
    }

    @Override
    public int getDecoratedEnd(View child) {
        switch(orientation) {
            case 0:
                return child.getRight() + layoutManager.getRightDecorationWidth(child) + ((ViewGroup.MarginLayoutParams)child.getLayoutParams()).rightMargin;
        }
        return child.getBottom() + layoutManager.getBottomDecorationHeight(child) + ((ViewGroup.MarginLayoutParams)child.getLayoutParams()).bottomMargin;
    }
}
