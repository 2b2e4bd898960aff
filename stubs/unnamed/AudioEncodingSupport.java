/*
 * Stand-in for media3 AudioCapabilities' private test of an audio encoding (linear PCM, or a key of
 * its private ALL_SURROUND_ENCODINGS_AND_MAX_CHANNELS map: AC3, E-AC3, E-AC3-JOC, AC4, DTS, DTS-HD,
 * DTS:X P2, Dolby TrueHD).
 */
package unnamed;

import androidx.media3.common.C;
import androidx.media3.common.util.Util;

public final class AudioEncodingSupport {
    public static boolean isSupportedEncoding(int encoding) {
        switch (encoding) {
            case C.ENCODING_AC3: case C.ENCODING_E_AC3: case C.ENCODING_DTS: case C.ENCODING_DTS_HD:
            case C.ENCODING_DOLBY_TRUEHD: case C.ENCODING_AC4: case C.ENCODING_E_AC3_JOC:
            case C.ENCODING_DTS_UHD_P2:
                return true;
            default:
                return Util.isEncodingLinearPcm(encoding);
        }
    }
}
