// Stand-in for Guava's private ComparisonChain.InactiveComparisonChain: a decided chain that keeps its result.
package unnamed;

import java.util.Comparator;

public class InactiveComparisonChain extends ComparisonChain {
    public final int result;

    public InactiveComparisonChain(int result) {
        this.result = result;
    }

    @Override
    public ComparisonChain compareInts(int left, int right) {
        return this;
    }

    @Override
    public ComparisonChain compareObjects(Object left, Object right, Comparator comparator) {
        return this;
    }

    @Override
    public ComparisonChain compareBooleans(boolean left, boolean right) {
        return this;
    }

    @Override
    public ComparisonChain compareBooleansReversed(boolean left, boolean right) {
        return this;
    }

    @Override
    public int result() {
        return result;
    }
}
