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
        byte k = this.kind;
        Function1 callback = this.callback;
        Object owner = this.owner;
        // A null result throws NullPointerException here, before anything is queued.
        result.getClass();
        switch (k) {
            case 0:
                // Each branch gives ReplyResult its own tag, from 1 to 4, along with the callback
                // and result.
                TaskExecutor m1 = (TaskExecutor) owner;
                ((TaskExecutor) m1.delegate).enqueue(new ReplyResult(callback, result, (byte) 1));
                break;
            case 1:
                MediaLoader ml = (MediaLoader) owner;
                ml.executor.enqueue(new ReplyResult(callback, result, (byte) 2));
                break;
            case 2:
                PlaybackSync pc = (PlaybackSync) owner;
                pc.mainHandler.post(new ReplyTask(callback, this, result));
                break;
            case 3:
                KodiRemoteScreen kr = (KodiRemoteScreen) owner;
                kr.executor.enqueue(new ReplyResult(callback, result, (byte) 3));
                break;
            default:
                PlaybackHelper ph = (PlaybackHelper) owner;
                ((TaskExecutor) ph.state).enqueue(new ReplyResult(callback, result, (byte) 4));
                break;
        }
    }

    public final void failed(String error, String message) {
        byte k = this.kind;
        Object p = this.payload;
        Object owner = this.owner;
        error.getClass();
        message.getClass();
        switch (k) {
            case 0:
                TaskExecutor m1 = (TaskExecutor) owner;
                ((TaskExecutor) m1.delegate).enqueue((Function0) p);
                break;
            case 1:
                MediaLoader ml = (MediaLoader) owner;
                ml.executor.enqueue((Function0) p);
                break;
            case 2:
                PlaybackSync pc = (PlaybackSync) owner;
                // For kinds 2 and 3 the payload must be the String request path. It appears only
                // in the warning, and the callback is never notified.
                String url = (String) p;
                pc.host.log().warn("playback " + url + " failed: " + error);
                break;
            case 3:
                KodiRemoteScreen kr = (KodiRemoteScreen) owner;
                String rurl = (String) p;
                kr.host.log().warn("remote " + rurl + " failed: " + error);
                break;
            default:
                PlaybackHelper ph = (PlaybackHelper) owner;
                ((TaskExecutor) ph.state).enqueue((Function0) p);
                break;
        }
    }
}
