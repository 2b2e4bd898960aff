/*
 * Runnables on the main thread: a reply body handed to its callback, or (kind 16) the display mode
 * matched to the video track of the tracks the player reported (its frame rate and size).
 */
package unnamed;

import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

public final class ReplyTask implements Runnable {
    public final Object owner;
    public final Object value;
    public final Object result;
    public final byte kind;

    public ReplyTask(Function1 callback, ReplyDispatcher dispatcher, String result) {
        this.owner = callback;
        this.value = dispatcher;
        this.result = result;
        this.kind = -1;
    }

    public ReplyTask(Object owner, Object value, byte kind) {
        this.owner = owner;
        this.value = value;
        this.result = null;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 16: {
                PlaybackController controller = (PlaybackController) owner;
                JSONObject video = ((JSONObject) value).optJSONObject("video");
                if (video != null && controller.active) {
                    controller.pluginHost.device().displayMode((float) video.optDouble("fps", 0.0), video.optInt("width"), video.optInt("height"));
                }
                return;
            }
            default:
                ((Function1) owner).invoke(result);
        }
    }
}
