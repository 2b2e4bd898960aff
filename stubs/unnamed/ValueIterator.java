// Stand-in for Guava's Maps.valueIterator (package-private): the value of each entry.
package unnamed;

import java.util.Iterator;
import java.util.Map;

public class ValueIterator implements Iterator {
    public final Iterator entries;

    public ValueIterator(Iterator entries) {
        this.entries = entries;
    }

    @Override
    public boolean hasNext() {
        return entries.hasNext();
    }

    @Override
    public Object next() {
        return ((Map.Entry) entries.next()).getValue();
    }

    @Override
    public void remove() {
        entries.remove();
    }
}
