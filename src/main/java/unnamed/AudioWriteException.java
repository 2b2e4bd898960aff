/*
 * Reports a failed AudioTrack write, carrying the error code, the Dimension format in use and a
 * retryable flag.
 */
package unnamed;

public final class AudioWriteException extends Exception {
    public final boolean retryable;
    public final int errorCode;
    public final Dimension format;

    public AudioWriteException(int errorCode, Dimension format, boolean retryable) {
        super(Formatter.concat(errorCode, "AudioTrack write failed: "));
        this.retryable = retryable;
        this.errorCode = errorCode;
        this.format = format;
    }
}
