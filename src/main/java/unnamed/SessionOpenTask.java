/*
 * Kind 10 answers the Webshare connection check of a hero-panel activation: once connected, the
 * episode of the payload starts playing, with the hero image as the wallpaper of the floating
 * player.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

public final class SessionOpenTask implements Function1 {
    public final MediaLoader loader;
    public final JSONObject payload;
    public final Drawable drawable;
    public final byte kind;

    public SessionOpenTask(MediaLoader loader, JSONObject payload, Drawable drawable, byte kind) {
        this.loader = loader;
        this.payload = payload;
        this.drawable = drawable;
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object connected) {
        if (Boolean.TRUE.equals(connected)) {
            loader.startPlayback("play", payload, drawable, null);
        }
        return Unit.INSTANCE;
    }
}
