/*
 * Value type for frame dimensions whose equality, hash and text form all come from width and
 * height alone.
 */
package unnamed;

import androidx.media3.common.util.Assertions;

/**
 * The size of a frame as width and height. Instances are immutable.
 */
public final class Size {

  /**
   * A placeholder size with no meaning.
   */
  public static final Size NO_SIZE = new Size(/* width= */ -1, /* height= */ -1);

  /**
   * The width in pixels of the size.
   */
  public final int width;

  /**
   * The height in pixels of the size.
   */
  public final int height;

  /**
   * Width and height must each be zero or more, or -1.
   *
   * @param width The width in pixels.
   * @param height The height in pixels.
   */
  public Size(int width, int height) {
    // A negative value other than -1 fails checkArgument, so -1 is the only negative value
    // allowed, as NO_SIZE uses for both sides.
    Assertions.checkArgument(
        (width == -1 || width >= 0) && (height == -1 || height >= 0));
    this.width = width;
    this.height = height;
  }

  @Override
  public final boolean equals(Object o) {
    if (o == null) {
      return false;
    }
    if (this == o) {
      return true;
    }
    if (o instanceof Size) {
      Size otherSize = (Size) o;
      return this.width == otherSize.width && this.height == otherSize.height;
    }
    return false;
  }

  @Override
  public final int hashCode() {
    // Swaps the two 16-bit halves of width and XORs in height: for 1920 by 1080 that is 0x07800000
    // ^ 0x438 = 0x07800438.
    return height ^ ((width << (Integer.SIZE / 2)) | (width >>> (Integer.SIZE / 2)));
  }

  @Override
  public final String toString() {
    // For example 1920x1080; NO_SIZE prints as -1x-1.
    return width + "x" + height;
  }
}
