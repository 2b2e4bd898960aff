/*
 * Wraps an exception as its cause and keeps the related Format in format.
 */
package unnamed;

import androidx.media3.common.Format;

public final class ParseFailureException extends Exception {
    public final Format format;

    public ParseFailureException(Exception cause, Format format) {
        super(cause);
        this.format = format;
    }
}
