/*
 * An exception for a failed audio track setup. Its message lists four integer settings and the
 * Format config, adds "(recoverable)" when flagged, and keeps the config, the flag and an
 * Exception cause.
 */
package unnamed;

import androidx.media3.common.Format;

public final class AudioTrackInitException
extends Exception {
    public final Format config;
    public final boolean recoverable;

    public AudioTrackInitException(int n, int n2, int n3, int n4, Format dimension, boolean bl, Exception cause) {
        super(new StringBuilder("AudioTrack init failed 0 Config(").append(n).append(", ").append(n2).append(", ")
                .append(n3).append(", ").append(n4).append(") ").append(dimension).append(bl ? " (recoverable)" : "").toString(),
                cause);
        this.recoverable = bl;
        this.config = dimension;
    }
}
