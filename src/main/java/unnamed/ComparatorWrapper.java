/*
 * Adapts a ComparatorFactory into an ordering. compare, hashCode and toString are delegated to the
 * wrapped instance, and two wrappers are equal only when they wrap the same instance.
 */
package unnamed;

import java.io.Serializable;

public final class ComparatorWrapper extends AbstractOrdering implements Serializable {
    public final ComparatorFactory comparator;

    public ComparatorWrapper(ComparatorFactory comparator) {
        super(0);
        this.comparator = comparator;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        return this.comparator.compare(obj, obj2);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof ComparatorWrapper) {
            ComparatorWrapper comparatorWrapper = (ComparatorWrapper) obj;
            // Identity comparison is used: wrappers around separate but equal factories are not
            // equal.
            return this.comparator == comparatorWrapper.comparator;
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
