/*
 * Part of the app server's stand-in (AppServer): channels?type=, channels/<id>/program, channels/<id>/play, channels/<id>/progress.
 */
package cz.bradevex.server;

import java.util.Map;

final class ChannelRoutes implements AppServer.Route {
    final AppServer server;

    ChannelRoutes(AppServer server) {
        this.server = server;
    }

    @Override
    public String answer(String method, String path, Map<String, String> query, String body) throws Exception {
        throw new AppServer.Status(404, "not written yet: " + method + " " + path);
    }
}
