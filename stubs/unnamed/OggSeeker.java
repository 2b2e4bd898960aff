/*
 * Stand-in for media3's ogg.OggSeeker (package-private): finds the byte positions that reading an
 * Ogg stream moves to, and builds its seek map.
 */
package unnamed;

import androidx.media3.extractor.ExtractorInput;
import androidx.media3.extractor.SeekMap;
import java.io.IOException;

public interface OggSeeker {
  long readNextPosition(ExtractorInput input) throws IOException;

  void setStartPosition(long targetGranule);

  SeekMap createSeekMap();
}
