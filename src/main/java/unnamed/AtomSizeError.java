/*
 * Immutable SniffFailure recording an atom's type, its size and the minimum header size it fell
 * below. toString prints the type through Mp4Box.getBoxTypeString.
 */
package unnamed;

import androidx.media3.container.Mp4Box;
import androidx.media3.extractor.SniffFailure;

/** Records an atom whose size is smaller than its minimum header size. */
public final class AtomSizeError implements SniffFailure {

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
    // with the type text from Mp4Box.getBoxTypeString.
    return "AtomSizeTooSmall{"
        + "type="
        + Mp4Box.getBoxTypeString(type)
        + ", "
        + "size="
        + size
        + ", "
        + "minHeaderSize="
        + minHeaderSize
        + "}";
  }
}
