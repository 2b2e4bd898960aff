/*
 * Part of the app server's stand-in (AppServer): sync/playback/report, sync/playback/ack, tv/api/remote-playback/state and command.
 */
package cz.bradevex.server;

import java.util.Map;

final class RemoteRoutes implements AppServer.Route {
    final AppServer server;

    RemoteRoutes(AppServer server) {
        this.server = server;
    }

    @Override
    public String answer(String method, String path, Map<String, String> query, String body) throws Exception {
        throw new AppServer.Status(404, "not written yet: " + method + " " + path);
    }
}
