/*
 * Collects supported track types, and rewrites a format into a cue format when conversion is
 * enabled and the converter accepts that format.
 */
package unnamed;

import androidx.media3.common.Format;
import androidx.media3.common.MimeTypes;
import androidx.media3.extractor.text.SubtitleParser;
import java.util.ArrayList;

public final class CueFormatConverter {
    public static final int[] supportedTypes = {8, 13, 11, 2, 0, 1, 7};
    public boolean enabled;
    public SubtitleParser.Factory converter;
    public byte cueFormatFlag;

    public static void addSupportedType(int type, ArrayList supportedFormats2) {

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
            if (!supportedFormats2.contains(type)) {
                supportedFormats2.add(type);
            }
        }
    }
    public final Format toCueFormat(Format format) {
        if(enabled && converter.supportsFormat(format)) {
            Format.Builder builder2 = format.buildUpon();

            // The codecs become the sample MIME type, then a space and the codecs when they are set,
            // e.g. "application/x-subrip" with codecs "x" gives "application/x-subrip x".
            Object[] other = {format.sampleMimeType, format.codecs != null ? " " + format.codecs : ""};
            String label = other[0] + "" + other[1];

            String newSampleMimeType = "application/x-media3-cues";
            builder2.setSampleMimeType(MimeTypes.normalizeMimeType(newSampleMimeType));

            builder2.setCueReplacementBehavior(converter.getCueReplacementBehavior(format));
            builder2.setCodecs(label);
            builder2.setSubsampleOffsetUs(Long.MAX_VALUE);

            return builder2.build();

        } else {
            return format;
        }
    }
}
