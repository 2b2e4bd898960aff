// Stand-in for Guava's AbstractMapBasedMultimap (the outer multimap of its views):
// asMap() (from MapView) maps each key to a Collection of values, totalSize counts all values.
package unnamed;

import java.io.Serializable;

public abstract class AbstractMapBasedMultimap extends MapView implements Serializable {
    public transient int totalSize;

    public abstract void clearAll();
}
