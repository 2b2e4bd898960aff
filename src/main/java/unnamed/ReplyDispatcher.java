/*
 * Adapts a network reply to one of five owner types, where kind picks both the cast applied to
 * owner and where the outcome goes. On success the result string is wrapped with the callback and
 * queued on the owner's queue; kind 2 instead posts it to the main handler. On failure the payload
 * is either queued as a Function0 or, for kinds 2 and 3, logged as the request path. Any kind above
 * 3 falls into the PlaybackHelper branch, so kind must match the owner passed in or the cast
 * throws.
 */
package unnamed;

import cz.bradevex.plugin.Reply;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class ReplyDispatcher implements Reply {
    public final byte kind;
    public final Object owner;
    public final Function1 callback;
    public final Object payload;

    public ReplyDispatcher(Object owner, Function1 callback, Object payload, byte kind) {
        this.kind = kind;
        this.owner = owner;
        this.callback = callback;
        this.payload = payload;
    }

    @Override
    public final void ok(String result) {
        // A null result throws NullPointerException here, before anything is queued.
        result.getClass();
        switch (kind) {
            case 0:
                // Each branch gives ReplyResult its own tag, from 1 to 4, along with the callback
                // and result.
                TaskExecutor executor = (TaskExecutor) owner;
                ((TaskExecutor) executor.delegate).enqueue(new ReplyResult(callback, result, (byte) 1));
                break;
            case 1:
                MediaLoader loader = (MediaLoader) owner;
                loader.executor.enqueue(new ReplyResult(callback, result, (byte) 2));
                break;
            case 2:
                PlaybackSync controller = (PlaybackSync) owner;
                controller.mainHandler.post(new ReplyTask(callback, this, result));
                break;
            case 3:
                KodiRemoteScreen screen = (KodiRemoteScreen) owner;
                screen.executor.enqueue(new ReplyResult(callback, result, (byte) 3));
                break;
            default:
                PlaybackHelper helper = (PlaybackHelper) owner;
                ((TaskExecutor) helper.state).enqueue(new ReplyResult(callback, result, (byte) 4));
                break;
        }
    }

    public final void failed(String error, String message) {
        error.getClass();
        message.getClass();
        switch (kind) {
            case 0:
                TaskExecutor executor = (TaskExecutor) owner;
                ((TaskExecutor) executor.delegate).enqueue((Function0) payload);
                break;
            case 1:
                MediaLoader loader = (MediaLoader) owner;
                loader.executor.enqueue((Function0) payload);
                break;
            case 2:
                PlaybackSync controller = (PlaybackSync) owner;
                // For kinds 2 and 3 the payload must be the String request path. It appears only
                // in the warning, and the callback is never notified.
                String path = (String) payload;
                controller.host.log().warn("playback " + path + " failed: " + error);
                break;
            case 3:
                KodiRemoteScreen screen = (KodiRemoteScreen) owner;
                String remotePath = (String) payload;
                screen.host.log().warn("remote " + remotePath + " failed: " + error);
                break;
            default:
                PlaybackHelper helper = (PlaybackHelper) owner;
                ((TaskExecutor) helper.state).enqueue((Function0) payload);
                break;
        }
    }
}
