/*
 * The seek buttons' actions: kind 0 goes back 10 s, kind 1 forward 10 s.
 */
package unnamed;

public final class ControlAction implements Runnable {
    public final Listener listener;
    public final byte kind;

    public ControlAction(Listener listener, byte kind) {
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    public final void run() {
        listener.seek(kind == 0 ? -10000L : 10000L);
    }
}
