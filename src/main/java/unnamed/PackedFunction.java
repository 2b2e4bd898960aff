/*
 * Small one-argument functions packed into one class, chosen by kind. Kind 29 gives a cue group's
 * start time, CueTimeline's primary ordering key.
 */
package unnamed;

import androidx.media3.extractor.text.CuesWithTiming;
import kotlin.jvm.functions.Function1;

public final class PackedFunction implements Function1 {
    public final byte kind;

    public PackedFunction(byte kind) {
        this.kind = kind;
    }

    /** Logs a warning of prefix and message (Demuxer's bad description). */
    public static void report(String message, String prefix) {
        android.util.Log.w("BradevexTV.Direct", prefix + message);
    }

    @Override
    public final Object invoke(Object value) {
        switch (kind) {
            case 29:
                return ((CuesWithTiming) value).startTimeUs;
            default:
                throw new IllegalStateException("kind " + kind);
        }
    }
}
