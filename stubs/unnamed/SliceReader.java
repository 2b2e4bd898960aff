/*
 * Stand-in for media3's H265Reader.SampleReader (private): H265Reader keeps the access-unit state in
 * its fields, and finishSlice writes the metadata of the sample that has just ended.
 */
package unnamed;

import androidx.media3.common.C;
import androidx.media3.extractor.TrackOutput;

public final class SliceReader {
  public final TrackOutput output;
  public boolean awaitingSliceHeader;
  public boolean firstSliceSegment;
  public boolean prefixStarted;
  public boolean sliceSeen;
  public boolean prefixSeen;
  public boolean irap;
  public boolean lastIrap;
  public int bytesSeen;
  public long startPosition;
  public long lastStartPosition;
  public long pesTimeUs;
  public long lastPesTimeUs;

  public SliceReader(TrackOutput output) {
    this.output = output;
  }

  public void finishSlice(int offset) {
    int flags = lastIrap ? C.BUFFER_FLAG_KEY_FRAME : 0;
    int size = (int) (startPosition - lastStartPosition);
    output.sampleMetadata(lastPesTimeUs, flags, size, offset, null);
  }
}
