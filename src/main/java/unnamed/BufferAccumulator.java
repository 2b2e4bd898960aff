/*
 * Merges consecutive input buffers into this one buffer's data, up to maxCount buffers and 3072000
 * bytes. count tracks how many were merged, the first merged buffer supplies timestamp and
 * key-frame flag, and lastSampleTimeUs holds the latest merged timestamp; clear() sets count back
 * to zero.
 */
package unnamed;

import androidx.media3.common.C;
import androidx.media3.common.util.Assertions;
import androidx.media3.decoder.DecoderInputBuffer;

import java.nio.ByteBuffer;

public final class BufferAccumulator extends DecoderInputBuffer {
    public byte maxCount;
    public int count;
    public long lastSampleTimeUs;

    @Override
    public final void clear() {
        super.clear();
        count = 0;
    }

    public final boolean append(DecoderInputBuffer inputBuffer) {
        Assertions.checkArgument(!inputBuffer.isEncrypted());
        Assertions.checkArgument(!inputBuffer.hasSupplementalData());
        Assertions.checkArgument(!inputBuffer.isEndOfStream());

        if (hasData()) {
            // Limits apply only once something is stored, so a first buffer is always accepted,
            // even past the byte cap; a refusal returns false with nothing changed.
            if (count >= maxCount) return false;
            ByteBuffer inputData = inputBuffer.data;
            ByteBuffer currentData = this.data;
            if (inputData != null && currentData != null && currentData.position() + inputData.remaining() > 3072000) {
                return false;
            }
        }

        if (count++ == 0) {
            timeUs = inputBuffer.timeUs;
            if (inputBuffer.isKeyFrame()) {
                setFlags(C.BUFFER_FLAG_KEY_FRAME);
            }
        }

        ByteBuffer inputData = inputBuffer.data;
        if (inputData != null) {
            ensureSpaceForWrite(inputData.remaining());
            // ByteBuffer.put consumes the input's remaining bytes.
            data.put(inputData);
        }

        lastSampleTimeUs = inputBuffer.timeUs;
        return true;
    }

    public final boolean hasData() {
        return count > 0;
    }

    public BufferAccumulator(int bufferReplacementMode) {
        super(bufferReplacementMode);
    }
}
