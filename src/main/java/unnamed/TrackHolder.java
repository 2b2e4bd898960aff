/*
 * Pairs a ByteReader track with the integer type passed to EndOfStreamBuffer.
 */
package unnamed;

public final class TrackHolder extends EndOfStreamBuffer {
    public final ByteReader track;

    public TrackHolder(int type, ByteReader track) {
        super(type);
        this.track = track;
    }
}
