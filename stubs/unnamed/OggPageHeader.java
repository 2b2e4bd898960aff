/*
 * Stand-in for media3's ogg.OggPageHeader (package-private): reads the header of one Ogg page
 * (capture pattern "OggS", type, granule position, sequence number and segment table) by peeking.
 */
package unnamed;

import androidx.media3.common.ParserException;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.extractor.ExtractorInput;
import androidx.media3.extractor.ExtractorUtil;
import java.io.IOException;

public final class OggPageHeader {
  private static final int EMPTY_PAGE_HEADER_SIZE = 27;
  private static final int CAPTURE_PATTERN = 0x4f676753;

  public int type;
  public long granule;
  public int sequence;
  public int headerSize;
  public int bodySize;
  public int segmentCount;
  public final int[] laces = new int[255];
  private final ParsableByteArray scratch = new ParsableByteArray(255);

  /** Moves the input to the next capture pattern, returning false at the end of the input. */
  public boolean skipToNextPage(ExtractorInput input) throws IOException {
    return skipToNextPage(input, -1);
  }

  /** The same, looking no further than limit (-1 for no limit). */
  public boolean skipToNextPage(ExtractorInput input, long limit) throws IOException {
    scratch.reset(4);
    // Media3's OggPageHeader first asserts that the input's position equals its peek position;
    // this stub skips that check.
    while ((limit == -1 || input.getPosition() + 4 < limit)
        && ExtractorUtil.peekFullyQuietly(input, scratch.getData(), 0, 4, true)) {
      scratch.setPosition(0);
      if (scratch.readUnsignedInt() == CAPTURE_PATTERN) {
        input.resetPeekPosition();
        return true;
      }
      input.skipFully(1);
    }
    while ((limit == -1 || input.getPosition() < limit) && input.skip(1) != -1) {}
    return false;
  }

  public boolean readHeader(ExtractorInput input, boolean quiet) throws IOException {
    type = 0;
    granule = 0;
    sequence = 0;
    segmentCount = 0;
    headerSize = 0;
    bodySize = 0;
    scratch.reset(EMPTY_PAGE_HEADER_SIZE);
    if (!ExtractorUtil.peekFullyQuietly(input, scratch.getData(), 0, EMPTY_PAGE_HEADER_SIZE, quiet)
        || scratch.readUnsignedInt() != CAPTURE_PATTERN) {
      return false;
    }
    if (scratch.readUnsignedByte() != 0) {
      if (quiet) {
        return false;
      }
      throw ParserException.createForUnsupportedContainerFeature("unsupported bit stream revision");
    }
    type = scratch.readUnsignedByte();
    granule = scratch.readLittleEndianLong();
    // Media3 stores this stream serial number in a field; the stub discards it.
    scratch.readLittleEndianUnsignedInt();
    sequence = (int) scratch.readLittleEndianUnsignedInt();
    // Media3 also keeps this page checksum and the revision in fields; the stub keeps neither.
    scratch.readLittleEndianUnsignedInt();
    segmentCount = scratch.readUnsignedByte();
    headerSize = EMPTY_PAGE_HEADER_SIZE + segmentCount;
    scratch.reset(segmentCount);
    if (!ExtractorUtil.peekFullyQuietly(input, scratch.getData(), 0, segmentCount, quiet)) {
      return false;
    }
    for (int i = 0; i < segmentCount; i++) {
      laces[i] = scratch.readUnsignedByte();
      bodySize += laces[i];
    }
    return true;
  }
}
