/*
 * The media source of one file played by DirectPlayer: a single period over the native demuxer,
 * reading through the given WebReader. It publishes a one-window timeline at once, with an unknown
 * duration, and again when the period learns the duration. createPeriod makes the DirectPeriod and
 * keeps it for period(); releasePeriod releases it.
 */
package cz.bradevex.tv.direct;

import android.content.Context;

import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.datasource.TransferListener;
import androidx.media3.exoplayer.source.BaseMediaSource;
import androidx.media3.exoplayer.source.MediaPeriod;
import androidx.media3.exoplayer.source.SinglePeriodTimeline;
import androidx.media3.exoplayer.upstream.Allocator;

import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

final class DirectSource extends BaseMediaSource {

    /** What the period reports while it opens and plays the file. */
    interface Listener {
        /** The streams of the file; returns the audio and subtitle order to play. */
        int[] onStreams(JSONObject description, List<StreamInfo> streams, DecoderChooser.Choice decoders);

        void onSubtitle(Demuxer.Packet packet);

        void onFlush();

        void onClosed();

        void onWarning(String message);
    }

    final Context context;
    final WebReader reader;
    final String name;
    final boolean software;
    final Listener listener;
    private final MediaItem item;

    /** The period in use; set and cleared on the playback thread, read from others. */
    private volatile DirectPeriod period;

    DirectSource(Context context, WebReader reader, String name, boolean software, Listener listener) {
        this.context = context;
        this.reader = reader;
        this.name = name;
        this.software = software;
        this.listener = listener;
        this.item = new MediaItem.Builder().setMediaId(name).build();
    }

    DirectPeriod period() {
        return period;
    }

    /** Publishes the duration the period found; an unknown duration stays TIME_UNSET. */
    void onDuration(long durationUs, boolean seekable) {
        refreshSourceInfo(new SinglePeriodTimeline(durationUs > 0 ? durationUs : C.TIME_UNSET,
                seekable, false, false, null, item));
    }

    void warn(String message) {
        listener.onWarning(message);
    }

    /** The failure as an IOException; an IOException itself is kept, so Webshare.Refused stays visible. */
    static IOException ioError(Throwable t) {
        return t instanceof IOException ? (IOException) t : new IOException(t);
    }

    @Override
    public MediaItem getMediaItem() {
        return item;
    }

    @Override
    protected void prepareSourceInternal(TransferListener transferListener) {
        refreshSourceInfo(new SinglePeriodTimeline(C.TIME_UNSET, true, false, false, null, item));
    }

    @Override
    public void maybeThrowSourceInfoRefreshError() {}

    @Override
    public MediaPeriod createPeriod(MediaPeriodId id, Allocator allocator, long startPositionUs) {
        DirectPeriod created = new DirectPeriod(this, allocator);
        period = created;
        return created;
    }

    @Override
    public void releasePeriod(MediaPeriod mediaPeriod) {
        ((DirectPeriod) mediaPeriod).release();
        if (period == mediaPeriod) period = null;
    }

    @Override
    protected void releaseSourceInternal() {}
}
