// Stand-in for Guava's ComparisonChain ACTIVE (an anonymous class): classify turns a three-way result into
// the chain for the next step.
package unnamed;

public class ActiveComparisonChain extends ComparisonChain {
    public static ComparisonChain classify(int result) {
        return result < 0 ? LESS : result > 0 ? GREATER : ACTIVE;
    }
}
