/*
 * Collects non-null elements and turns them into an immutable list: no elements give the shared
 * i30.p, one element is wrapped in an r60, and larger sizes are handed to xo.i.
 */
package unnamed;

import java.util.Objects;

/** Builder for immutable lists. */
public final class ListBuilder extends CollectionBuilder {

  public ListBuilder(int initCapacity) {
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

  public final xo build() {
    switch (size) {
      case 0:
        return i30.p;
      case 1:
        return new r60(Objects.requireNonNull(contents[0]));
      default:
        // The backing array goes to xo.i as it is, so size is re-read from the result and built is
        // set afterwards.
        xo result = xo.i(size, this.contents);
        this.size = result.size();
        built = true;
        return result;
    }
  }
}
