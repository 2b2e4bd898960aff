/*
 * Sorted view of a set showing only elements that pass a predicate. Range views wrap the matching
 * range of the underlying sorted set with the same predicate, so they are filtered views of its
 * ranges too.
 */
package unnamed;

import java.util.Comparator;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.SortedSet;

import com.google.common.base.Predicate;

public final class FilteredSortedSet extends FilteredSet
    implements SortedSet {

  public FilteredSortedSet(
      Set unfiltered, Predicate predicate) {
    super(unfiltered, predicate);
  }

  @Override
  public final Comparator comparator() {
    // Order comes from the underlying set, since filtering never reorders.
    return ((SortedSet) unfiltered).comparator();
  }

  @Override
  public final SortedSet subSet(final Object fromElement, final Object toElement) {
    return new FilteredSortedSet(
        ((SortedSet) unfiltered).subSet(fromElement, toElement), predicate);
  }

  @Override
  public final SortedSet headSet(final Object toElement) {
    return new FilteredSortedSet(
        ((SortedSet) unfiltered).headSet(toElement), predicate);
  }

  @Override
  public final SortedSet tailSet(final Object fromElement) {
    return new FilteredSortedSet(
        ((SortedSet) unfiltered).tailSet(fromElement), predicate);
  }

  @Override
  public final Object first() {
    // Scans in ascending order and returns the first match; with no match it throws
    // NoSuchElementException.
    Iterator iterator = unfiltered.iterator();
    Predicate predicate = this.predicate;
    while (iterator.hasNext()) {
      Object element = iterator.next();
      if (predicate.apply(element)) {
        return element;
      }
    }
    throw new NoSuchElementException();
  }

  @Override
  public final Object last() {
    SortedSet sortedUnfiltered = (SortedSet) unfiltered;
    // Steps back by taking the head set below each rejected element. If nothing matches, the head
    // set ends up empty and SortedSet.last throws NoSuchElementException.
    while (true) {
      Object element = sortedUnfiltered.last();
      if (predicate.apply(element)) {
        return element;
      }
      sortedUnfiltered = sortedUnfiltered.headSet(element);
    }
  }
}
