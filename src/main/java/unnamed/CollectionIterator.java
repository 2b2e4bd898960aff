/*
 * Fail-fast iterator over an OrderedMap's slots that yields keys in mode 0, entry views in mode 1
 * and values in any other mode. It records the map's modCount and throws
 * ConcurrentModificationException from next or remove if the map has changed by any other route.
 * nextIndex is -1 once iteration is finished, and lastIndex is -1 whenever remove is not allowed.
 */
package unnamed;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

import com.google.common.base.Preconditions;

public final class CollectionIterator implements Iterator {
    public final OrderedMap collection;
    public final byte mode;
    public final OrderedMap map;
    public int lastIndex;
    public int expectedModCount;
    public int nextIndex;

    public CollectionIterator(OrderedMap collection, byte mode) {
        this.mode = mode;
        this.collection = collection;
        this.map = collection;
        this.expectedModCount = collection.modCount;
        // An empty map starts finished, so hasNext is false at once.
        this.nextIndex = collection.isEmpty() ? -1 : 0;
        this.lastIndex = -1;
    }

    @Override
    public final boolean hasNext() {
        if (this.nextIndex >= 0) {
            return true;
        }
        return false;
    }

    @Override
    public final void remove() {
        OrderedMap map = this.map;
        if (map.modCount != this.expectedModCount) {
            throw new ConcurrentModificationException();
        }
        Preconditions.checkState(this.lastIndex >= 0, "no calls to next() since the last call to remove()");
        // expectedModCount is raised by 32 before removing. Later calls pass the check only if
        // map.remove raises modCount by that same 32.
        this.expectedModCount += 32;
        int index = this.lastIndex;
        map.remove(map.keyAt(index));
        // Stepping back by one makes the slot just removed from the next one read. If the removed
        // slot was returned when nextIndex was 3, nextIndex becomes 2. If the last element was
        // removed, -1 becomes -2 and iteration stays finished.
        this.nextIndex--;
        // Clearing lastIndex rejects a second remove until next is called again.
        this.lastIndex = -1;
    }

    @Override
    public final Object next() {
        Object value;
        OrderedMap map = this.map;
        if (map.modCount != this.expectedModCount) {
            throw new ConcurrentModificationException();
        } else if (hasNext()) {
            int pos = this.nextIndex;
            this.lastIndex = pos;
            byte mode = this.mode;
            OrderedMap collection = this.collection;
            switch (mode) {
                case 0:
                    value = collection.keyAt(pos);
                    break;
                case 1:
                    // Mode 1 returns a view bound to the collection and the slot position rather
                    // than a snapshot.
                    value = new MapEntryView(collection, pos);
                    break;
                default:
                    value = collection.valueAt(pos);
                    break;
            }
            int i = this.nextIndex + 1;
            this.nextIndex = i;
            // Moving past map.count marks the end with -1. With a count of 3, returning slot 2
            // sets nextIndex to -1.
            if (i >= map.count) {
                i = -1;
            }
            this.nextIndex = i;
            return value;
        } else {
            throw new NoSuchElementException();
        }
    }
}
