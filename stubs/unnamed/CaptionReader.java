/*
 * Stand-in for media3's SeiReader / UserDataReader (androidx.media3.extractor.ts), whose track
 * outputs are private: only the field that ForwardingCallback.consume reads.
 */
package unnamed;

import androidx.media3.extractor.TrackOutput;

public final class CaptionReader {
    public TrackOutput[] outputs;
}
