/*
 * Pairs the result of ImmutableList.copyOf on the given set with an int array stored as passed.
 * Every value of the byte argument leads to the same two assignments.
 */
package unnamed;

import com.google.common.collect.ImmutableList;

public final class IndexHolder {
    public final ImmutableList util;
    public final int[] indices;

    public IndexHolder(ImmutableList integerSet, int[] ints, byte b) {
        switch (b) {
            case 1:
                util = ImmutableList.copyOf(integerSet);
                this.indices = ints;
                return;
            case 2:
                util = ImmutableList.copyOf(integerSet);
                this.indices = ints;
                return;
            default:
                util = ImmutableList.copyOf(integerSet);
                this.indices = ints;
        }
    }
}
