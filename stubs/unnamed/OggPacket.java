/*
 * Stand-in for media3's ogg.OggPacket (package-private): reads the Ogg pages of the input and
 * joins their segments into whole packets in buffer.
 */
package unnamed;

import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.extractor.ExtractorInput;
import androidx.media3.extractor.ExtractorUtil;
import java.io.IOException;

public final class OggPacket {
  public final OggPageHeader header = new OggPageHeader();
  public final ParsableByteArray buffer = new ParsableByteArray(new byte[255 * 255], 0);
  public int currentSegmentIndex = -1;
  public boolean populated;
  private int segmentsInPacket;

  /** Reads the next whole packet into buffer, returning false at the end of the input. */
  public boolean populate(ExtractorInput input) throws IOException {
    if (populated) {
      populated = false;
      buffer.reset(0);
    }
    while (!populated) {
      if (currentSegmentIndex < 0) {
        if (!header.skipToNextPage(input) || !header.readHeader(input, true)) {
          return false;
        }
        int segmentIndex = 0;
        int bytesToSkip = header.headerSize;
        // After a seek the page may start with the rest of a packet from the page before.
        if ((header.type & 0x01) == 0x01 && buffer.limit() == 0) {
          bytesToSkip += packetSize(segmentIndex);
          segmentIndex += segmentsInPacket;
        }
        if (!ExtractorUtil.skipFullyQuietly(input, bytesToSkip)) {
          return false;
        }
        currentSegmentIndex = segmentIndex;
      }
      int size = packetSize(currentSegmentIndex);
      int segmentIndex = currentSegmentIndex + segmentsInPacket;
      if (size > 0) {
        buffer.ensureCapacity(buffer.limit() + size);
        if (!ExtractorUtil.readFullyQuietly(input, buffer.getData(), buffer.limit(), size)) {
          return false;
        }
        buffer.setLimit(buffer.limit() + size);
        populated = header.laces[segmentIndex - 1] != 255;
      }
      currentSegmentIndex = segmentIndex == header.segmentCount ? -1 : segmentIndex;
    }
    return true;
  }

  private int packetSize(int startSegmentIndex) {
    segmentsInPacket = 0;
    int size = 0;
    while (startSegmentIndex + segmentsInPacket < header.segmentCount) {
      int segmentLength = header.laces[startSegmentIndex + segmentsInPacket++];
      size += segmentLength;
      if (segmentLength != 255) {
        break;
      }
    }
    return size;
  }
}
