// Stand-in for Guava's AbstractMapBasedMultimap (the outer multimap of its views; nothing here locks):
// asMap() (from MapView) maps each key to a Collection of values, totalSize counts all values.
package unnamed;

import java.io.Serializable;

public abstract class Lock extends MapView implements Serializable {
    public transient int totalSize;

    public abstract void clearAll();
}
