/*
 * Passes a cause, an optional message and an int code straight to CodedException.
 */
package unnamed;

import androidx.media3.datasource.DataSourceException;

public final class ErrorCodeException extends DataSourceException {

    public ErrorCodeException(Exception exc, int i) {
        super(exc, i);
    }

    public ErrorCodeException(String str, Exception exc, int i) {
        super(str, exc, i);
    }
}
