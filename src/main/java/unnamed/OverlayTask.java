/*
 * The HUD's delayed jobs, by kind: 0 hides the controls after the auto-hide delay; 1 applies the
 * seek gathered by seekBy once the keys have rested.
 */
package unnamed;

public final class OverlayTask implements Runnable {
    public final PlayerOverlay overlay;
    public final byte kind;

    public OverlayTask(PlayerOverlay overlay, byte kind) {
        this.overlay = overlay;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 0) {
            overlay.setShown(false);
            return;
        }
        long target = overlay.pendingSeek;
        overlay.pendingSeek = -1L;
        if (target >= 0L) {
            ((PlaybackController) overlay.commands.target).seekTo(target);
        }
        overlay.updateProgress();
    }
}
