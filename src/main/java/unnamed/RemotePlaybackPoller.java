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
    public final RemoteContext context;
    public final String deviceId;
    public final ScreenSink sink;
    public final String route;
    public final Ui ui;

    public RemotePlaybackPoller(KodiRemoteScreen owner, Handler handler, RemoteContext context,
                                String deviceId, ScreenSink sink, String route, Ui ui) {
        this.owner = owner;
        this.handler = handler;
        this.context = context;
        this.deviceId = deviceId;
        this.sink = sink;
        this.route = route;
        this.ui = ui;
    }

    @Override
    public final void run() {
        RemoteStateRequest onState = new RemoteStateRequest(context, deviceId, owner, sink, route, ui);
        // Kind 3 routes the reply through the owner's dispatcher, and on failure the path passed
        // as payload is logged.
        owner.host.net().request("GET", "tv/api/remote-playback/state?tracks=1", null,
                new ReplyDispatcher(owner, onState, "tv/api/remote-playback/state?tracks=1", (byte) 3));
        // The next run is scheduled without waiting for the reply, so a slow response can overlap
        // the next poll.
        handler.postDelayed(this, 2000L);
    }
}
