// Stand-in for Guava's Sets.FilteredSet (package-private): the elements of unfiltered that pass predicate.
package unnamed;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Set;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterators;

/**
 * Here add is not overridden, so it throws UnsupportedOperationException; Guava's FilteredSet
 * instead adds an element that passes predicate to unfiltered, and throws IllegalArgumentException
 * for one that fails.
 */
public class FilteredSet extends AbstractSet {
    public final Set unfiltered;
    public final Predicate predicate;

    public FilteredSet(Set unfiltered, Predicate predicate) {
        this.unfiltered = unfiltered;
        this.predicate = predicate;
    }

    @Override
    public Iterator iterator() {
        return Iterators.filter(unfiltered.iterator(), predicate);
    }

    @Override
    public int size() {
        return Iterators.size(iterator());
    }
}
