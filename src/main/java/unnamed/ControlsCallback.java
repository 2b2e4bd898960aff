/*
 * The HUD's Listener: panel buttons open the option panel, seeks are gathered by the overlay, and
 * every command goes to the command sink, which hands it to the PlaybackController.
 */
package unnamed;

public final class ControlsCallback implements Listener {
    public final PlayerOverlay overlay;
    public final BoundAction commands;

    public ControlsCallback(PlayerOverlay overlay, BoundAction commands) {
        this.overlay = overlay;
        this.commands = commands;
    }

    @Override
    public final void tracks() {
        overlay.showOptions(false);
    }

    @Override
    public final void more() {
        overlay.showOptions(true);
    }

    @Override
    public final void playPause() {
        ((PlaybackController) commands.target).togglePlayPause();
        overlay.setShown(true);
    }

    @Override
    public final void seek(long deltaMs) {
        overlay.seekBy(deltaMs);
    }

    @Override
    public final void command(String command) {
        commands.dispatch(command);
    }

    /** A chosen row sends its id; the panel closes unless the row asks to stay. */
    @Override
    public final void select(String id, boolean stay) {
        commands.dispatch(id);
        if (!stay) {
            overlay.hide();
        }
    }

    /** A value row sends "step:<key>:<delta>", e.g. "step:audioDelay:-1". */
    @Override
    public final void step(String id, int delta) {
        commands.dispatch(id + ":" + delta);
    }

    @Override
    public final void dismiss() {
        overlay.hide();
    }
}
