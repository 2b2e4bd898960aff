/*
 * Receives numbered messages with serializable payloads, plus a separate close notification.
 */
package unnamed;

import java.io.Serializable;

public interface MessageReceiver {
    void onMessage(int what, Serializable payload);
    void onClose();
}
