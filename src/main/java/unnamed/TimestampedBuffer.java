/*
 * Adds a timestamp field to DecoderInputBuffer and forwards the replacement mode.
 */
package unnamed;

import androidx.media3.decoder.DecoderInputBuffer;

public class TimestampedBuffer extends DecoderInputBuffer {
    public long timestampUs;

    public TimestampedBuffer(int bufferReplacementMode) {
        super(bufferReplacementMode);
    }
}
