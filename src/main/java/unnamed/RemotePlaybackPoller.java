/*
 * Polls remote playback state every two seconds. Each run issues a GET for the state with tracks
 * included, then re-posts itself on the handler.
 */
package unnamed;

import android.os.Handler;

import cz.bradevex.plugin.ScreenSink;
import cz.bradevex.plugin.Ui;

public final class RemotePlaybackPoller implements Runnable {
    public final KodiRemoteScreen owner;
    public final Handler handler;
    public final RemoteContext queue;
    public final String name;
    public final ScreenSink sink;
    public final String id;
    public final Ui ui;

    public RemotePlaybackPoller(KodiRemoteScreen owner, Handler handler, RemoteContext queue,
                                String name, ScreenSink sink, String id, Ui ui) {
        this.owner = owner;
        this.handler = handler;
        this.queue = queue;
        this.name = name;
        this.sink = sink;
        this.id = id;
        this.ui = ui;
    }

    @Override
    public final void run() {
        KodiRemoteScreen s = this.owner;
        RemoteStateRequest cb = new RemoteStateRequest(queue, name, s, sink, id, ui);
        // Kind 3 routes the reply through the owner's dispatcher, and on failure the path passed
        // as payload is logged.
        s.host.net().request("GET", "tv/api/remote-playback/state?tracks=1", null,
                new ReplyDispatcher(s, cb, "tv/api/remote-playback/state?tracks=1", (byte) 3));
        // The next run is scheduled without waiting for the reply, so a slow response can overlap
        // the next poll.
        handler.postDelayed(this, 2000L);
    }
}
