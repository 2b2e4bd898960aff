// Stand-in for Guava's RegularImmutableSet: EMPTY is its empty set.
package unnamed;

public class RegularImmutableSet {
    public static final ImmutableArraySet EMPTY = new ImmutableArraySet(new Object[0]);
}
