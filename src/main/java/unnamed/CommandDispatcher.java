/*
 * Routes a JSON payload to a PlaybackSync based on the mode fixed at construction. Mode 0
 * unpacks a "command" object and passes its action list to processActions, and any other mode only
 * asks the playback sync to report its state. Every path returns Unit.INSTANCE.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CommandDispatcher implements Function1 {
    public final byte mode;
    public final PlaybackSync playbackSync;

    public CommandDispatcher(PlaybackSync playbackSync, byte mode) {
        this.mode = mode;
        this.playbackSync = playbackSync;
    }

    @Override
    public final Object invoke(Object data) {
        try {
            switch (mode) {
                case 0:
                    JSONObject json = (JSONObject) data;
                    // A payload without a "command" object is ignored. One that has it but lacks a
                    // "commands" array throws from getJSONArray, and the catch below rethrows that
                    // unchecked.
                    JSONObject command = json.optJSONObject("command");
                    if (command != null) {
                        JSONArray commands = command.getJSONArray("commands");
                        // Action processing starts at index 0 with a fresh empty array.
                        playbackSync.processActions(command, commands, 0, new JSONArray());
                    }
                    return Unit.INSTANCE;
                default:
                    playbackSync.reportState();
                    return Unit.INSTANCE;
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
