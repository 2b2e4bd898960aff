/*
 * Media keys from the system media session go to the player held by the session holder: play and
 * pause toggle playback when its state differs, stop stops the player, and a seek moves to the
 * given position.
 */
package unnamed;

import android.media.session.MediaSession;

public final class SessionCallback extends MediaSession.Callback {
    public final SubtitleCueProvider holder;

    public SessionCallback(SubtitleCueProvider holder) {
        this.holder = holder;
    }

    private PlaybackController controller() {
        return (PlaybackController) holder.cache;
    }

    @Override
    public final void onPlay() {
        if (controller().isPaused()) {
            controller().togglePlayPause();
        }
    }

    @Override
    public final void onPause() {
        if (!controller().isPaused()) {
            controller().togglePlayPause();
        }
    }

    @Override
    public final void onStop() {
        controller().handleCommand("player.stop");
    }

    @Override
    public final void onSeekTo(long position) {
        controller().seekTo(position);
    }
}
