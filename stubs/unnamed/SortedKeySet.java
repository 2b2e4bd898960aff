// Stand-in for Guava's AbstractMapBasedMultimap.SortedKeySet: the keys of a sorted submap as a sorted set.
package unnamed;

import java.util.AbstractSet;
import java.util.Comparator;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.SortedSet;

public class SortedKeySet extends AbstractSet implements SortedSet {
    public final AbstractMapBasedMultimap multimap;
    public final SortedMap map;

    public SortedKeySet(AbstractMapBasedMultimap multimap, SortedMap map) {
        this.multimap = multimap;
        this.map = map;
    }

    @Override
    public Iterator iterator() {
        // Removal here only drops the map key; Guava's KeySet also clears the values and lowers
        // the multimap's total size.
        return map.keySet().iterator();
    }

    @Override
    public int size() {
        return map.size();
    }

    @Override
    public Comparator comparator() {
        return map.comparator();
    }

    @Override
    public SortedSet subSet(Object fromElement, Object toElement) {
        return new SortedKeySet(multimap, map.subMap(fromElement, toElement));
    }

    @Override
    public SortedSet headSet(Object toElement) {
        return new SortedKeySet(multimap, map.headMap(toElement));
    }

    @Override
    public SortedSet tailSet(Object fromElement) {
        return new SortedKeySet(multimap, map.tailMap(fromElement));
    }

    @Override
    public Object first() {
        return map.firstKey();
    }

    @Override
    public Object last() {
        return map.lastKey();
    }
}
