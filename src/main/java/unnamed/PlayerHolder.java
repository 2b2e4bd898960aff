/*
 * One playing engine as the controller sees it: the ExoPlayer behind it, the view it draws its own
 * layers into (or null), its statistics and the track, delay and size controls.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;

import androidx.media3.exoplayer.ExoPlayer;

import org.json.JSONObject;

public interface PlayerHolder {
    ExoPlayer exoPlayer();

    View view();

    void place(Rect rect);

    JSONObject getInfo();

    void selectAudio(int index);

    /** -1 turns subtitles off. */
    void selectSubtitle(int index);

    void selectTracks(int audio, int subtitle);

    void setSubtitleSize(int percent);

    void setSubtitleDelay(int ms);

    void setAudioDelay(int ms);

    void release();
}
