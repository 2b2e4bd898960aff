/*
 * Decodes subtitle samples by passing each input buffer's bytes to a SubtitleDecoder. The
 * resulting TimeIndex is stored, together with its timing, in a CueOutputBuffer. Two input buffers
 * and two output buffers circulate through SimpleDecoder.
 */
package unnamed;

import androidx.media3.decoder.DecoderException;
import androidx.media3.decoder.DecoderInputBuffer;
import androidx.media3.decoder.DecoderOutputBuffer;
import androidx.media3.decoder.SimpleDecoder;
import androidx.media3.extractor.text.SubtitleDecoderException;
import java.nio.ByteBuffer;

public final class CueDecoder extends SimpleDecoder implements PositionAwareDecoder {
    public final String name;
    public final SubtitleDecoder decoder;

    public CueDecoder(String str, SubtitleDecoder subtitleDecoder) {
        super(new TimestampedBuffer[2], new CueOutputBuffer[2]);
        this.name = str;
        setInitialInputBufferSize(1024);
        this.decoder = subtitleDecoder;
    }

    /**
     * The playback position is ignored because decoding does not depend on it.
     */
    @Override
    public final void setPositionUs(long j) {
    }

    @Override
    public final DecoderInputBuffer createInputBuffer() {
        return new TimestampedBuffer(1);
    }

    @Override
    public final DecoderOutputBuffer createOutputBuffer() {
        return new RecyclingCueBuffer(this);
    }

    @Override
    public final DecoderException createUnexpectedDecodeException(Throwable th) {
        return new SubtitleDecoderException("Unexpected decode error", th);
    }

    /**
     * Lets RecyclingCueBuffer hand itself back to this decoder's pool when it is released.
     */
    @Override
    protected final void releaseOutputBuffer(DecoderOutputBuffer outputBuffer) {
        super.releaseOutputBuffer(outputBuffer);
    }

    @Override
    public final DecoderException decode(DecoderInputBuffer inputBuffer, DecoderOutputBuffer outputBuffer, boolean z) {
        TimestampedBuffer timestampedBuffer = (TimestampedBuffer) inputBuffer;
        CueOutputBuffer cueOutputBuffer = (CueOutputBuffer) outputBuffer;
        try {
            // Keeps the checked catch clause below valid
            if (false) {
                throw (SubtitleDecoderException) null;
            }
            ByteBuffer byteBuffer = timestampedBuffer.data;
            byteBuffer.getClass();
            // Bytes are parsed from array index 0 up to limit, ignoring the buffer's position. The
            // buffer must be array-backed, or array() throws.
            byte[] bytes = byteBuffer.array();
            int limit = byteBuffer.limit();
            SubtitleDecoder subtitleDecoder = this.decoder;
            // When z is true the SubtitleDecoder is reset before parsing, so state left by earlier
            // inputs does not carry into this one.
            if (z) {
                subtitleDecoder.reset();
            }
            TimeIndex timeIndex = subtitleDecoder.parse(bytes, 0, limit);
            long j = timestampedBuffer.timeUs;
            long j2 = timestampedBuffer.timestampUs;
            cueOutputBuffer.timeUs = j;
            cueOutputBuffer.subtitle = timeIndex;
            // A timestampUs of Long.MAX_VALUE falls back to timeUs, so a timeUs of 4000000 gives
            // an offsetUs of 4000000.
            if (j2 == Long.MAX_VALUE) {
                j2 = j;
            }
            cueOutputBuffer.offsetUs = j2;
            cueOutputBuffer.shouldBeSkipped = false;
            // Returning null signals success; a SubtitleDecoderException is returned as the failure
            // value rather than thrown.
            return null;
        } catch (SubtitleDecoderException e) {
            return e;
        }
    }

    @Override
    public final String getName() {
        return this.name;
    }
}
