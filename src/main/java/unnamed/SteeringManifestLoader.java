/*
 * Loads an HLS content-steering manifest with steering query parameters. loadSteeringManifest
 * takes the stored uri and appends _HLS_pathway and _HLS_throughput, read from the current
 * variant's pathway state, in sorted key order. It then wraps the result in a data spec and load
 * request and starts loading through the loader, with loadCallback receiving the results. The
 * static createLoadEventInfo builds the LoadEventInfo of a load request from its task id, data
 * spec, uri, response headers and bytes.
 */
package unnamed;

import android.net.Uri;
import android.os.Looper;

import androidx.media3.common.util.Assertions;
import androidx.media3.common.util.Clock;
import androidx.media3.common.util.HandlerWrapper;
import androidx.media3.common.util.Util;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;
import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.MediaSourceEventListener;
import androidx.media3.exoplayer.upstream.Loader;
import androidx.media3.exoplayer.upstream.ParsingLoadable;
import com.google.common.collect.ImmutableMap;

import java.util.Map;
import java.util.TreeMap;

public final class SteeringManifestLoader {
    public final DataSource.Factory dataSourceFactory;
    public final SteeringLoadCallback loadCallback;
    public boolean prepared;
    public final HandlerWrapper handler;
    public SteeringState steeringState;
    public HandlerWrapper retryHandler;
    public MediaSourceEventListener.EventDispatcher eventDispatcher;
    public PlaylistLoader playlistLoader;
    public Loader loader;
    public Uri uri;

    /**
     * The handler posts onto the looper returned by Util.getCurrentOrMainLooper.
     */
    public SteeringManifestLoader(DataSource.Factory dataSourceFactory) {
        this.dataSourceFactory = dataSourceFactory;
        this.loadCallback = new SteeringLoadCallback(this);
        Looper looper = Util.getCurrentOrMainLooper();
        handler = Clock.DEFAULT.createHandler(looper, null);
    }

    /**
     * Takes the start time as the elapsed real time and the end time as the load duration, plus the
     * uri, response headers and bytes loaded from the request's data source.
     */
    public static LoadEventInfo createLoadEventInfo(ParsingLoadable loadRequest, long startUs, long endUs) {
        return new LoadEventInfo(loadRequest.loadTaskId, loadRequest.dataSpec, loadRequest.getUri(),
                loadRequest.getResponseHeaders(), startUs, endUs, loadRequest.bytesLoaded());
    }

    public final void loadSteeringManifest() {
        // Needs prepared set and uri, steeringState and loader non-null; the getClass calls fail
        // with NullPointerException otherwise.
        Assertions.checkState(this.prepared);
        Uri uri = this.uri;
        uri.getClass();
        Uri.Builder uriBuilder = uri.buildUpon();
        Object[] keysAndValues = new Object[4];
        keysAndValues[0] = "_HLS_pathway";
        SteeringState steeringState = this.steeringState;
        steeringState.getClass();
        PathwayState currentVariant = (PathwayState) steeringState.currentVariant;
        // The current variant must carry a pathway, or this throws before any request is built.
        Assertions.checkState(currentVariant.hasPathway);
        String pathway = (String) (keysAndValues[1] = currentVariant.pathway);
        keysAndValues[2] = "_HLS_throughput";
        // The throughput estimate is sent as its decimal string form.
        String throughput = (String) (keysAndValues[3] = String.valueOf(currentVariant.throughputMeter.getBitrateEstimate()));
        // keysAndValues alternates keys and values, giving two entries; ImmutableMap.of rejects a
        // null pathway or throughput.
        ImmutableMap<Object, String> queryParameters = ImmutableMap.of(keysAndValues[0], pathway, keysAndValues[2], throughput);
        // Query parameters are appended in sorted key order.
        for (Map.Entry entry : new TreeMap<>(queryParameters).entrySet()) {
            uriBuilder.appendQueryParameter((String) entry.getKey(), (String) entry.getValue());
        }
        Uri steeringUri = uriBuilder.build();
        steeringUri.getClass();
        // A GET of the whole resource with no body, headers or flags.
        DataSpec dataSpec = new DataSpec(steeringUri);
        // The load request takes its data source from dataSourceFactory and uses a fresh
        // SteeringManifestParser.
        ParsingLoadable loadRequest = new ParsingLoadable(this.dataSourceFactory.createDataSource(), dataSpec, 8, new SteeringManifestParser());
        Loader loader = this.loader;
        loader.getClass();
        // Completion and errors come back through loadCallback, a SteeringLoadCallback built around
        // this object.
        loader.startLoading(loadRequest, this.loadCallback, 0);
    }
}
