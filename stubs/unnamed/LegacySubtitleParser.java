/*
 * Stand-in for media3's SubtitleParser in its legacy role, returning the project's TimeIndex (the
 * real parseToLegacySubtitle returns media3's Subtitle).
 */
package unnamed;

public interface LegacySubtitleParser {
  void reset();

  TimeIndex parse(byte[] data, int offset, int length);
}
