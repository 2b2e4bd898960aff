/*
 * The open remote screen: its buttons and menu items become player.v1 commands POSTed to the
 * server for the device (tv/api/remote-playback/command); the reply (a failure toasts) and a
 * fresh poll follow. Closing the screen stops the poller.
 */
package unnamed;

import android.os.Handler;

import cz.bradevex.plugin.ScreenHandle;
import cz.bradevex.plugin.Ui;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RemoteScreenHandle implements ScreenHandle {
    public final RemoteContext context;
    public final String deviceId;
    public final KodiRemoteScreen screen;
    public final Ui ui;
    public final Handler handler;
    public final RemotePlaybackPoller poller;

    public RemoteScreenHandle(RemoteContext context, String deviceId, KodiRemoteScreen screen, Ui ui, Handler handler, RemotePlaybackPoller poller) {
        this.context = context;
        this.deviceId = deviceId;
        this.screen = screen;
        this.ui = ui;
        this.handler = handler;
        this.poller = poller;
    }

    @Override
    public final void event(String type, String json) {
        try {
            // Other event types send nothing.
            if (!type.equals("button") && !type.equals("menuItem")) return;
            String id = new JSONObject(json).optString("id");
            // The last polled reply, shared with the poller; it is null before the first poll
            // arrives.
            JSONObject data = (JSONObject) context.data;
            JSONObject snapshot = data != null ? data.optJSONObject("snapshot") : null;
            JSONObject command;
            switch (id) {
                case "back":
                    // Seeks are relative offsets: -10 for back and +30 for forward.
                    command = new JSONObject().put("action", "seek").put("position", new JSONObject().put("offset", -10));
                    break;
                case "forward":
                    command = new JSONObject().put("action", "seek").put("position", new JSONObject().put("offset", 30));
                    break;
                case "pause":
                case "resume":
                case "stop":
                case "previous":
                case "next":
                    command = new JSONObject().put("action", id);
                    break;
                case "mute":
                    // Toggles mute by sending the opposite of the snapshot's muted flag; with no
                    // snapshot yet it sends muted = true.
                    command = new JSONObject().put("action", "mute").put("muted", snapshot == null || !snapshot.optBoolean("muted"));
                    break;
                // This exact match comes before the prefix checks below, so "subtitle:off" never
                // reaches parseInt.
                case "subtitle:off":
                    command = new JSONObject().put("action", "subtitles").put("track", new JSONObject().put("enabled", false));
                    break;
                default:
                    if (id.startsWith("audio:")) {
                        // substring(6) drops "audio:", so "audio:2" gives index 2; a non-numeric
                        // suffix throws NumberFormatException, which the catch passes on
                        // unchecked.
                        command = new JSONObject().put("action", "audio").put("track", new JSONObject().put("index", Integer.parseInt(id.substring(6))));
                    } else if (id.startsWith("subtitle:")) {
                        // substring(9) drops "subtitle:", so "subtitle:1" gives index 1.
                        command = new JSONObject().put("action", "subtitles").put("track", new JSONObject().put("index", Integer.parseInt(id.substring(9))));
                    } else {
                        // Unknown ids send no request.
                        return;
                    }
            }
            // Each event sends a single command in the "commands" array, addressed to this device.
            String body = new JSONObject().put("target", deviceId).put("commands", new JSONArray().put(command)).toString();
            String path = "tv/api/remote-playback/command";
            // The reply goes through a ReplyDispatcher, along with a kind 9 ChannelTask that
            // carries the ui, handler and poller.
            screen.host.net().request("POST", path, body,
                    new ReplyDispatcher(screen, new ChannelTask(ui, deviceId, handler, poller, (byte) 9), path, (byte) 3));
        } catch (Throwable thrown) {
            // Checked exceptions such as JSONException are rethrown as they are, without wrapping.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final void close() {
        // Only queued runs of the poller are removed; a run that is already executing still
        // finishes.
        handler.removeCallbacks(poller);
    }

    /**
     * T is inferred as an unchecked type, so the checked exception needs no declaration; the
     * method never returns, and its return type lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
