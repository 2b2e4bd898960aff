/*
 * Passes a cause, an optional message and an int reason straight to DataSourceException.
 */
package unnamed;

import androidx.media3.datasource.DataSourceException;

public final class ErrorCodeException extends DataSourceException {

    public ErrorCodeException(Exception cause, int reason) {
        super(cause, reason);
    }

    public ErrorCodeException(String message, Exception cause, int reason) {
        super(message, cause, reason);
    }
}
