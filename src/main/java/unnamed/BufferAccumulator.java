/*
 * Merges consecutive input buffers into this one buffer's data, up to maxCount buffers and 3072000
 * bytes. count tracks how many were merged, the first merged buffer supplies timestamp and flag 1,
 * and lastMark holds the latest merged timestamp; reset() sets count back to zero.
 */
package unnamed;

import java.nio.ByteBuffer;

public final class BufferAccumulator extends InputBuffer {
    public byte maxCount;
    public int count;
    public long lastMark;

    @Override
    public final void reset() {
        super.reset();
        count = 0;
    }

    public final boolean append(InputBuffer inputBuffer) {
        sp.d(!inputBuffer.hasFlag(1073741824));
        sp.d(!inputBuffer.hasFlag(268435456));
        sp.d(!inputBuffer.hasFlag(4));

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
            timestamp = inputBuffer.timestamp;
            if (inputBuffer.hasFlag(1)) {
                flags = 1;
            }
        }

        ByteBuffer inputData = inputBuffer.data;
        if (inputData != null) {
            ensureCapacity(inputData.remaining());
            // ByteBuffer.put consumes the input's remaining bytes.
            data.put(inputData);
        }

        lastMark = inputBuffer.timestamp;
        return true;
    }

    public final boolean hasData() {
        return count > 0;
    }

    public BufferAccumulator(int priority) {
        super(priority);
    }
}
