/*
 * Passes the message, cause and numeric code unchanged to CodedException.
 */
package unnamed;

public final class ChainedException extends CodedException {
    public ChainedException(String message, Exception cause, int code) {
        super(message, cause, code);
    }
}
