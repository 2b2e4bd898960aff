/*
 * Stores the tracks the player reported and the chosen audio and subtitle track, then pushes the
 * state (on the main thread).
 */
package unnamed;

import org.json.JSONObject;

public final class TrackUpdate implements Runnable {
    public final PlaybackController controller;
    public final JSONObject tracks;
    public final int audio;
    public final int subtitle;

    public TrackUpdate(PlaybackController controller, JSONObject tracks, int audio, int subtitle) {
        this.controller = controller;
        this.tracks = tracks;
        this.audio = audio;
        this.subtitle = subtitle;
    }

    @Override
    public final void run() {
        ContentInfo state = controller.playbackState;
        state.tracks = tracks;
        state.playing = true;
        state.selectedAudio = audio;
        state.selectedSubtitle = subtitle < 0 ? null : subtitle;
        controller.pushState();
    }
}
