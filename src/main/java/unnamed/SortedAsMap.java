/*
 * Extends the multimap's map view (MultimapAsMap) to sorted maps. Range views from headMap, subMap
 * and tailMap are wrapped again over the same multimap, so a view and its parent share one
 * multimap. The key set is a SortedKeySet over the whole sorted map, built on first use and reused
 * after that.
 */
package unnamed;

import java.util.Comparator;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;

public class SortedAsMap extends MultimapAsMap implements SortedMap {

    public SortedSet keySetCache;
    /**
     * Passed to every derived view and to the key set, which ties them all to this map's multimap.
     */
    public final AbstractMapBasedMultimap multimap;

    public SortedAsMap(AbstractMapBasedMultimap multimap, SortedMap delegate) {
        super(multimap, delegate);
        this.multimap = multimap;
    }

    public SortedSet createKeySet() {
        return new SortedKeySet(multimap, getSortedMap());
    }

    public SortedSet getCachedKeySet() {
        if (keySetCache == null) {
            keySetCache = createKeySet();
        }
        return keySetCache;
    }

    @Override
    public final Comparator comparator() {
        return getSortedMap().comparator();
    }

    public SortedMap getSortedMap() {
        // The constructor accepts only a SortedMap as delegate, so this cast holds.
        return (SortedMap) delegate;
    }

    @Override
    public final Object firstKey() {
        return getSortedMap().firstKey();
    }

    @Override
    public SortedMap headMap(Object toKey) {
        return new SortedAsMap(multimap, getSortedMap().headMap(toKey));
    }

    @Override
    public Set keySet() {
        return getCachedKeySet();
    }

    @Override
    public final Object lastKey() {
        return getSortedMap().lastKey();
    }

    @Override
    public SortedMap subMap(Object fromKey, Object toKey) {
        return new SortedAsMap(multimap, getSortedMap().subMap(fromKey, toKey));
    }

    @Override
    public SortedMap tailMap(Object fromKey) {
        return new SortedAsMap(multimap, getSortedMap().tailMap(fromKey));
    }
}
