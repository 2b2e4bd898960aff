/*
 * Stand-in for media3's ogg.StreamReader (package-private): the per-codec part of reading an Ogg
 * stream. OggSniffingExtractor drives it through its fields: phase 0 reads the setup headers, 1
 * skips them, 2 reads packets and 3 is the end. targetGranule is -1 when no seek target is set, and
 * granuleCount is the granule of the next packet.
 */
package unnamed;

import androidx.media3.common.C;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.extractor.ExtractorOutput;
import androidx.media3.extractor.TrackOutput;
import java.io.IOException;

public abstract class StreamReader {
  /** What the setup headers give: the track Format and, when the codec has one, an OggSeeker. */
  public static final class SetupData {
    public Object format;
    public Object seeker;
  }

  public final OggPacket oggPacket = new OggPacket();
  public TrackOutput trackOutput;
  public ExtractorOutput extractorOutput;
  public OggSeeker seeker;
  public long payloadStartPosition;
  public long granuleCount;
  public long targetGranule;
  public byte phase;
  public long sampleRate;
  public SetupData setup;
  public long remainingBytes;
  public boolean seekMapSet;
  public boolean formatSet;

  public void resetState(boolean headerData) {
    if (headerData) {
      setup = new SetupData();
      payloadStartPosition = 0;
      phase = 0;
    } else {
      phase = 1;
    }
    targetGranule = -1;
    granuleCount = 0;
  }

  /** Called when a seek has ended on the given granule. */
  public void skipTo(long granule) {
    granuleCount = granule;
  }

  /** Returns the number of granules in the packet, or a negative value to drop it. */
  public abstract long readPacket(ParsableByteArray packet);

  /** Reads one setup header packet, returning true while more setup headers follow. */
  public abstract boolean readSetupHeaders(ParsableByteArray packet, long position, SetupData setup)
      throws IOException;

  public long convertGranuleToTime(long granule) {
    return (granule * C.MICROS_PER_SECOND) / sampleRate;
  }

  public long convertTimeToGranule(long timeUs) {
    return (sampleRate * timeUs) / C.MICROS_PER_SECOND;
  }
}
