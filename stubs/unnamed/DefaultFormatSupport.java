/*
 * Stand-in for media3's SubtitleParser.Factory.UNSUPPORTED, an anonymous class
 * (FormatSupportProvider is SubtitleParser.Factory's shape): it supports no format, gives the merge
 * cue replacement behaviour and refuses to create a parser.
 */
package unnamed;

import androidx.media3.common.Format;

public final class DefaultFormatSupport implements FormatSupportProvider {
    @Override
    public LegacySubtitleParser create(Format format) {
        throw new IllegalStateException("This SubtitleParser.Factory doesn't support any formats.");
    }

    @Override
    public int getCueReplacementBehavior(Format format) {
        return Format.CUE_REPLACEMENT_BEHAVIOR_MERGE;
    }

    @Override
    public boolean supportsFormat(Format format) {
        return false;
    }
}
