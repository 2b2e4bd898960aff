/*
 * Checked exception built from a message, a cause, or both, passed on to Exception.
 */
package unnamed;

public class PluginException extends Exception {
    public PluginException(String message) {
        super(message);
    }

    public PluginException(String message, Throwable cause) {
        super(message, cause);
    }

    public PluginException(Throwable cause) {
        super(cause);
    }
}
