/*
 * Drops trimStartFrames worth of leading PCM bytes and holds back the newest bytes, up to
 * paddingBuffer's length, while input arrives. onConfigure flags a pending trim, and onFlush then
 * sizes the skip count and hold-back buffer from the frame counts multiplied by the bytes per
 * frame. Each queueInput call first consumes the skip, then outputs the oldest held bytes and
 * input, keeping the newest in paddingBuffer. Held bytes are output by getOutput() after input
 * ends, or are dropped and counted in trimmedFrames by onQueueEndOfStream() while pendingTrim is
 * set.
 */
package unnamed;

import java.nio.ByteBuffer;

import androidx.media3.common.audio.BaseAudioProcessor;
import androidx.media3.common.util.Util;

public final class TrimAudioProcessor extends BaseAudioProcessor {
    public boolean pendingTrim;
    public byte[] paddingBuffer;
    public int paddingBufferSize;
    public long trimmedFrames;
    public int trimStartFrames;
    public int trimEndFrames;
    public int remainingSkip;

    @Override
    public final ByteBuffer getOutput() {
        // Flushes the held-back end bytes once the input has ended.
        if (super.isEnded() && this.paddingBufferSize > 0) {
            this.replaceOutputBuffer(this.paddingBufferSize).put(this.paddingBuffer, 0, this.paddingBufferSize).flip();
            this.paddingBufferSize = 0;
        }
        return super.getOutput();
    }

    @Override
    public final void queueInput(ByteBuffer inputBuffer) {
        int position = inputBuffer.position();
        int limit = inputBuffer.limit();
        int remaining = limit - position;
        if (remaining == 0) {
            return;
        }
        // For example, with 100 bytes still to skip and 60 arriving, all 60 are skipped, 40
        // remain, and nothing is output.
        int bytesToSkip = Math.min(remaining, this.remainingSkip);
        this.trimmedFrames += bytesToSkip / this.inputAudioFormat.bytesPerFrame;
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
        ByteBuffer buffer = this.replaceOutputBuffer(requiredOutputBufferSize);
        int paddingBytesToOutput = Util.constrainValue(requiredOutputBufferSize, 0, this.paddingBufferSize);
        buffer.put(this.paddingBuffer, 0, paddingBytesToOutput);
        int inputBytesToOutput = Util.constrainValue(requiredOutputBufferSize - paddingBytesToOutput, 0, bytesExceedingPadding);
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
    public final long getDurationAfterProcessorApplied(long timeUs) {
        // Subtracts the duration of both trims together, never going below zero.
        long totalTrimFrames = this.trimEndFrames + this.trimStartFrames;
        long trimDurationUs = Util.sampleCountToDurationUs(totalTrimFrames, this.inputAudioFormat.sampleRate);
        return Math.max(0L, timeUs - trimDurationUs);
    }

    @Override
    public final AudioFormat onConfigure(AudioFormat audioFormat) throws UnhandledAudioFormatException {
        // Only linear PCM is accepted; any other encoding throws UnhandledAudioFormatException.
        if (!Util.isEncodingLinearPcm(audioFormat.encoding)) {
            throw new UnhandledAudioFormatException(audioFormat);
        }
        this.pendingTrim = true;
        // Returns NOT_SET instead of the input format when both trim counts are zero.
        return (this.trimStartFrames == 0 && this.trimEndFrames == 0) ? AudioFormat.NOT_SET : audioFormat;
    }

    @Override
    public final void onFlush() {
        if (this.pendingTrim) {
            this.pendingTrim = false;
            // The buffers are reallocated only when onConfigure has set pendingTrim, while the held byte
            // count is reset on every call.
            this.paddingBuffer = new byte[this.trimEndFrames * this.inputAudioFormat.bytesPerFrame];
            this.remainingSkip = this.trimStartFrames * this.inputAudioFormat.bytesPerFrame;
        }
        this.paddingBufferSize = 0;
    }

    @Override
    public final boolean isEnded() {
        // The processor is not ended while held bytes remain to be output by getOutput().
        return super.isEnded() && this.paddingBufferSize == 0;
    }

    @Override
    public final void onQueueEndOfStream() {
        if (this.pendingTrim) {
            if (this.paddingBufferSize > 0) {
                this.trimmedFrames += this.paddingBufferSize / this.inputAudioFormat.bytesPerFrame;
            }
            this.paddingBufferSize = 0;
        }
    }

    @Override
    public final void onReset() {
        this.paddingBuffer = Util.EMPTY_BYTE_ARRAY;
    }
}
