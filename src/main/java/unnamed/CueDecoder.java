/*
 * Decodes subtitle samples by passing each input buffer's bytes to a LegacySubtitleParser. The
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
    public final LegacySubtitleParser parser;

    public CueDecoder(String name, LegacySubtitleParser parser) {
        super(new TimestampedBuffer[2], new CueOutputBuffer[2]);
        this.name = name;
        setInitialInputBufferSize(1024);
        this.parser = parser;
    }

    /**
     * The playback position is ignored because decoding does not depend on it.
     */
    @Override
    public final void setPositionUs(long positionUs) {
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
    public final DecoderException createUnexpectedDecodeException(Throwable error) {
        return new SubtitleDecoderException("Unexpected decode error", error);
    }

    /**
     * Lets RecyclingCueBuffer hand itself back to this decoder's pool when it is released.
     */
    @Override
    protected final void releaseOutputBuffer(DecoderOutputBuffer outputBuffer) {
        super.releaseOutputBuffer(outputBuffer);
    }

    @Override
    public final DecoderException decode(DecoderInputBuffer inputBuffer, DecoderOutputBuffer outputBuffer, boolean reset) {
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
            // When reset is true the LegacySubtitleParser is reset before parsing, so state left by
            // earlier inputs does not carry into this one.
            if (reset) {
                parser.reset();
            }
            TimeIndex timeIndex = parser.parse(bytes, 0, limit);
            long timeUs = timestampedBuffer.timeUs;
            long offsetUs = timestampedBuffer.timestampUs;
            cueOutputBuffer.timeUs = timeUs;
            cueOutputBuffer.subtitle = timeIndex;
            // A timestampUs of Long.MAX_VALUE falls back to timeUs, so a timeUs of 4000000 gives
            // an offsetUs of 4000000.
            if (offsetUs == Long.MAX_VALUE) {
                offsetUs = timeUs;
            }
            cueOutputBuffer.offsetUs = offsetUs;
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
