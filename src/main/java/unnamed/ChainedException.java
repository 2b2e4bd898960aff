/*
 * Passes the message, cause and numeric code unchanged to DataSourceException.
 */
package unnamed;

import androidx.media3.datasource.DataSourceException;

public final class ChainedException extends DataSourceException {
    public ChainedException(String message, Exception cause, int code) {
        super(message, cause, code);
    }
}
