/*
 * Collects supported file types, and rewrites a format into a cue format when subtitles are parsed
 * during extraction and the subtitle parser factory accepts that format.
 */
package unnamed;

import androidx.media3.common.FileTypes;
import androidx.media3.common.Format;
import androidx.media3.common.MimeTypes;
import androidx.media3.extractor.text.SubtitleParser;
import java.util.ArrayList;

public final class CueFormatConverter {
    public static final int[] supportedTypes = {FileTypes.MP4, FileTypes.WEBVTT, FileTypes.TS, FileTypes.ADTS, FileTypes.AC3, FileTypes.AC4, FileTypes.MP3};
    public boolean parseSubtitlesDuringExtraction;
    public SubtitleParser.Factory subtitleParserFactory;
    public byte cueFormatFlag;

    public static void addSupportedType(int type, ArrayList fileTypes) {

        // Linear search of the seven supportedTypes. An unlisted type, or one already in the list,
        // leaves the list unchanged, so each type appears once in first-added order.
        int i = 0;
        while (true) {
            if (i >= 7) {
                i = -1;
                break;

            } else if (supportedTypes[i] == type) {
                break;
            }
            i++;
        }

        if (i != -1) {
            if (!fileTypes.contains(type)) {
                fileTypes.add(type);
            }
        }
    }
    public final Format toCueFormat(Format format) {
        if(parseSubtitlesDuringExtraction && subtitleParserFactory.supportsFormat(format)) {
            Format.Builder builder = format.buildUpon();

            // The codecs become the sample MIME type, then a space and the codecs when they are set,
            // e.g. "application/x-subrip" with codecs "x" gives "application/x-subrip x".
            String codecs = format.sampleMimeType + (format.codecs != null ? " " + format.codecs : "");

            builder.setSampleMimeType(MimeTypes.normalizeMimeType("application/x-media3-cues"));

            builder.setCueReplacementBehavior(subtitleParserFactory.getCueReplacementBehavior(format));
            builder.setCodecs(codecs);
            builder.setSubsampleOffsetUs(Long.MAX_VALUE);

            return builder.build();

        } else {
            return format;
        }
    }
}
