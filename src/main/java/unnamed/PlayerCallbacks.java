/*
 * Callback contract where only createProducer must be implemented; the event, start and stop hooks
 * default to doing nothing.
 */
package unnamed;

import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.upstream.CmcdConfiguration;

public interface PlayerCallbacks {
    default void onEvent(CmcdConfiguration.Factory factory) {
    }

    default void onStart() {
    }

    default void onStop() {
    }

    MediaSource createProducer(MediaItem mediaItem);
}
