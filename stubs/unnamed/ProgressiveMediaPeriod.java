/*
 * Stand-in for media3's ProgressiveMediaPeriod, which is package-private, in the shape that
 * UriMediaSource builds and BlockPrefixedSource (through MetadataLoadable.period) reads: the
 * seven-value constructor, the loader, and the largest queued sample time. Its loading and tracks
 * are not joined to this media3, so the constructor keeps none of its values.
 */
package unnamed;

import androidx.media3.datasource.TransferListener;
import androidx.media3.exoplayer.LoadingInfo;
import androidx.media3.exoplayer.SeekParameters;
import androidx.media3.exoplayer.source.MediaPeriod;
import androidx.media3.exoplayer.source.MediaSourceEventListener;
import androidx.media3.exoplayer.source.SampleStream;
import androidx.media3.exoplayer.source.TrackGroupArray;
import androidx.media3.exoplayer.trackselection.ExoTrackSelection;
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy;
import androidx.media3.exoplayer.upstream.Loader;
import androidx.media3.extractor.text.SubtitleParser;

public final class ProgressiveMediaPeriod implements MediaPeriod {
    public final Loader loader;

    /**
     * Only the loader is made here; the URI, extractor, listeners and policy are dropped, whereas
     * media3's ProgressiveMediaPeriod keeps them to load and extract the stream.
     */
    public ProgressiveMediaPeriod(Object uri, LoadErrorHandlingPolicy loadErrorHandlingPolicy, TransferListener transferListener,
            Object extractor, SubtitleParser.Factory subtitleParserFactory, MediaSourceEventListener.EventDispatcher eventDispatcher,
            Object listener) {
        this.loader = new Loader("ProgressiveMediaPeriod");
    }

    /**
     * Throws here, whereas media3 returns the largest timestamp held in its sample queues.
     */
    public long largestQueuedTimestampUs(boolean includeDisabledTracks) {
        throw new UnsupportedOperationException("not joined yet");
    }

    /**
     * This and every MediaPeriod method below throw, unlike media3, where they prepare, load and
     * report tracks.
     */
    @Override
    public void prepare(MediaPeriod.Callback callback, long positionUs) {
        throw new UnsupportedOperationException("not joined yet");
    }

    @Override
    public void maybeThrowPrepareError() {
        throw new UnsupportedOperationException("not joined yet");
    }

    @Override
    public TrackGroupArray getTrackGroups() {
        throw new UnsupportedOperationException("not joined yet");
    }

    @Override
    public long selectTracks(ExoTrackSelection[] selections, boolean[] mayRetainStreamFlags, SampleStream[] streams,
            boolean[] streamResetFlags, long positionUs) {
        throw new UnsupportedOperationException("not joined yet");
    }

    @Override
    public void discardBuffer(long positionUs, boolean toKeyframe) {
        throw new UnsupportedOperationException("not joined yet");
    }

    @Override
    public long readDiscontinuity() {
        throw new UnsupportedOperationException("not joined yet");
    }

    @Override
    public long seekToUs(long positionUs) {
        throw new UnsupportedOperationException("not joined yet");
    }

    @Override
    public long getAdjustedSeekPositionUs(long positionUs, SeekParameters seekParameters) {
        throw new UnsupportedOperationException("not joined yet");
    }

    @Override
    public long getBufferedPositionUs() {
        throw new UnsupportedOperationException("not joined yet");
    }

    @Override
    public long getNextLoadPositionUs() {
        throw new UnsupportedOperationException("not joined yet");
    }

    @Override
    public boolean continueLoading(LoadingInfo loadingInfo) {
        throw new UnsupportedOperationException("not joined yet");
    }

    @Override
    public boolean isLoading() {
        throw new UnsupportedOperationException("not joined yet");
    }

    @Override
    public void reevaluateBuffer(long positionUs) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
