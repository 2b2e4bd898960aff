/*
 * An exception for a failed audio track setup. Its message lists the sample rate, channel config,
 * encoding and buffer size and the Format, adds "(recoverable)" when flagged, and keeps the
 * Format, the flag and an Exception cause.
 */
package unnamed;

import androidx.media3.common.Format;

public final class AudioTrackInitException
extends Exception {
    public final Format format;
    public final boolean recoverable;

    public AudioTrackInitException(int sampleRate, int channelConfig, int encoding, int bufferSize, Format format, boolean recoverable, Exception cause) {
        super(new StringBuilder("AudioTrack init failed 0 Config(").append(sampleRate).append(", ").append(channelConfig).append(", ")
                .append(encoding).append(", ").append(bufferSize).append(") ").append(format).append(recoverable ? " (recoverable)" : "").toString(),
                cause);
        this.recoverable = recoverable;
        this.format = format;
    }
}
