/*
 * Stand-in for media3's MediaCodecInfo as ActionDispatcher.score uses it: its mime type and the
 * context-aware format checks, which the public MediaCodecInfo does not offer.
 */
package unnamed;

import android.content.Context;

import androidx.media3.common.Format;

public abstract class CodecCandidate {
    public String type;

    public abstract boolean supports(Context context, Format format, boolean isFallback);

    public abstract boolean accepts(Format format);
}
