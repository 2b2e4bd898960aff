/*
 * Collects non-null elements and turns them into an immutable set: no elements give the shared
 * RegularImmutableSet.EMPTY, one element is wrapped in a SingletonImmutableSet, and larger sizes
 * are handed to ImmutableArraySet.construct.
 */
package unnamed;

import java.util.Objects;

/** Builder for immutable sets. */
public final class ImmutableSetBuilder extends CollectionBuilder {

  public ImmutableSetBuilder(int initCapacity) {
    super(initCapacity);
  }

  @Override
  public final CollectionBuilder add(Object element) {
    addNonNull(element);
    return this;
  }

  /**
   * Throws NullPointerException before append, so the builder never holds a null element.
   */
  public final void addNonNull(Object element) {
    Objects.requireNonNull(element);
    append(element);
  }

  public final ImmutableArraySet build() {
    switch (size) {
      case 0:
        return RegularImmutableSet.EMPTY;
      case 1:
        return new SingletonImmutableSet(Objects.requireNonNull(contents[0]));
      default:
        Object[] contents = this.contents;
        // The backing array goes to ImmutableArraySet.construct as it is, so size is re-read from
        // the result and built is set afterwards.
        ImmutableArraySet result = ImmutableArraySet.construct(size, contents);
        this.size = result.size();
        built = true;
        return result;
    }
  }
}
