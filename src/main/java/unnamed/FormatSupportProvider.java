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

  /** Returns a decoder for the given format. */
  LegacySubtitleParser createDecoder(Format format);

  /** Returns the level of support for a given format. */
  int getFormatSupport(Format format);

  /** Returns whether the specified {@code format} is supported. */
  boolean supportsFormat(Format format);
}
