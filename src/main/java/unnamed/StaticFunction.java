/*
 * Small one-argument functions packed into one class, chosen by kind. Kind 9 maps a year match
 * (kotlin.text.MatchResult) to its Integer value, for ReleaseParser.parseRelease.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.text.MatchResult;

public final class StaticFunction implements Function1, kotlin.jvm.functions.Function0 {
    public final byte kind;

    public StaticFunction(byte kind) {
        this.kind = kind;
    }

    // Shared throws of unreachable branches (OggSniffingExtractor, SniffingExtractor).
    public static void fail() {
        throw new IllegalStateException();
    }

    public static void reportIllegalState() {
        throw new IllegalStateException();
    }

    /** Kind 5: a failed season lookup of the player's title; the title plays without it. */
    @Override
    public final Object invoke() {
        return kotlin.Unit.INSTANCE;
    }

    @Override
    public final Object invoke(Object value) {
        switch (kind) {
            case 9:
                return Integer.parseInt(((MatchResult) value).getValue());
            case 0:
                // CueTimeline's secondary ordering key: the cue group's duration.
                return ((androidx.media3.extractor.text.CuesWithTiming) value).durationUs;
            default:
                throw new IllegalStateException("kind " + kind);
        }
    }
}
