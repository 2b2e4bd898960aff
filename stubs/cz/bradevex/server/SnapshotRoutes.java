/*
 * Part of the app server's stand-in (AppServer): tv/api/playback/snapshots and tv/api/playback/snapshot/....
 */
package cz.bradevex.server;

import java.util.Map;

final class SnapshotRoutes implements AppServer.Route {
    final AppServer server;

    SnapshotRoutes(AppServer server) {
        this.server = server;
    }

    @Override
    public String answer(String method, String path, Map<String, String> query, String body) throws Exception {
        throw new AppServer.Status(404, "not written yet: " + method + " " + path);
    }
}
