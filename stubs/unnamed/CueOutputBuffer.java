/*
 * Stand-in for media3's SubtitleOutputBuffer holding the project's TimeIndex (the real one holds
 * media3's Subtitle): the parsed subtitle and the offset added to its times.
 */
package unnamed;

import androidx.media3.decoder.DecoderOutputBuffer;

public abstract class CueOutputBuffer extends DecoderOutputBuffer {
  public TimeIndex subtitle;
  public long offsetUs;

  @Override
  public void clear() {
    super.clear();
    subtitle = null;
  }
}
