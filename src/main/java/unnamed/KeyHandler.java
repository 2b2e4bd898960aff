/*
 * Receives the key events of the player window.
 */
package unnamed;

import android.view.KeyEvent;

public interface KeyHandler {
    boolean key(KeyEvent event);
}
