/*
 * Stand-in for media3's ts.ElementaryStreamReader in the shape H265Reader implements: tracks are
 * created from the project's IdGenerator (media3's TrackIdGenerator), reset is media3's seek, flush
 * its packetFinished and onTimestamp its packetStarted.
 */
package unnamed;

import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.extractor.ExtractorOutput;

public interface ElementaryStreamReader {
  void reset();

  void init(ExtractorOutput output, IdGenerator idGenerator);

  void onTimestamp(int flags, long pesTimeUs);

  void consume(ParsableByteArray data);

  void flush();
}
