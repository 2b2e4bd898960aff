/*
 * Presents the values of one of three backing sources as a collection and picks each operation's
 * behaviour from kind. Operations go straight to the source where it supports them; otherwise
 * AbstractCollection's versions run over iterator(). For AbstractMap sources, removals that the
 * iterator rejects with UnsupportedOperationException fall back to removing keys through the map.
 */
package unnamed;

import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.AbstractMap;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

/**
 * Values view over a source selected by {@code kind}: 0 for a {@link AbstractMapBasedMultimap},
 * 1 for an {@link OrderedMap}, anything else for an {@link AbstractMap}.
 */
public final class CollectionView extends AbstractCollection {
    /**
     * Fixed at construction; the map constructor always sets 2.
     */
    public final byte kind;
    public final Object source;

    public CollectionView(AbstractMap map) {
        super();
        this.kind = (byte) 2;
        this.source = map;
    }

    public CollectionView(Serializable serializable, byte kind) {
        super();
        this.kind = kind;
        this.source = serializable;
    }

    @Override
    public final void clear() {
        switch (kind) {
            case 0:
                ((AbstractMapBasedMultimap) source).clearAll();
                break;
            case 1:
                ((OrderedMap) source).clear();
                break;
            default:
                ((AbstractMap) source).clear();
        }
    }

    @Override
    public final boolean contains(Object value) {
        switch (kind) {
            case 0:
                // An AbstractMapBasedMultimap holds collections as map values, so a value is contained if any one of
                // them contains it.
                Collection values = ((AbstractMapBasedMultimap) source).asMap().values();
                Iterator it = values.iterator();
                boolean result = false;
                while (it.hasNext()) {
                    if (((Collection) it.next()).contains(value)) {
                        result = true;
                        break;
                    }
                }
                return result;
            case 1:
            // Kind 1 and kinds above 2 use the inherited scan over iterator().
            default:
                return super.contains(value);
            case 2:
                return ((AbstractMap) source).containsValue(value);
        }
    }

    @Override
    public final boolean isEmpty() {
        switch (kind) {
            case 1:
            default:
                // For kind 0 the inherited check goes through size(), which is totalSize.
                return super.isEmpty();
            case 2:
                return ((AbstractMap) source).isEmpty();
        }
    }

    @Override
    public final Iterator iterator() {
        switch (kind) {
            case 0:
                return new MultiValueIterator((AbstractMapBasedMultimap) source);
            case 1:
                OrderedMap orderedMap = (OrderedMap) source;
                Map map = orderedMap.delegate();
                // An OrderedMap with a delegate map iterates that map's values directly; otherwise
                // a CollectionIterator in mode 2 walks it.
                if (map != null) {
                    return map.values().iterator();
                }
                return new CollectionIterator(orderedMap, (byte) 2);
            default:
                // ValueIterator yields the value of each entry.
                return new ValueIterator(((AbstractMap) source).entrySet().iterator());
        }
    }

    @Override
    public final boolean remove(Object value) {
        switch (kind) {
            case 0:
            case 1:
            default:
                return super.remove(value);
            case 2:
                Map map = (AbstractMap) source;
                try {
                    return super.remove(value);
                } catch (UnsupportedOperationException e) {
                    // Only one entry is removed, even if several entries hold an equal value.
                    Iterator iter = map.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry entry = (Map.Entry) iter.next();
                        if (Intrinsics.areEqual(value, entry.getValue())) {
                            map.remove(entry.getKey());
                            return true;
                        }
                    }
                    return false;
                }
        }
    }

    @Override
    public final boolean removeAll(Collection collection) {
        switch (kind) {
            case 0:
            case 1:
            default:
                return super.removeAll(collection);
            case 2:
                Map map = (AbstractMap) source;
                try {
                    return super.removeAll(collection);
                } catch (UnsupportedOperationException e) {
                    // Keys are gathered first and removed afterwards, so the entry set is not
                    // changed during iteration. Every entry with a matching value is removed.
                    HashSet set = new HashSet();
                    Iterator it = map.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry entry = (Map.Entry) it.next();
                        if (collection.contains(entry.getValue())) {
                            set.add(entry.getKey());
                        }
                    }
                    return map.keySet().removeAll(set);
                }
        }
    }

    @Override
    public final boolean retainAll(Collection collection) {
        switch (kind) {
            case 0:
            case 1:
            default:
                return super.retainAll(collection);
            case 2:
                Map map = (AbstractMap) source;
                try {
                    return super.retainAll(collection);
                } catch (UnsupportedOperationException e) {
                    // Keys whose values are in the collection are kept, and all other keys are
                    // removed through the key set.
                    HashSet set = new HashSet();
                    Iterator it = map.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry entry = (Map.Entry) it.next();
                        if (collection.contains(entry.getValue())) {
                            set.add(entry.getKey());
                        }
                    }
                    return map.keySet().retainAll(set);
                }
        }
    }

    @Override
    public final int size() {
        switch (kind) {
            case 0:
                // AbstractMapBasedMultimap keeps the count across all its collections in totalSize.
                return ((AbstractMapBasedMultimap) source).totalSize;
            case 1:
                return ((OrderedMap) source).size();
            default:
                return ((AbstractMap) source).size();
        }
    }
}
