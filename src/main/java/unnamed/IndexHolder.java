/*
 * Pairs the result of ChannelMaskUtil.copyOf on the given set with an int array stored as passed.
 * Every value of the byte argument leads to the same two assignments.
 */
package unnamed;

public final class IndexHolder {
    public final ChannelMaskUtil util;
    public final int[] indices;

    public IndexHolder(ChannelMaskSet integerSet, int[] ints, byte b) {
        switch (b) {
            case 1:
                util = ChannelMaskUtil.copyOf(integerSet);
                this.indices = ints;
                return;
            case 2:
                util = ChannelMaskUtil.copyOf(integerSet);
                this.indices = ints;
                return;
            default:
                util = ChannelMaskUtil.copyOf(integerSet);
                this.indices = ints;
        }
    }
}
