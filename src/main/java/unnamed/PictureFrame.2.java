/*
 * Immutable value for an "APIC" frame: MIME type, optional description, picture type and picture
 * bytes. b writes only the bytes and the type through a ByteWriter. equals and hashCode compare
 * all four fields and look at the array's contents, not its identity.
 */
package unnamed;

import java.util.Arrays;
import java.util.Objects;

/** An APIC frame holding a picture. */
public final class PictureFrame extends bo {

  @Override
  public final void b(ByteWriter byteWriter) {
    // The MIME type and description are not passed to writeFrame.
    byteWriter.writeFrame(pictureData, pictureType);
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    // The exact class is compared, so only another PictureFrame can be equal.
    if (other == null || PictureFrame.class != other.getClass()) {
      return false;
    }
    PictureFrame other2 = (PictureFrame) other;
    // A null description is handled by Objects.equals, but a null mimeType throws
    // NullPointerException here.
    return pictureType == other2.pictureType
        && mimeType.equals(other2.mimeType)
        && Objects.equals(description, other2.description)
        && Arrays.equals(pictureData, other2.pictureData);
  }

  @Override
  public int hashCode() {
    // Uses the same fields as equals, with multiplier 31; a null description adds 0.
    int result = 17;
    result = 31 * result + pictureType;
    result = 31 * result + mimeType.hashCode();
    result = 31 * result + (description != null ? description.hashCode() : 0);
    result = 31 * result + Arrays.hashCode(pictureData);
    return result;
  }

  @Override
  public String toString() {
    // Starts with the field a inherited from bo; the picture bytes are left out.
    return a + ": mimeType=" + mimeType + ", description=" + description;
  }

  public final short pictureType;
  public final String mimeType;
  /** A description of the picture. */
  public final String description;
  /** The picture data. */
  public final byte[] pictureData;

  /**
   * Creates a new PictureFrame.
   *
   * @param mimeType The mime type.
   * @param description The description.
   * @param pictureType The picture type.
   * @param pictureData The picture data.
   */
  public PictureFrame(String mimeType, String description, int pictureType, byte[] pictureData) {
    super("APIC");

    this.mimeType = mimeType;
    this.description = description;
    // The int is narrowed to short, keeping the low 16 bits; for example 65539 becomes 3.
    this.pictureType = (short) pictureType;
    // The array is stored as given, so later changes by the caller alter equals and hashCode.
    this.pictureData = pictureData;
  }
}
