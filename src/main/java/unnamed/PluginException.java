/*
 * Checked exception built from a message, a cause, or both, passed on to media3's DecoderException.
 */
package unnamed;

import androidx.media3.decoder.DecoderException;

public class PluginException extends DecoderException {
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
