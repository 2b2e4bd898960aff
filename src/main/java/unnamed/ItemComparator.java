/*
 * Orders values in one of four ways chosen by mode: Channel by position, PrefetchTask by view,
 * immediate, viewVelocity and distanceToItem, JSON episodes by episode_number, and strings by
 * length, longest first.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Comparator;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class ItemComparator implements Comparator {
    public final byte mode;

    public ItemComparator(byte mode) {
        this.mode = mode;
    }

    @Override
    public final int compare(Object left, Object right) {
        switch (this.mode) {
            case 0:
                return Intrinsics.compare(((Channel) left).position, ((Channel) right).position);
            case 1:
                PrefetchTask leftItem = (PrefetchTask) left;
                PrefetchTask rightItem = (PrefetchTask) right;
                RecyclerView leftView = leftItem.view;
                boolean rightHasNoView = rightItem.view == null;
                // Items without a view go last, immediate items first, then by viewVelocity and distanceToItem.
                if ((leftView == null) != rightHasNoView) {
                    return leftView == null ? 1 : -1;
                } else if (!leftItem.immediate == rightItem.immediate) {
                    return !leftItem.immediate ? 1 : -1;
                } else {
                    // The left item's viewVelocity is subtracted from the right's, so higher
                    // velocity sorts first: velocities 5 and 2 give 2 - 5 = -3, which puts the left
                    // item first. Ties fall back to ascending distanceToItem.
                    int diff = rightItem.viewVelocity - leftItem.viewVelocity;
                    if (diff == 0) {
                        diff = leftItem.distanceToItem - rightItem.distanceToItem;
                        return diff != 0 ? diff : 0;
                    }
                    return diff;
                }
            case 2:
                return Intrinsics.compare(((JSONObject) left).optInt("episode_number"), ((JSONObject) right).optInt("episode_number"));
            default:
                // The arguments are swapped, so longer strings sort before shorter ones.
                return Intrinsics.compare(((String) right).length(), ((String) left).length());
        }
    }
}
