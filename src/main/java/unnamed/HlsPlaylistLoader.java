/*
 * Loads an HLS playlist with steering query parameters. loadPlaylist takes the stored uri and
 * appends _HLS_pathway and _HLS_throughput, read from the current variant's pathway state, in
 * sorted key order. It then wraps the result in a data spec and load request and starts loading
 * through the tracker, with loadCallback receiving the results. The static createRequest copies a
 * load request's source, data spec and media info into a request builder.
 */
package unnamed;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

public final class HlsPlaylistLoader {
    public final AutoplayRunnable config;
    public final DataSource loadCallback;
    public boolean prepared;
    public final MessageHandler handler;
    public LocalizedStrings config2;
    public MessageHandler retryHandler;
    public EventDispatcher eventDispatcher;
    public PlaylistLoader playlistLoader;
    public PlaybackHelper tracker;
    public Uri uri;

    /**
     * The handler posts onto the looper returned by MathUtil.getLooper.
     */
    public HlsPlaylistLoader(AutoplayRunnable autoplayRunnable) {
        this.config = autoplayRunnable;
        this.loadCallback = new DataSource(this);
        Looper looper = MathUtil.getLooper();
        handler = new MessageHandler(new Handler(looper, null));
    }

    /**
     * Copies start and end times in microseconds, plus the bitrate, codecs and flags from the
     * request's media info, into a new builder.
     */
    public static PlaylistResult createRequest(LoadRequest loadRequest, long startUs, long endUs) {
        MediaRequestBuilder requestHandler = new MediaRequestBuilder(loadRequest.source, loadRequest.dataSpec, startUs);
        PlaylistMediaInfo playlistMediaInfo = loadRequest.mediaInfo;
        requestHandler.bitrate = playlistMediaInfo.bitrate;
        requestHandler.codecs = playlistMediaInfo.codecs;
        requestHandler.endUs = endUs;
        requestHandler.flags = playlistMediaInfo.flags;
        return new PlaylistResult(requestHandler);
    }

    public final void loadPlaylist() {
        // Needs prepared set and uri, config2 and tracker non-null; the getClass calls fail with
        // NullPointerException otherwise.
        Assertions.checkState(this.prepared);
        Uri uri = this.uri;
        uri.getClass();
        Uri.Builder buildUpon = uri.buildUpon();
        Object[] keysAndValues = new Object[4];
        keysAndValues[0] = "_HLS_pathway";
        LocalizedStrings config2 = this.config2;
        config2.getClass();
        PathwayState currentVariant = (PathwayState) config2.currentVariant;
        // The current variant must carry a pathway, or this throws before any request is built.
        Assertions.checkState(currentVariant.hasPathway);
        String pathway = (String) (keysAndValues[1] = currentVariant.pathway);
        keysAndValues[2] = "_HLS_throughput";
        // The throughput estimate is sent as its decimal string form.
        String throughput = (String) (keysAndValues[3] = String.valueOf(currentVariant.throughputMeter.getEstimate()));
        EntryChecks.checkEntryNotNull("_HLS_pathway", pathway);
        EntryChecks.checkEntryNotNull("_HLS_throughput", throughput);
        // keysAndValues alternates keys and values, giving two entries.
        ItemMap queryParameters = ItemMap.create(2, keysAndValues, null);
        // Query parameters are appended in sorted key order.
        for (Map.Entry entry : new TreeMap<>(queryParameters).entrySet()) {
            buildUpon.appendQueryParameter((String) entry.getKey(), (String) entry.getValue());
        }
        Map map = Collections.EMPTY_MAP;
        Uri build = buildUpon.build();
        build.getClass();
        DataSpecRequest dataSpecRequest = new DataSpecRequest(build, 1, null, map, 0L, -1L, 0);
        // The load request takes its context from the config object and uses a fresh
        // TransferListener.
        LoadRequest loadRequest = new LoadRequest(this.config.getContext(), dataSpecRequest, 8, new TransferListener());
        PlaybackHelper tracker = this.tracker;
        tracker.getClass();
        // Completion and errors come back through loadCallback, a DataSource built around this
        // loader.
        tracker.startLoading(loadRequest, this.loadCallback, 0);
    }
}
