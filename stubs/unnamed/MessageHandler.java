// Stand-in for media3's SystemHandlerWrapper (package-private): wraps an Android Handler.
package unnamed;

import android.os.Handler;

public class MessageHandler {
    public final Handler handler;

    public MessageHandler(Handler handler) {
        this.handler = handler;
    }
}
