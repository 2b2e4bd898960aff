/*
 * A media source that stores the transfer listener given to prepareSourceInternal. It passes that
 * listener, together with its load error policy and subtitle parser factory, to every
 * ProgressiveMediaPeriod it creates. createPeriod passes whatever transferListener holds, which is
 * null until prepareSourceInternal has run. Periods are released by releasing their loader. It
 * stays abstract: its only constructor throws, and media3's getMediaItem and releaseSourceInternal
 * are not given.
 */
package unnamed;

import android.net.Uri;

import androidx.media3.datasource.TransferListener;
import androidx.media3.exoplayer.source.BaseMediaSource;
import androidx.media3.exoplayer.source.MediaPeriod;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.MediaSourceEventListener;
import androidx.media3.exoplayer.source.TrackGroupArray;
import androidx.media3.exoplayer.upstream.Allocator;
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy;
import androidx.media3.extractor.text.DefaultSubtitleParserFactory;
import androidx.media3.extractor.text.SubtitleParser;
import com.google.common.collect.ImmutableList;

import java.util.Collections;
import java.util.List;

public abstract class UriMediaSource extends BaseMediaSource {
    public final LoadErrorHandlingPolicy loadErrorPolicy;

    public TransferListener transferListener;
    public final SubtitleParser.Factory subtitleParserFactory;

    public UriMediaSource(PlayerContext playerContext, LoadErrorHandlingPolicy loadErrorPolicy, SubtitleParser.Factory subtitleParserFactory) {
        this.loadErrorPolicy = loadErrorPolicy;
        this.subtitleParserFactory = subtitleParserFactory;
        new DefaultSubtitleParserFactory();
        List list = Collections.EMPTY_LIST;
        ImmutableList channelMasks = ImmutableList.of();
        TrackGroupArray trackGroups = TrackGroupArray.EMPTY;
        Uri uri = Uri.EMPTY;
        playerContext.getClass();
        throw null;
    }

    @Override
    public final MediaPeriod createPeriod(MediaSource.MediaPeriodId id, Allocator allocator, long startPosition) {
        TransferListener transferListener = this.transferListener;
        // Each period gets its own event dispatcher, built from the period id it was requested
        // for.
        MediaSourceEventListener.EventDispatcher eventDispatcher = createEventDispatcher(id);
        return new ProgressiveMediaPeriod(null, this.loadErrorPolicy, transferListener, null, this.subtitleParserFactory, eventDispatcher, null);
    }

    /**
     * Never throws, because this source keeps no refresh error to report.
     */
    @Override
    public final void maybeThrowSourceInfoRefreshError() {
    }

    @Override
    public final void prepareSourceInternal(TransferListener mediaTransferListener) {
        this.transferListener = mediaTransferListener;
        // The stored listener is kept for createPeriod, while refreshSourceInfo itself receives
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
