/*
 * Receives numbered messages with serializable payloads, plus a separate close notification.
 */
package unnamed;

import java.io.Serializable;

public interface Callback3 {
    void onMessage(int what, Serializable obj);
    void onClose();
}
