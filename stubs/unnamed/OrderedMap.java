// Stand-in for Guava's CompactHashMap (package-private): the members CollectionIterator and CollectionView use.
// Entries live in insertion order in two parallel lists; every structural change raises modCount by 32.
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

public class OrderedMap implements Serializable {
    public static final Object REMOVED = new Object();
    public transient int modCount;
    public transient int count;
    public final ArrayList keys = new ArrayList();
    public final ArrayList values = new ArrayList();

    public boolean isEmpty() {
        return count == 0;
    }

    public int size() {
        return count;
    }

    public Object keyAt(int index) {
        return keys.get(index);
    }

    public Object valueAt(int index) {
        return values.get(index);
    }

    public Object remove(Object key) {
        int index = keys.indexOf(key);
        if (index < 0) {
            return REMOVED;
        }
        keys.remove(index);
        count--;
        modCount += 32;
        return values.remove(index);
    }

    public void clear() {
        keys.clear();
        values.clear();
        count = 0;
        modCount += 32;
    }

    /** The map that holds the entries once they no longer fit the compact form; null here. */
    public Map delegate() {
        return null;
    }
}
