/*
 * Immutable ParseError recording an atom's type, its size and the minimum header size it fell
 * below. toString prints the type through MathUtil.typeToString.
 */
package unnamed;

/** Records an atom whose size is smaller than its minimum header size. */
public final class AtomSizeError implements ParseError {

  /** The type of the atom. */
  public final int type;

  /** The size of the atom. */
  public final long size;

  /** The minimum header size of the atom. */
  public final byte minHeaderSize;

  /**
   * @param type The type of the atom.
   * @param size The size of the atom.
   * @param minHeaderSize The minimum header size of the atom.
   */
  public AtomSizeError(int type, long size, int minHeaderSize) {
    this.type = type;
    this.size = size;
    // Narrowing to byte wraps values above 127; for example 200 is stored as -56.
    this.minHeaderSize = (byte) minHeaderSize;
  }

  @Override
  public String toString() {
    // For example, size 4 and minimum 8 print "AtomSizeTooSmall{type=…, size=4, minHeaderSize=8}",
    // with the type text from MathUtil.typeToString.
    return "AtomSizeTooSmall{"
        + "type="
        + MathUtil.typeToString(type)
        + ", "
        + "size="
        + size
        + ", "
        + "minHeaderSize="
        + minHeaderSize
        + "}";
  }
}
