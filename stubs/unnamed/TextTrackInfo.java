/*
 * Stand-in for media3's DefaultTrackSelector.TextTrackInfo (a private class): only the constructor
 * that ContinuationTask.createTextTrackInfos calls.
 */
package unnamed;

import androidx.media3.common.TrackGroup;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;

public final class TextTrackInfo {
    public TextTrackInfo(int rendererIndex, TrackGroup trackGroup, int trackIndex, DefaultTrackSelector.Parameters parameters,
            int trackFormatSupport, String selectedAudioLanguage, String preferredCaptioningLanguage) {
    }
}
