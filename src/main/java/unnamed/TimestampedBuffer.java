/*
 * Adds a timestamp field to InputBuffer and forwards the replacement mode.
 */
package unnamed;

public class TimestampedBuffer extends InputBuffer {
    public long timestampUs;

    public TimestampedBuffer(int bufferReplacementMode) {
        super(bufferReplacementMode);
    }
}
