/*
 * Stand-in for media3's mp4.TrackFragment (package-private): the sample and encryption data of the
 * current fragment of one track.
 */
package unnamed;

import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.extractor.mp4.TrackEncryptionBox;

public final class FragmentState {
  public SampleDefaults header;
  public int runCount;
  public int[] runSampleCounts = new int[0];
  public long decodeTime;
  public boolean decodeTimeSet;
  public boolean[] syncFlags = new boolean[0];
  public boolean hasSubsampleEncryption;
  public boolean[] subsampleFlags = new boolean[0];
  public TrackEncryptionBox encryptionBox;
  public final ParsableByteArray encryptionData = new ParsableByteArray();
  public boolean encryptionPending;
}
