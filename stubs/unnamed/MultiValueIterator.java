// Stand-in for Guava's AbstractMapBasedMultimap.Itr (value output): every value of every collection in asMap().
package unnamed;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

public class MultiValueIterator implements Iterator {
    public final Iterator collections;
    public Iterator current = Collections.emptyIterator();

    public MultiValueIterator(AbstractMapBasedMultimap multimap) {
        this.collections = multimap.asMap().values().iterator();
    }

    @Override
    public boolean hasNext() {
        while (!current.hasNext() && collections.hasNext()) {
            current = ((Collection) collections.next()).iterator();
        }
        return current.hasNext();
    }

    @Override
    public Object next() {
        hasNext();
        return current.next();
    }

    @Override
    public void remove() {
        // Unlike Guava's Itr, which also drops an emptied collection's key and decrements
        // totalSize.
        current.remove();
    }
}
