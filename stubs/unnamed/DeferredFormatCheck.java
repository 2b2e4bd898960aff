/*
 * Stand-in for the check, in a newer media3 than the one served here, of whether a fragmented MP4
 * track's format is held back until later (FragmentSampleReader). The served media3 1.8.0
 * (FragmentedMp4Extractor.TrackBundle) always sends the format at once, so no MIME type needs it.
 */
package unnamed;

public final class DeferredFormatCheck {
  private DeferredFormatCheck() {}

  public static boolean needsDeferredFormat(String mimeType) {
    return false;
  }
}
