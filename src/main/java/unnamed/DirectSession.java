/*
 * The PlayerHolder of the direct route: a DirectPlayer, which demuxes and decodes the Webshare file
 * itself and draws its subtitles into its own view.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.media3.exoplayer.ExoPlayer;

import cz.bradevex.tv.direct.DirectPlayer;

import org.json.JSONObject;

public final class DirectSession implements PlayerHolder {
    public final DirectPlayer player;

    /**
     * Builds the DirectPlayer at once from the given options and events, so the session holds a
     * working player from construction until release() is called.
     */
    public DirectSession(Context context, DirectPlayer.Options options, DirectPlayer.Events events) {
        this.player = new DirectPlayer(context, options, events);
    }

    @Override
    public final ExoPlayer exoPlayer() {
        return player.player();
    }

    @Override
    public final View view() {
        return player.view();
    }

    @Override
    public final void place(Rect rect) {
        player.setPlace(rect);
    }

    /**
     * The info JSON is exactly what the player's stats() returns; nothing is added or removed
     * here.
     */
    @Override
    public final JSONObject getInfo() {
        return player.stats();
    }

    @Override
    public final void selectAudio(int index) {
        player.setAudio(index);
    }

    @Override
    public final void selectSubtitle(int index) {
        player.setSubtitle(index);
    }

    /**
     * Both indexes go to the player in one choose call rather than a setAudio followed by a
     * setSubtitle.
     */
    @Override
    public final void selectTracks(int audio, int subtitle) {
        player.choose(audio, subtitle);
    }

    @Override
    public final void setSubtitleSize(int percent) {
        player.setSubtitleSize(percent);
    }

    @Override
    public final void setSubtitleDelay(int ms) {
        player.setSubtitleDelay(ms);
    }

    @Override
    public final void setAudioDelay(int ms) {
        player.setAudioDelay(ms);
    }

    /**
     * Releases the DirectPlayer, but the field still refers to it afterwards.
     */
    @Override
    public final void release() {
        player.release();
    }
}
