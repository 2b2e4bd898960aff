// Stand-in for Guava's ImmutableCollection.ArrayBasedBuilder (package-private): a growing array of elements.
package unnamed;

import java.util.Arrays;

public abstract class CollectionBuilder {
    public Object[] contents;
    public int size;
    public boolean built;

    public CollectionBuilder(int initialCapacity) {
        this.contents = new Object[initialCapacity];
    }

    public abstract CollectionBuilder add(Object element);

    public final void append(Object element) {
        if (contents.length == size || built) {
            // Doubles the array, where Guava grows it to about 1.5 times plus one and copies a
            // built but unfilled array at its own length.
            contents = Arrays.copyOf(contents, Math.max(contents.length * 2, size + 1));
            built = false;
        }
        contents[size++] = element;
    }
}
