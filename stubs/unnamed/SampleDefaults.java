/*
 * Stand-in for media3's mp4.DefaultSampleValues (package-private): the default values of a
 * fragment's samples, of which FragmentSampleReader reads the sample description index.
 */
package unnamed;

public final class SampleDefaults {
  public final int sampleDescriptionIndex;

  public SampleDefaults(int sampleDescriptionIndex) {
    this.sampleDescriptionIndex = sampleDescriptionIndex;
  }
}
