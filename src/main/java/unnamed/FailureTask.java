/*
 * Runnable that reports a player failure to the controller on the main thread (kind 2).
 */
package unnamed;

public final class FailureTask implements Runnable {
    public final PlaybackController controller;
    public final String code;
    public final String message;
    public final byte kind;

    public FailureTask(PlaybackController controller, String code, String message, byte kind) {
        this.controller = controller;
        this.code = code;
        this.message = message;
        this.kind = kind;
    }

    @Override
    public final void run() {
        controller.onPlaybackFailed(code, message);
    }
}
