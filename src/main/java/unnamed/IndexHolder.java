/*
 * Pairs the result of ImmutableList.copyOf on the given list with an int array stored as passed.
 * Every value of the byte argument leads to the same two assignments.
 */
package unnamed;

import com.google.common.collect.ImmutableList;

public final class IndexHolder {
    public final ImmutableList items;
    public final int[] indices;

    public IndexHolder(ImmutableList items, int[] indices, byte kind) {
        switch (kind) {
            case 1:
                this.items = ImmutableList.copyOf(items);
                this.indices = indices;
                return;
            case 2:
                this.items = ImmutableList.copyOf(items);
                this.indices = indices;
                return;
            default:
                this.items = ImmutableList.copyOf(items);
                this.indices = indices;
        }
    }
}
