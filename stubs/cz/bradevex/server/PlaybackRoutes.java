/*
 * Part of the app server's stand-in (AppServer): playback/sessions and playback/sessions/<id>/tracks.
 */
package cz.bradevex.server;

import java.util.Map;

final class PlaybackRoutes implements AppServer.Route {
    final AppServer server;

    PlaybackRoutes(AppServer server) {
        this.server = server;
    }

    @Override
    public String answer(String method, String path, Map<String, String> query, String body) throws Exception {
        throw new AppServer.Status(404, "not written yet: " + method + " " + path);
    }
}
