/*
 * The HUD's command sink: it keeps the object that commands are meant for and passes each command
 * string on. Kind 26 is bound to a PlaybackController and calls its handleCommand; kind 27 to the
 * floating player's MiniCardHolder.
 */
package unnamed;

public final class BoundAction {
    public final Object target;
    public final byte kind;

    public BoundAction(Object target, byte kind) {
        this.target = target;
        this.kind = kind;
    }

    public final void dispatch(String command) {
        switch (kind) {
            case 26:
                ((PlaybackController) target).handleCommand(command);
                return;
            case 27:
                ((MiniCardHolder) target).dispatch(command);
                return;
            default:
                throw new IllegalStateException("BoundAction kind " + kind);
        }
    }
}
