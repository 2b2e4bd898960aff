/*
 * Declares how a component tests subtitle format support and creates a LegacySubtitleParser for a
 * Format. DEFAULT_PROVIDER is one DefaultFormatSupport instance, implicitly public static
 * final, shared by every user of the interface.
 */
package unnamed;

import androidx.media3.common.Format;

/** A provider of information about formats support. */
public interface FormatSupportProvider {

  DefaultFormatSupport DEFAULT_PROVIDER = new DefaultFormatSupport();

  /** Returns a parser for the given format. */
  LegacySubtitleParser create(Format format);

  /** Returns how cues parsed from the given format replace earlier ones. */
  int getCueReplacementBehavior(Format format);

  /** Returns whether the specified {@code format} is supported. */
  boolean supportsFormat(Format format);
}
