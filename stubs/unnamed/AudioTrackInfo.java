/*
 * Stand-in for media3's DefaultTrackSelector.AudioTrackInfo (a private class): only the constructor
 * that DeviceListParser.createAudioTrackInfos calls.
 */
package unnamed;

import androidx.media3.common.TrackGroup;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;

public final class AudioTrackInfo {
    public AudioTrackInfo(int rendererIndex, TrackGroup trackGroup, int trackIndex, DefaultTrackSelector.Parameters parameters,
            int formatSupport, boolean hasMappedVideoTracks, SelectorCheck withinAudioChannelCountConstraints, int preferredAudioSupport) {
    }
}
