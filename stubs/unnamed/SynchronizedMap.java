// Stand-in for Guava's AbstractMapBasedMultimap.AsMap (an inner class; the "lock" is the outer multimap and
// nothing locks): a map view over delegate.
package unnamed;

import java.util.AbstractMap;
import java.util.Map;
import java.util.Set;

public class SynchronizedMap extends AbstractMap {
    public final AbstractMapBasedMultimap multimap;
    public final Map delegate;

    public SynchronizedMap(AbstractMapBasedMultimap multimap, Map delegate) {
        this.multimap = multimap;
        this.delegate = delegate;
    }

    @Override
    public Set entrySet() {
        return delegate.entrySet();
    }
}
