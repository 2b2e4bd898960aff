/*
 * Measures the owning layout along one axis for the OrientationHelper base. Orientation 0 reads
 * the horizontal axis (width, left and right), and any other value reads the vertical one (height,
 * top and bottom). Child edges are widened by the decoration insets and the margins from the
 * child's layout params.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

public final class OrientedMarginHelper extends OrientationHelper {
    public final byte orientation;

    public OrientedMarginHelper(LayoutState layoutState, byte orientation) {
        super(layoutState);
        this.orientation = orientation;
    }

    @Override
    public int getEndAfterPadding() {
        switch(orientation) {
            case 0:
                // Example: a width of 1080 with right padding 24 gives an end of 1056.
                return ((LayoutState)layoutState).width - ((LayoutState)layoutState).getPaddingRight();
        }
        return ((LayoutState)layoutState).height - ((LayoutState)layoutState).getPaddingBottom();
    }

    @Override
    public int getStartAfterPadding() {
        switch(orientation) {
            case 0:
                return ((LayoutState)layoutState).getPaddingLeft();
        }
        return ((LayoutState)layoutState).getPaddingTop();
    }

    @Override
    public int getTotalSpace() {
        switch(orientation) {
            case 0:
                // Space between the paddings: a width of 1080 with left 24 and right 24 leaves
                // 1032.
                return (((LayoutState)layoutState).width - ((LayoutState)layoutState).getPaddingLeft()) - ((LayoutState)layoutState).getPaddingRight();
        }
        return (((LayoutState)layoutState).height - ((LayoutState)layoutState).getPaddingTop()) - ((LayoutState)layoutState).getPaddingBottom();
    }

    @Override
    public int getDecoratedStart(View child) {
        switch(orientation) {
            case 0:
                // A child's layout params must be both a LayoutMarginParams and a
                // MarginLayoutParams, or these casts throw ClassCastException; the same holds for
                // the end edge.
                return child.getLeft() - ((LayoutMarginParams)child.getLayoutParams()).decorInsets.left - ((ViewGroup.MarginLayoutParams)child.getLayoutParams()).leftMargin;
        }
        return child.getTop() - ((LayoutMarginParams)child.getLayoutParams()).decorInsets.top - ((ViewGroup.MarginLayoutParams)child.getLayoutParams()).topMargin;
    }

    @Override
    public int getDecoratedEnd(View child) {
        switch(orientation) {
            case 0:
                return child.getRight() + ((LayoutMarginParams)child.getLayoutParams()).decorInsets.right + ((ViewGroup.MarginLayoutParams)child.getLayoutParams()).rightMargin;
        }
        return child.getBottom() + ((LayoutMarginParams)child.getLayoutParams()).decorInsets.bottom + ((ViewGroup.MarginLayoutParams)child.getLayoutParams()).bottomMargin;
    }
}
