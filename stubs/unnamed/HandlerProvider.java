// Stand-in for media3's Clock reduced to createHandler, the one method HandlerFactory implements (Clock has five
// more).
package unnamed;

import android.os.Handler;
import android.os.Looper;

public interface HandlerProvider {
    MessageHandler createHandler(Looper looper, Handler.Callback callback);
}
