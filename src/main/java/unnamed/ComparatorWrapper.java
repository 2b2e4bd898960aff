/*
 * Adapts a Comparator into an ordering. compare, hashCode and toString are delegated to the
 * wrapped instance, and two wrappers are equal only when they wrap the same instance.
 */
package unnamed;

import java.io.Serializable;
import java.util.Comparator;

import com.google.common.collect.Ordering;

public final class ComparatorWrapper extends Ordering implements Serializable {
    public final Comparator comparator;

    public ComparatorWrapper(Comparator comparator) {
        super();
        this.comparator = comparator;
    }

    @Override
    public final int compare(Object left, Object right) {
        return this.comparator.compare(left, right);
    }

    @Override
    public final boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (object instanceof ComparatorWrapper) {
            ComparatorWrapper that = (ComparatorWrapper) object;
            // Identity comparison is used: wrappers around separate but equal factories are not
            // equal.
            return this.comparator == that.comparator;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.comparator.hashCode();
    }

    @Override
    public final String toString() {
        return this.comparator.toString();
    }
}
