/*
 * Plugs AudioCodec into a decoder-based renderer. It claims only audio formats that Formats.stream
 * maps to one of the player's streams. createDecoder opens the codec inside owner.withDemuxer,
 * then reports it to the owner. Speed changes and start-of-stream rendering are ignored, and
 * position resets always go through a key-frame reset.
 */
package cz.bradevex.tv.direct;

import android.os.Handler;

import unnamed.AudioSink;
import unnamed.CryptoConfig;
import unnamed.Decoder;
import unnamed.Dimension;
import unnamed.DecoderRenderer;
import unnamed.LanguageTagsKt;
import unnamed.PluginException;
import unnamed.RendererListener;

// Audio renderer that decodes the player's own tracks through AudioCodec.
final class AudioRenderer extends DecoderRenderer {

    private final DirectPlayer owner;
    private final boolean stereo;

    /**
     * stereo is passed to every AudioCodec this renderer opens; the codecs always get false for
     * floating output.
     */
    public AudioRenderer(DirectPlayer owner, Handler handler, RendererListener listener, AudioSink sink, boolean stereo) {
        super(handler, listener, sink);
        this.owner = owner;
        this.stereo = stereo;
    }

    @Override
    public int supportsFormatInternal(Dimension format) {
        // Only audio tracks of our own demuxer; whether a decoder can actually
        // start is decided in createDecoder.
        return Formats.stream(format) != null && LanguageTagsKt.isAudio(format.sampleMimeType) ? 4 : 0;
    }

    @Override
    public AudioCodec createDecoder(Dimension format, CryptoConfig cryptoConfig) {
        try {
            StreamInfo id = Formats.stream(format);
            if (id == null) {
                throw new PluginException("not our sound");
            }
            // One-element arrays carry the codec or its failure out of the lambda, since captured
            // locals must be effectively final and the constructor's checked PluginException can't
            // leave the lambda.
            AudioCodec[] found = new AudioCodec[1];
            PluginException[] failed = new PluginException[1];
            boolean opened = owner.withDemuxer(demuxer -> {
                try {
                    found[0] = new AudioCodec(id.codec, demuxer, id.index, stereo, false);
                } catch (PluginException ex) {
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
            throw new PluginException("the file is closed");
        } catch (Throwable ex) {
            throw rethrow(ex);
        }
    }

    @Override
    public void setPlaybackSpeed(float currentPlaybackSpeed, float targetPlaybackSpeed) {
        // speed changes are ignored
    }

    @Override
    public boolean supportsResetPositionWithoutKeyFrameReset(long newPositionUs) {
        return false;
    }

    @Override
    public void enableMayRenderStartOfStream() {
        // intentionally a no-op
    }

    @Override
    public Dimension getOutputFormat(Decoder codec) {
        // The cast holds because createDecoder only ever returns AudioCodec.
        return getOutputFormat((AudioCodec) codec);
    }

    public Dimension getOutputFormat(AudioCodec codec) {
        return codec.outputFormat();
    }

    @Override
    public String getName() {
        return "BradevexAudio";
    }

    /**
     * Same unchecked rethrow as in Entry; it lets the checked PluginException leave createDecoder,
     * whose override declares no exceptions.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
