/*
 * Drops trimStartFrames worth of leading PCM bytes and holds back the newest bytes, up to
 * paddingBuffer's length, while input arrives. h flags a pending trim, and i then sizes the skip
 * count and hold-back buffer from the frame counts multiplied by b.d. Each f call first consumes
 * the skip, then outputs the oldest held bytes and input, keeping the newest in paddingBuffer.
 * Held bytes are output by a() after input ends, or are dropped and counted in trimmedFrames by
 * j() while pendingTrim is set.
 */
package unnamed;

import java.nio.ByteBuffer;

public final class TrimAudioProcessor extends y5 {
    public boolean pendingTrim;
    public byte[] paddingBuffer;
    public int paddingBufferSize;
    public long trimmedFrames;
    public int trimStartFrames;
    public int trimEndFrames;
    public int remainingSkip;

    @Override
    public final ByteBuffer a() {
        // Flushes the held-back end bytes once the input has ended.
        if (super.isEnded() && this.paddingBufferSize > 0) {
            this.l(this.paddingBufferSize).put(this.paddingBuffer, 0, this.paddingBufferSize).flip();
            this.paddingBufferSize = 0;
        }
        return super.a();
    }

    @Override
    public final void f(ByteBuffer inputBuffer) {
        int position = inputBuffer.position();
        int limit = inputBuffer.limit();
        int remaining = limit - position;
        if (remaining == 0) {
            return;
        }
        // For example, with 100 bytes still to skip and 60 arriving, all 60 are skipped, 40
        // remain, and nothing is output.
        int bytesToSkip = Math.min(remaining, this.remainingSkip);
        this.trimmedFrames += (long) (bytesToSkip / this.b.d);
        this.remainingSkip -= bytesToSkip;
        inputBuffer.position(position + bytesToSkip);
        if (this.remainingSkip > 0) {
            return;
        }
        int bytesExceedingPadding = remaining - bytesToSkip;
        // For example, with an 8-byte buffer already full and 12 new bytes, the required size is 8
        // + 12 - 8 = 12. That outputs all 8 held bytes plus the first 4 input bytes, and the last
        // 8 input bytes refill the buffer. When everything fits in the buffer, the clamps output
        // nothing.
        int requiredOutputBufferSize = this.paddingBufferSize + bytesExceedingPadding - this.paddingBuffer.length;
        ByteBuffer buffer = this.l(requiredOutputBufferSize);
        int paddingBytesToOutput = MathUtil.clamp(requiredOutputBufferSize, 0, this.paddingBufferSize);
        buffer.put(this.paddingBuffer, 0, paddingBytesToOutput);
        int inputBytesToOutput = MathUtil.clamp(requiredOutputBufferSize - paddingBytesToOutput, 0, bytesExceedingPadding);
        // A temporary limit makes put copy only inputBytesToOutput bytes; the original limit is
        // restored afterwards so the rest can be read into paddingBuffer.
        inputBuffer.limit(inputBuffer.position() + inputBytesToOutput);
        buffer.put(inputBuffer);
        inputBuffer.limit(limit);
        int remainingBytesToOutput = bytesExceedingPadding - inputBytesToOutput;
        this.paddingBufferSize -= paddingBytesToOutput;
        // Moves the bytes still held to the front before new bytes are appended after them.
        System.arraycopy(this.paddingBuffer, paddingBytesToOutput, this.paddingBuffer, 0, this.paddingBufferSize);
        inputBuffer.get(this.paddingBuffer, this.paddingBufferSize, remainingBytesToOutput);
        this.paddingBufferSize += remainingBytesToOutput;
        buffer.flip();
    }

    @Override
    public final long g(long timeUs) {
        // Subtracts the duration of both trims together, never going below zero.
        long totalTrimFrames = this.trimEndFrames + this.trimStartFrames;
        long startTrimTimeUs = MathUtil.framesToDurationUs(this.b.a, totalTrimFrames);
        return Math.max(0L, timeUs - startTrimTimeUs);
    }

    @Override
    public final d4 h(d4 audioFormat) throws AudioProcessingException {
        // Only linear PCM is accepted; any other encoding throws AudioProcessingException.
        if (!MathUtil.isLinearPcm(audioFormat.c)) {
            throw new AudioProcessingException(audioFormat);
        }
        this.pendingTrim = true;
        // Returns d4.e instead of the input format when both trim counts are zero.
        return (this.trimStartFrames == 0 && this.trimEndFrames == 0) ? d4.e : audioFormat;
    }

    @Override
    public final void i() {
        if (this.pendingTrim) {
            this.pendingTrim = false;
            // The buffers are reallocated only when h has set pendingTrim, while the held byte
            // count is reset on every call.
            this.paddingBuffer = new byte[this.trimEndFrames * this.b.d];
            this.remainingSkip = this.trimStartFrames * this.b.d;
        }
        this.paddingBufferSize = 0;
    }

    @Override
    public final boolean isEnded() {
        // The processor is not ended while held bytes remain to be output by a().
        return super.isEnded() && this.paddingBufferSize == 0;
    }

    @Override
    public final void j() {
        if (this.pendingTrim) {
            if (this.paddingBufferSize > 0) {
                this.trimmedFrames += (long) (this.paddingBufferSize / this.b.d);
            }
            this.paddingBufferSize = 0;
        }
    }

    @Override
    public final void k() {
        this.paddingBuffer = MathUtil.EMPTY_BYTES;
    }
}
