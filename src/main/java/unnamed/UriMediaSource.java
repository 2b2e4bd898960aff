/*
 * A media source that stores the timeline given to prepareSourceInternal. It passes that timeline,
 * together with its load error policy and DRM session manager, to every ProgressiveMediaPeriod it
 * creates. createPeriod passes whatever sourceInfo holds, which is null until
 * prepareSourceInternal has run. Periods are released by releasing their loader.
 */
package unnamed;

import android.net.Uri;

import java.util.Collections;
import java.util.List;

public final class UriMediaSource extends BaseMediaSource {
    public final LoadErrorPolicy loadErrorPolicy;

    public Timeline sourceInfo;
    public final DrmSessionManager drmSessionManager;

    public UriMediaSource(PlayerContext playerContext, LoadErrorPolicy loadErrorPolicy, DrmSessionManager drmSessionManager) {
        this.loadErrorPolicy = loadErrorPolicy;
        this.drmSessionManager = drmSessionManager;
        new DrmSessionManager((byte) 24);
        List list = Collections.EMPTY_LIST;
        ChannelMaskFormat defaultFormat = ChannelMaskUtil.defaultFormat;
        ChannelMaskSet channelMasks = ChannelMaskSet.empty;
        TrackGroupArray trackGroups = TrackGroupArray.empty;
        Uri uri = Uri.EMPTY;
        playerContext.getClass();
        throw null;
    }

    @Override
    public final MediaPeriod createPeriod(MediaItemRef mediaItemRef, Allocator allocator, long startPosition) {
        Timeline timeline = this.sourceInfo;
        // Each period gets its own event dispatcher, built from the media item reference it was
        // requested for.
        EventDispatcher createEventDispatcher = createEventDispatcher(mediaItemRef);
        LoadErrorPolicy loadErrorPolicy = this.loadErrorPolicy;
        DrmSessionManager drmSessionManager = this.drmSessionManager;
        return new ProgressiveMediaPeriod(null, loadErrorPolicy, timeline, null, drmSessionManager, createEventDispatcher, null);
    }

    /**
     * Never throws, because this source keeps no refresh error to report.
     */
    @Override
    public final void maybeThrowSourceInfoRefreshError() {
    }

    @Override
    public final void prepareSourceInternal(Timeline timeline) {
        this.sourceInfo = timeline;
        // The stored timeline is kept for createPeriod, while refreshSourceInfo itself receives
        // null.
        refreshSourceInfo(null);
    }

    /**
     * Casts to ProgressiveMediaPeriod, so only periods produced by createPeriod may be passed
     * here.
     */
    @Override
    public final void releasePeriod(MediaPeriod mediaPeriod) {
        ((ProgressiveMediaPeriod) mediaPeriod).loader.release(null);
    }
}
