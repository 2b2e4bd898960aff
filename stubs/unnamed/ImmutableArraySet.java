// Stand-in for Guava's ImmutableSet: construct(n, elements) is ImmutableSet.construct, which keeps
// the distinct elements of the first n in first-seen order.
package unnamed;

import java.util.Arrays;
import java.util.LinkedHashSet;

public class ImmutableArraySet {
    public final Object[] elements;

    public ImmutableArraySet(Object[] elements) {
        this.elements = elements;
    }

    public static ImmutableArraySet construct(int n, Object[] elements) {
        return new ImmutableArraySet(new LinkedHashSet(Arrays.asList(elements).subList(0, n)).toArray());
    }

    public int size() {
        return elements.length;
    }
}
