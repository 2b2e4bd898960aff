/*
 * Plugs AudioCodec into a decoder-based renderer. It claims only audio formats that Formats.stream
 * maps to one of the player's streams. createDecoder opens the codec inside owner.withDemuxer,
 * then reports it to the owner. Speed changes and start-of-stream rendering are ignored, and
 * position resets always go through a key-frame reset.
 */
package cz.bradevex.tv.direct;

import android.os.Handler;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MimeTypes;
import androidx.media3.decoder.CryptoConfig;
import androidx.media3.decoder.Decoder;
import androidx.media3.decoder.DecoderException;
import androidx.media3.exoplayer.audio.AudioRendererEventListener;
import androidx.media3.exoplayer.audio.AudioSink;
import androidx.media3.exoplayer.audio.DecoderAudioRenderer;

// Audio renderer that decodes the player's own tracks through AudioCodec.
final class AudioRenderer extends DecoderAudioRenderer {

    private final DirectPlayer owner;
    private final boolean stereo;

    /**
     * stereo is passed to every AudioCodec this renderer opens; the codecs always get false for
     * floating output.
     */
    public AudioRenderer(DirectPlayer owner, Handler handler, AudioRendererEventListener listener, AudioSink sink, boolean stereo) {
        super(handler, listener, sink);
        this.owner = owner;
        this.stereo = stereo;
    }

    @Override
    public int supportsFormatInternal(Format format) {
        // Only audio tracks of our own demuxer; whether a decoder can actually
        // start is decided in createDecoder.
        return Formats.stream(format) != null && MimeTypes.isAudio(format.sampleMimeType) ? C.FORMAT_HANDLED : C.FORMAT_UNSUPPORTED_TYPE;
    }

    @Override
    public AudioCodec createDecoder(Format format, CryptoConfig cryptoConfig) {
        try {
            StreamInfo stream = Formats.stream(format);
            if (stream == null) {
                throw new DecoderException("not our sound");
            }
            // One-element arrays carry the codec or its failure out of the lambda, since captured
            // locals must be effectively final and the constructor's checked DecoderException can't
            // leave the lambda.
            AudioCodec[] found = new AudioCodec[1];
            DecoderException[] failed = new DecoderException[1];
            boolean opened = owner.withDemuxer(demuxer -> {
                try {
                    found[0] = new AudioCodec(stream.codec, demuxer, stream.index, stereo, false);
                } catch (DecoderException ex) {
                    failed[0] = ex;
                }
            });
            // A constructor failure is rethrown as is; if withDemuxer returns false or produced no
            // codec, the file is reported as closed.
            if (failed[0] != null) {
                throw failed[0];
            } else if (opened && found[0] != null) {
                // The owner gets the decoder's name and instance before the renderer starts using
                // it.
                owner.onAudioDecoder(found[0].getName(), found[0]);
                return found[0];
            }
            throw new DecoderException("the file is closed");
        } catch (Throwable ex) {
            throw rethrow(ex);
        }
    }

    @Override
    public void setPlaybackSpeed(float currentPlaybackSpeed, float targetPlaybackSpeed) {
        // speed changes are ignored
    }

    public boolean supportsResetPositionWithoutKeyFrameReset(long newPositionUs) {
        return false;
    }

    @Override
    public void enableMayRenderStartOfStream() {
        // intentionally a no-op
    }

    @Override
    public Format getOutputFormat(Decoder codec) {
        // The cast holds because createDecoder only ever returns AudioCodec.
        return getOutputFormat((AudioCodec) codec);
    }

    public Format getOutputFormat(AudioCodec codec) {
        return codec.outputFormat();
    }

    @Override
    public String getName() {
        return "BradevexAudio";
    }

    /**
     * Same unchecked rethrow as in Entry; it lets the checked DecoderException leave createDecoder,
     * whose override declares no exceptions.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
