/*
 * Builds the media3 Formats of the direct player's tracks from the demuxer's stream entries and
 * maps a Format back to its StreamInfo. Each Format carries a Tag in customData, which SampleQueue
 * and the track selection keep when they copy a Format, so stream() finds the same StreamInfo
 * object again. Picture formats take the MIME type of the hardware decoder chosen, or
 * video/x-bradevex for the software decoder; sound formats take the real MIME type of the codecs
 * a receiver can take as they are, and audio/x-bradevex for everything decoded here.
 */
package cz.bradevex.tv.direct;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MimeTypes;

import java.util.Collections;

final class Formats {

    /** Taken only by SwVideoRenderer. */
    static final String SOFTWARE_VIDEO = "video/x-bradevex";
    /** Taken only by AudioRenderer; the passthrough renderer refuses it. */
    static final String DECODED_AUDIO = "audio/x-bradevex";

    private Formats() {}

    /** What a Format of this player carries: its stream and the hardware decoder chosen for it. */
    private static final class Tag {
        final StreamInfo stream;
        final DecoderChooser.Choice choice;

        Tag(StreamInfo stream, DecoderChooser.Choice choice) {
            this.stream = stream;
            this.choice = choice;
        }
    }

    /** The stream of a Format built here, or null for any other Format. */
    static StreamInfo stream(Format format) {
        return format != null && format.customData instanceof Tag ? ((Tag) format.customData).stream : null;
    }

    /** The hardware decoder chosen for a picture Format built here, or null. */
    static DecoderChooser.Choice choice(Format format) {
        return format != null && format.customData instanceof Tag ? ((Tag) format.customData).choice : null;
    }

    /** The picture Format: the chosen decoder's MIME type, or the software one without a choice. */
    static Format video(StreamInfo stream, DecoderChooser.Choice choice, byte[] extradata) {
        Format.Builder builder = new Format.Builder()
                .setId(String.valueOf(stream.index))
                .setSampleMimeType(choice != null ? choice.mime : SOFTWARE_VIDEO)
                .setWidth(stream.width())
                .setHeight(stream.height())
                .setPixelWidthHeightRatio(stream.sar())
                .setCustomData(new Tag(stream, choice));
        if (stream.fps() > 0) builder.setFrameRate(stream.fps());
        if (extradata != null && extradata.length > 0) {
            builder.setInitializationData(Collections.singletonList(extradata));
        }
        return builder.build();
    }

    /** The sound Format; chosen marks the track the page or the defaults picked. */
    static Format audio(StreamInfo stream, boolean chosen) {
        String language = stream.json.optString("language");
        String title = stream.json.optString("title");
        Format.Builder builder = new Format.Builder()
                .setId(String.valueOf(stream.index))
                .setSampleMimeType(passthroughType(stream.codec))
                .setChannelCount(stream.json.optInt("channels", Format.NO_VALUE))
                .setSampleRate(stream.json.optInt("sampleRate", Format.NO_VALUE))
                .setSelectionFlags(chosen ? C.SELECTION_FLAG_DEFAULT : 0)
                .setCustomData(new Tag(stream, null));
        if (!language.isEmpty()) builder.setLanguage(language);
        if (!title.isEmpty()) builder.setLabel(title);
        return builder.build();
    }

    /** The MIME type a receiver knows for the codec, or the decoded type for all others. */
    private static String passthroughType(String codec) {
        switch (codec) {
            case "ac3":
                return MimeTypes.AUDIO_AC3;
            case "eac3":
                return MimeTypes.AUDIO_E_AC3;
            case "dts":
                return MimeTypes.AUDIO_DTS;
            case "truehd":
                return MimeTypes.AUDIO_TRUEHD;
            default:
                return DECODED_AUDIO;
        }
    }
}
