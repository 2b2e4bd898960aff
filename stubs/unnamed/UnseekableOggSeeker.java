/*
 * Stand-in for media3's StreamReader.UnseekableOggSeeker (private): used when the stream length is
 * unknown; it never asks for a position and offers no seeking.
 */
package unnamed;

import androidx.media3.common.C;
import androidx.media3.extractor.ExtractorInput;
import androidx.media3.extractor.SeekMap;

public final class UnseekableOggSeeker implements OggSeeker {
  @Override
  public long readNextPosition(ExtractorInput input) {
    return -1;
  }

  @Override
  public void setStartPosition(long targetGranule) {}

  @Override
  public SeekMap createSeekMap() {
    return new SeekMap.Unseekable(C.TIME_UNSET);
  }
}
