/*
 * Base for chained comparisons: each compare method computes a standard three-way result and
 * passes it to ActiveComparisonChain.classify, which returns the chain for the next step. ACTIVE is a
 * shared ActiveComparisonChain, and LESS and GREATER are inactive chains holding -1 and 1.
 */
package unnamed;

import java.util.Comparator;

/**
 * Chained comparison: each step either decides the result or passes on to the next.
 */
public abstract class ComparisonChain {
  public static final ActiveComparisonChain ACTIVE = new ActiveComparisonChain();
  public static final InactiveComparisonChain LESS = new InactiveComparisonChain(-1);
  public static final InactiveComparisonChain GREATER = new InactiveComparisonChain(1);

  /**
   * Compares two integers.
   */
  public ComparisonChain compareInts(int left, int right) {
    return ActiveComparisonChain.classify(Integer.compare(left, right));
  }

  /**
   * Compares two objects using a comparator.
   */
  public ComparisonChain compareObjects(Object left, Object right, Comparator comparator) {
    return ActiveComparisonChain.classify(comparator.compare(left, right));
  }

  /**
   * Compares two booleans; false sorts before true.
   */
  public ComparisonChain compareBooleans(boolean left, boolean right) {
    return ActiveComparisonChain.classify(Boolean.compare(left, right));
  }

  /**
   * Compares two booleans; true sorts before false.
   */
  public ComparisonChain compareBooleansReversed(boolean left, boolean right) {
    // Swapping the arguments reverses the order: for left true and right false,
    // Boolean.compare(false, true) gives -1, so true comes first.
    return ActiveComparisonChain.classify(Boolean.compare(right, left));
  }

  /**
   * Returns the computed result.
   */
  public int result() {
    // The base chain reports 0; subclasses can override this since the method is not final.
    return 0;
  }
}
