// Stand-in for Guava's AbstractMapBasedMultimap.AsMap (an inner class of the outer multimap): a map view
// over delegate.
package unnamed;

import java.util.AbstractMap;
import java.util.Map;
import java.util.Set;

public class MultimapAsMap extends AbstractMap {
    public final AbstractMapBasedMultimap multimap;
    public final Map delegate;

    public MultimapAsMap(AbstractMapBasedMultimap multimap, Map delegate) {
        this.multimap = multimap;
        this.delegate = delegate;
    }

    @Override
    public Set entrySet() {
        return delegate.entrySet();
    }
}
