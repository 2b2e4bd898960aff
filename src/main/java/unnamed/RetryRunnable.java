/*
 * One more look, 250 ms later, for the new player a remote action waits for.
 */
package unnamed;

import org.json.JSONObject;

public final class RetryRunnable implements Runnable {
    public final PlaybackSync owner;
    public final PlaybackController previous;
    public final JSONObject position;
    public final ResumeTask task;
    /**
     * Milliseconds waited so far; each retry adds 250.
     */
    public final long waited;

    public RetryRunnable(PlaybackSync owner, PlaybackController previous, JSONObject position, ResumeTask task, long waited) {
        this.owner = owner;
        this.previous = previous;
        this.position = position;
        this.task = task;
        this.waited = waited;
    }

    @Override
    public final void run() {
        // Passes on the wait plus 250 ms. Starting from 0, the third run passes 750;
        // awaitPlayerAndRun decides whether to keep waiting.
        owner.awaitPlayerAndRun(previous, position, task, waited + 250L);
    }
}
