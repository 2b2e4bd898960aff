// Stand-in for Guava's ImmutableSet (obfuscated xo): i(n, elements) is ImmutableSet.construct, which keeps
// the distinct elements of the first n in first-seen order.
package unnamed;

import java.util.Arrays;
import java.util.LinkedHashSet;

public class xo {
    public final Object[] elements;

    public xo(Object[] elements) {
        this.elements = elements;
    }

    public static xo i(int n, Object[] elements) {
        return new xo(new LinkedHashSet(Arrays.asList(elements).subList(0, n)).toArray());
    }

    public int size() {
        return elements.length;
    }
}
