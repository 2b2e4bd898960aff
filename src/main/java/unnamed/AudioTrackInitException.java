/*
 * An exception for a failed audio track setup. Its message lists four integer settings and the
 * Dimension config, adds "(recoverable)" when flagged, and keeps the config, the flag and an
 * AudioTrackError cause.
 */
package unnamed;

public final class AudioTrackInitException
extends Exception {
    public final Dimension config;
    public final boolean recoverable;

    public AudioTrackInitException(int n, int n2, int n3, int n4, Dimension dimension, boolean bl, AudioTrackError cause) {
        super(new StringBuilder("AudioTrack init failed 0 Config(").append(n).append(", ").append(n2).append(", ")
                .append(n3).append(", ").append(n4).append(") ").append(dimension).append(bl ? " (recoverable)" : "").toString(),
                cause);
        this.recoverable = bl;
        this.config = dimension;
    }
}
