/*
 * Stand-in for media3's exoplayer.text.CuesResolver (package-private): keeps timed cue groups and
 * answers which cues show at a time and when that changes.
 */
package unnamed;

import androidx.media3.extractor.text.CuesWithTiming;
import com.google.common.collect.ImmutableList;

public interface CuesResolver {
  boolean addCue(CuesWithTiming cues, long currentPositionUs);

  ImmutableList getCues(long timeUs);

  void discardCuesBefore(long timeUs);

  long getLastEndBefore(long timeUs);

  long getNextChangeTime(long timeUs);

  void clear();
}
