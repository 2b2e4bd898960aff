/*
 * Receives the host's player.v1 messages ({"command": {"requestId", "commands": [...]}}) and runs
 * their actions on the playback sync's thread through a mode-0 CommandDispatcher.
 */
package unnamed;

import cz.bradevex.plugin.Reply;

import org.json.JSONObject;

public final class MessageListener implements Reply {
    public final PlaybackSync playbackSync;

    public MessageListener(PlaybackSync playbackSync) {
        this.playbackSync = playbackSync;
    }

    @Override
    public final void ok(String message) {
        playbackSync.mainHandler.post(() -> {
            try {
                new CommandDispatcher(playbackSync, (byte) 0).invoke(new JSONObject(message));
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        });
    }

    @Override
    public final void failed(String error, String message) {
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
