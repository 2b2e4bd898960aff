/*
 * Stand-in for media3's BoxParser.SampleSizeBox (package-private): a table of sample sizes.
 */
package unnamed;

public interface SampleSizeReader {
  int getSampleCount();

  int getFixedSampleSize();

  int readSampleSize();
}
