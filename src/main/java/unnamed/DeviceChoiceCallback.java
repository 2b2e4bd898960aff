/*
 * The answer of the "play where?" list. "here" plays on this device (playHere.start()); any
 * other id is a remote device target, which is sent a player.v1 play command for params (from the
 * beginning when restart is set) through the app server, and its remote screen is opened.
 */
package unnamed;

import cz.bradevex.plugin.PluginHost;
import cz.bradevex.plugin.Reply;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DeviceChoiceCallback implements Reply {
    public final TaskExecutor executor;
    public final LocalPlayback playHere;
    public final JSONObject params;
    public final boolean restart;

    public DeviceChoiceCallback(TaskExecutor executor, LocalPlayback playHere, JSONObject params, boolean restart) {
        this.executor = executor;
        this.playHere = playHere;
        this.params = params;
        this.restart = restart;
    }

    @Override
    public final void ok(String result) {
        try {
            String target = new JSONObject(result).optString("id");
            if (target.equals("here")) {
                playHere.start();
                return;
            }
            JSONObject command = new JSONObject().put("action", "play")
                    .put("mediaType", params.getString("media"))
                    .put("tmdbId", params.getInt("tmdbId"));
            if (!params.isNull("season") && params.has("season")) {
                command.put("season", params.getInt("season"));
            }
            if (!params.isNull("episode") && params.has("episode")) {
                command.put("episode", params.getInt("episode"));
            }
            if (restart) {
                command.put("start", "beginning");
            }
            PluginHost host = (PluginHost) executor.host;
            host.net().request("POST", "tv/api/remote-playback/command",
                    new JSONObject().put("target", target).put("commands", new JSONArray().put(command)).toString(),
                    new DialogAdapter(null, new LoadResultCallback((byte) 15), (byte) 2));
            host.ui().navigate("remote/" + target);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public final void failed(String error, String message) {
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
