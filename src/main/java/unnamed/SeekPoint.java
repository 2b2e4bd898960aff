/*
 * Immutable pair of a microsecond time and a byte position, compared by value, with START at zero
 * for both.
 */
package unnamed;

public final class SeekPoint {
  public static final SeekPoint START =
      new SeekPoint(/* timeUs= */ 0, /* position= */ 0);
  public final long timeUs;
  public final long position;

  public SeekPoint(final long timeUs, final long position) {
    this.timeUs = timeUs;
    this.position = position;
  }

  @Override
  public final boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }
    SeekPoint other = (SeekPoint) obj;
    return timeUs == other.timeUs && position == other.position;
  }

  @Override
  public final int hashCode() {
    // Each long is cut to its low 32 bits before mixing, so points that differ only in their high
    // bits share a hash.
    return ((int) timeUs) * 31 + (int) position;
  }

  @Override
  public final String toString() {
    return "[timeUs=" + timeUs + ", position=" + position + "]";
  }
}
