/*
 * Stand-in for media3's DefaultTrackSelector.VideoTrackInfo (a private class): only the constructor
 * that ChannelTask.computeLayout calls.
 */
package unnamed;

import androidx.media3.common.TrackGroup;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;

public final class VideoTrackInfo {
    public VideoTrackInfo(int rendererIndex, TrackGroup trackGroup, int trackIndex, DefaultTrackSelector.Parameters parameters,
            int formatSupport, String selectedAudioLanguage, int preferredVideoSupport, boolean isSuitableForViewport) {
    }
}
