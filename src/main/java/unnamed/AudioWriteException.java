/*
 * Reports a failed AudioTrack write, carrying the error code, the Format in use and a
 * retryable flag.
 */
package unnamed;

import androidx.media3.common.Format;

public final class AudioWriteException extends Exception {
    public final boolean retryable;
    public final int errorCode;
    public final Format format;

    public AudioWriteException(int errorCode, Format format, boolean retryable) {
        super("AudioTrack write failed: " + errorCode);
        this.retryable = retryable;
        this.errorCode = errorCode;
        this.format = format;
    }
}
