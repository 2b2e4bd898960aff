// Stand-in for Guava's SingletonImmutableSet: a set of one element.
package unnamed;

public class SingletonImmutableSet extends ImmutableArraySet {
    public SingletonImmutableSet(Object element) {
        super(new Object[]{element});
    }
}
