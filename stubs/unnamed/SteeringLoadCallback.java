/*
 * Stand-in for the Loader.Callback of an HLS content-steering manifest load, which media3 1.8.0
 * does not have. Content steering is not joined to this media3, so a finished or failed load is not
 * handled.
 */
package unnamed;

import androidx.media3.exoplayer.upstream.Loader;
import androidx.media3.exoplayer.upstream.ParsingLoadable;

import java.io.IOException;

public final class SteeringLoadCallback implements Loader.Callback<ParsingLoadable<Object>> {
    public final SteeringManifestLoader owner;

    public SteeringLoadCallback(SteeringManifestLoader owner) {
        this.owner = owner;
    }

    @Override
    public void onLoadCompleted(ParsingLoadable<Object> loadable, long elapsedRealtimeMs, long loadDurationMs) {
        throw new UnsupportedOperationException("not joined yet");
    }

    @Override
    public void onLoadCanceled(ParsingLoadable<Object> loadable, long elapsedRealtimeMs, long loadDurationMs, boolean released) {
        // A canceled load leaves the steering state as it was.
    }

    @Override
    public Loader.LoadErrorAction onLoadError(ParsingLoadable<Object> loadable, long elapsedRealtimeMs, long loadDurationMs, IOException error, int errorCount) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
