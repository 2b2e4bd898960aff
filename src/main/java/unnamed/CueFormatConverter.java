/*
 * Collects supported track types, and rewrites a format into a cue format when conversion is
 * enabled and the converter accepts that format.
 */
package unnamed;

import java.util.ArrayList;

public final class CueFormatConverter {
    public static final int[] supportedTypes = {8, 13, 11, 2, 0, 1, 7};
    public boolean enabled;
    public DrmSessionManager converter;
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
    public final AudioFormat2 toCueFormat(AudioFormat2 format) {
        if(enabled && converter.supportsFormat(format)) {
            FormatBuilder builder2 = format.toBuilder();

            // The label is the id, then a space and the language when one is set, e.g. id "2" with
            // language "en" gives "2 en".
            Object[] other = {format.id, format.language != null ? " " + format.language : ""};
            String label = other[0] + "" + other[1];

            String newSampleMimeType = "application/x-media3-cues";
            builder2.sampleMimeType = Utf8Decoder.intern(newSampleMimeType);

            builder2.cryptoType = converter.getCryptoType(format);
            builder2.label = label;
            builder2.subsampleOffsetUs = Long.MAX_VALUE;

            return new AudioFormat2(builder2);

        } else {
            return format;
        }
    }
}
