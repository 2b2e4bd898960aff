/*
 * Decodes one audio stream of a native demuxer into PCM through a native handle. The constructor
 * opens a decoder for a stream index, each decode call passes the input to nDecode and then copies
 * the PCM out with nCopy, and release closes the handle. nDecode also fills info with the rate and
 * channel count that outputFormat reads, and each 16-bit buffer updates a decaying peak level.
 */
package cz.bradevex.tv.direct;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MimeTypes;
import androidx.media3.decoder.DecoderException;
import androidx.media3.decoder.DecoderInputBuffer;
import androidx.media3.decoder.DecoderOutputBuffer;
import androidx.media3.decoder.SimpleDecoder;
import androidx.media3.decoder.SimpleDecoderOutputBuffer;

// Audio decoder backed by native FFmpeg code; puts out 16-bit or float PCM.
final class AudioCodec extends SimpleDecoder {

    static {
        NativeLib.available(); // load the native library before the native methods are used
    }

    private final String name;
    private final boolean floating;
    /**
     * Native decoder, nonzero from the constructor until release sets it to 0.
     */
    private long handle;
    private final int[] info = new int[2]; // native rate, channels
    /**
     * volatile, so a caller of peak() on another thread sees the latest value.
     */
    private volatile int peak; // loudest sample recently decoded

    public AudioCodec(String codec, long demuxer, int index, boolean stereo, boolean floating) throws DecoderException {
        super(new DecoderInputBuffer[16], new SimpleDecoderOutputBuffer[16]);
        this.name = codec;
        this.floating = floating;
        handle = nOpen(demuxer, index, stereo, floating);
        // A zero handle means the native side opened no decoder, so construction fails with the
        // codec name in the message.
        if (handle == 0) throw new DecoderException("no decoder for " + codec);
        setInitialInputBufferSize(65536);
    }

    // True when the native side has a decoder for the given stream of the demuxer.
    public static boolean known(long demuxer, int index) {
        return nKnown(demuxer, index);
    }

    @Override
    public String getName() {
        return "ffmpeg-" + name;
    }

    @Override
    public DecoderInputBuffer createInputBuffer() {
        return new DecoderInputBuffer(DecoderInputBuffer.BUFFER_REPLACEMENT_MODE_DIRECT);
    }

    @Override
    public SimpleDecoderOutputBuffer createOutputBuffer() {
        // Output buffers are handed back through releaseOutputBuffer when they are released.
        return new SimpleDecoderOutputBuffer(this::releaseOutputBuffer);
    }

    @Override
    public DecoderException createUnexpectedDecodeException(Throwable error) {
        return new DecoderException("sound decoder failed", error);
    }

    /**
     * A true reset flushes the native decoder before this input is decoded. Null or empty input,
     * or a decode that yields no bytes, marks the output to be skipped instead of failing; this
     * method always returns null.
     */
    public DecoderException decode(DecoderInputBuffer inputBuffer, SimpleDecoderOutputBuffer outputBuffer, boolean reset) {
        if (reset) {
            nFlush(handle);
        }
        ByteBuffer data = inputBuffer.data;
        int size = data == null ? 0 : data.limit();
        int bytes = size == 0 ? 0 : nDecode(handle, data, size, info);
        if (bytes <= 0) {
            outputBuffer.shouldBeSkipped = true; // nothing decoded from this input
            return null;
        }
        outputBuffer.timeUs = inputBuffer.timeUs;
        if (outputBuffer.data == null || outputBuffer.data.capacity() < bytes) {
            // reallocate only when the decoded PCM doesn't fit the current buffer
            outputBuffer.data = ByteBuffer.allocateDirect(bytes).order(ByteOrder.nativeOrder());
        }
        // Position and limit are set before nCopy so the native copy gets exactly bytes of room,
        // and set again afterwards so readers start at 0 whatever the copy did to the position.
        outputBuffer.data.position(0);
        outputBuffer.data.limit(bytes);
        nCopy(handle, outputBuffer.data, bytes);
        outputBuffer.data.position(0);
        outputBuffer.data.limit(bytes);
        measure(outputBuffer.data, bytes);
        return null;
    }

    @Override
    public DecoderException decode(DecoderInputBuffer inputBuffer, DecoderOutputBuffer outputBuffer, boolean reset) {
        return decode(inputBuffer, (SimpleDecoderOutputBuffer) outputBuffer, reset);
    }

    // The loudest little-endian 16-bit sample among those sampled, kept as a max
    // that decays by 1/16 per decoded frame.
    private void measure(ByteBuffer pcm, int bytes) {
        int loudest = 0;
        // Float output is never scanned, so its peak only decays. The step is even, so each read
        // starts on a 16-bit sample boundary; for example, 4096 bytes inspect 56 samples, at
        // offsets 0 through 4070.
        if (!floating) for (int i = 0; i + 1 < bytes; i += 74) {
            loudest = Math.max(loudest, Math.abs((short) (pcm.get(i) & 0xff | pcm.get(i + 1) << 8)));
        }
        // Integer decay: a peak of 16000 followed by a frame whose loudest sample is 3000 becomes
        // 16000 * 15 / 16 = 15000.
        peak = Math.max(loudest, peak * 15 / 16);
    }

    public int peak() {
        return peak;
    }

    public boolean knowsOutput() {
        return info[0] > 0; // no format until a frame has been decoded
    }

    // Valid only once knowsOutput().
    public Format outputFormat() {
        Format.Builder builder = new Format.Builder();
        builder.setSampleMimeType(MimeTypes.normalizeMimeType("audio/raw"));
        // Clamped so a missing rate or channel count still gives at least 8000 Hz and one channel.
        builder.setSampleRate(Math.max(8000, info[0]));
        builder.setChannelCount(Math.max(1, info[1]));
        builder.setPcmEncoding(floating ? C.ENCODING_PCM_FLOAT : C.ENCODING_PCM_16BIT);
        return builder.build();
    }

    @Override
    public void release() {
        // The base decoder is released before the native handle is closed, and the handle is
        // zeroed so a second release doesn't close it again.
        super.release();
        if (handle != 0) {
            nClose(handle);
        }
        handle = 0;
    }

    private static native long nOpen(long demuxer, int index, boolean stereo, boolean floating);

    private static native boolean nKnown(long demuxer, int index);

    // Returns the size of the decoded PCM in bytes, 0 or less when nothing came out;
    // fills info with {sample rate, channels}.
    private static native int nDecode(long handle, ByteBuffer input, int size, int[] info);

    private static native void nCopy(long handle, ByteBuffer pcm, int bytes);

    private static native void nFlush(long handle);

    private static native void nClose(long handle);
}
