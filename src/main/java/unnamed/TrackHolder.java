/*
 * Pairs a ParsableByteArray track with the integer type passed to EndOfStreamBuffer.
 */
package unnamed;

import androidx.media3.common.util.ParsableByteArray;

public final class TrackHolder extends EndOfStreamBuffer {
    public final ParsableByteArray track;

    public TrackHolder(int type, ParsableByteArray track) {
        super(type);
        this.track = track;
    }
}
