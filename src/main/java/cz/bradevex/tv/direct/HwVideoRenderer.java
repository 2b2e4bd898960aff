/*
 * Hardware picture decoding for the direct player: a MediaCodec video renderer that takes the
 * player's own picture formats except video/x-bradevex (left to SwVideoRenderer). It opens the
 * decoder DecoderChooser picked for the stream, through PacedCodec's adapter factory, sizes the
 * input buffers to at least the owner's maxInputSize, and reports the decoder to the owner.
 */
package cz.bradevex.tv.direct;

import android.content.Context;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.os.Handler;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.RendererCapabilities;
import androidx.media3.exoplayer.mediacodec.MediaCodecAdapter;
import androidx.media3.exoplayer.mediacodec.MediaCodecInfo;
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil;
import androidx.media3.exoplayer.video.MediaCodecVideoRenderer;
import androidx.media3.exoplayer.video.VideoRendererEventListener;

import java.util.Collections;
import java.util.List;

final class HwVideoRenderer extends MediaCodecVideoRenderer {

    private final DirectPlayer owner;

    public HwVideoRenderer(Context context, DirectPlayer owner, Handler handler, VideoRendererEventListener listener) {
        super(context, PacedCodec.factory(), MediaCodecSelector.DEFAULT,
                DefaultRenderersFactory.DEFAULT_ALLOWED_VIDEO_JOINING_TIME_MS, false, handler, listener,
                DefaultRenderersFactory.MAX_DROPPED_VIDEO_FRAME_COUNT_TO_NOTIFY);
        this.owner = owner;
    }

    @Override
    public String getName() {
        return "BradevexHardwareVideo";
    }

    @Override
    protected int supportsFormat(MediaCodecSelector selector, Format format) throws MediaCodecUtil.DecoderQueryException {
        // Only our own picture formats, and not the software one; a chosen decoder was already
        // checked for the type and profile by DecoderChooser.
        if (Formats.stream(format) == null || Formats.SOFTWARE_VIDEO.equals(format.sampleMimeType)) {
            return RendererCapabilities.create(C.FORMAT_UNSUPPORTED_TYPE);
        }
        if (Formats.choice(format) != null) return RendererCapabilities.create(C.FORMAT_HANDLED);
        return super.supportsFormat(selector, format);
    }

    @Override
    protected List<MediaCodecInfo> getDecoderInfos(MediaCodecSelector selector, Format format, boolean requiresSecureDecoder)
            throws MediaCodecUtil.DecoderQueryException {
        DecoderChooser.Choice choice = Formats.choice(format);
        if (choice == null) return super.getDecoderInfos(selector, format, requiresSecureDecoder);
        CodecCapabilities capabilities = choice.info.getCapabilitiesForType(choice.mime);
        return Collections.singletonList(MediaCodecInfo.newInstance(choice.name, choice.mime, choice.mime,
                capabilities, true, false, true, false, false));
    }

    @Override
    protected CodecMaxValues getCodecMaxValues(MediaCodecInfo codecInfo, Format format, Format[] streamFormats) {
        // recover raises the owner's size after a packet did not fit
        CodecMaxValues values = super.getCodecMaxValues(codecInfo, format, streamFormats);
        int wanted = owner.maxInputSize(format);
        return wanted > values.inputSize ? new CodecMaxValues(values.width, values.height, wanted) : values;
    }

    @Override
    protected void onCodecInitialized(String name, MediaCodecAdapter.Configuration configuration,
            long initializedTimestampMs, long initializationDurationMs) {
        super.onCodecInitialized(name, configuration, initializedTimestampMs, initializationDurationMs);
        owner.onVideoDecoder(name, true);
    }
}
