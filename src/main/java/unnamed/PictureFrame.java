/*
 * Holds one embedded picture: a FLAC picture block, parsed from a ParsableByteArray, or an ID3
 * "APIC" frame. The block layout read is: picture type; mime-type length and ASCII text, normalized;
 * description length and UTF-8 text; width, height, color depth and color count; then a data
 * length and that many bytes. An APIC frame holds the MIME type, an optional description, the
 * picture type and the picture bytes, with no size or colour fields. Equality and hashing cover
 * every field, with the image bytes compared by content, and toString leaves the bytes out.
 */
package unnamed;

import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Metadata;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.extractor.metadata.id3.Id3Frame;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Objects;

/** A picture block or an APIC frame holding a picture. */
public final class PictureFrame extends Id3Frame implements Metadata.Entry {
  public final int pictureType;
  public final String mimeType;
  /** A description of the picture. */
  public final String description;
  public final int width;
  public final int height;
  public final int colorDepth;
  public final int colorCount;
  /** The picture data. */
  public final byte[] data;

  public PictureFrame(
      int pictureType,
      String mimeType,
      String description,
      int width,
      int height,
      int colorDepth,
      int colorCount,
      byte[] data) {
    super("PICTURE");
    this.pictureType = pictureType;
    this.mimeType = mimeType;
    this.description = description;
    this.width = width;
    this.height = height;
    this.colorDepth = colorDepth;
    this.colorCount = colorCount;
    this.data = data;
  }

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
    width = height = colorDepth = colorCount = 0;
    // The array is stored as given, so later changes by the caller alter equals and hashCode.
    this.data = pictureData;
  }

  /**
   * The order of the reads here is the field order of the block; reading any field out of turn
   * shifts every later value.
   */
  public static PictureFrame read(ParsableByteArray reader) {
    int pictureType = reader.readInt();
    int mimeTypeLength = reader.readInt();
    String mimeType =
        MimeTypes.normalizeMimeType(reader.readString(mimeTypeLength, StandardCharsets.US_ASCII));
    int descriptionLength = reader.readInt();
    String description = reader.readString(descriptionLength, StandardCharsets.UTF_8);
    int width = reader.readInt();
    int height = reader.readInt();
    int colorDepth = reader.readInt();
    int colorCount = reader.readInt();
    int pictureDataLength = reader.readInt();
    byte[] pictureData = readData(reader, pictureDataLength);
    return new PictureFrame(pictureType, mimeType, description, width, height, colorDepth, colorCount, pictureData);
  }

  private static byte[] readData(ParsableByteArray reader, int length) {
    // A negative length is rejected before any buffer is allocated.
    if (length < 0) {
      throw new IllegalArgumentException("Invalid picture data length: " + length);
    }
    // Read in chunks so the buffer only grows as far as the data actually present.
    byte[] chunk = new byte[Math.min(length, 8192)];
    ByteArrayOutputStream out = new ByteArrayOutputStream(chunk.length);
    int remaining = length;
    // Example: a length of 20000 is read as 8192, 8192 and 3616 bytes, reusing the same chunk
    // array each time.
    while (remaining > 0) {
      int count = Math.min(remaining, chunk.length);
      reader.readBytes(chunk, 0, count);
      out.write(chunk, 0, count);
      remaining -= count;
    }
    return out.toByteArray();
  }

  @Override
  public final void populateMediaMetadata(MediaMetadata.Builder builder) {
    builder.maybeSetArtworkData(data, pictureType);
  }

  public final void setArtwork(MediaMetadata.Builder builder) {
    // The MIME type and description are not passed to maybeSetArtworkData.
    builder.maybeSetArtworkData(data, pictureType);
  }

  @Override
  public final boolean equals(Object o) {
    if (this != o) {
      if (o != null) {
        // The classes must match exactly, and Arrays.equals compares the image bytes element by
        // element rather than by reference.
        if (PictureFrame.class.equals(o.getClass())) {
          PictureFrame other = (PictureFrame) o;
          // A null description is handled by Objects.equals, but a null mimeType throws
          // NullPointerException here.
          if (pictureType == other.pictureType &&
              mimeType.equals(other.mimeType) &&
              Objects.equals(description, other.description) &&
              width == other.width &&
              height == other.height &&
              colorDepth == other.colorDepth &&
              colorCount == other.colorCount &&
              Arrays.equals(data, other.data)) {
            return true;
          }
        }
      }
      return false;
    }
    return true;
  }

  @Override
  public final int hashCode() {
    int result = (527 + pictureType) * 31;
    result = JsonBuilder.hashString(mimeType, result, 31);
    // A null description adds 0.
    result = (description != null ? JsonBuilder.hashString(description, result, 31) : result * 31) + width;
    result = result * 31 + height;
    result = result * 31 + colorDepth;
    result = result * 31 + colorCount;
    result = result * 31;
    // Arrays.hashCode is content-based, which keeps the hash consistent with the content
    // comparison in equals.
    return Arrays.hashCode(data) + result;
  }

  @Override
  public final String toString() {
    // Starts with the field id inherited from Id3Frame ("APIC" or "PICTURE"); the picture bytes are
    // left out.
    return id + ": mimeType=" + mimeType + ", description=" + description;
  }
}
