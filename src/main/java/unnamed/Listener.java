/*
 * What the HUD's controls and option panel report: the tracks and more buttons, play/pause, a
 * seek by some milliseconds, a command button, a chosen option row, a step on a value row, and a
 * dismissal of the panel.
 */
package unnamed;

public interface Listener {
    void tracks();

    void more();

    void playPause();

    void seek(long deltaMs);

    void command(String command);

    void select(String id, boolean stay);

    void step(String id, int delta);

    void dismiss();
}
