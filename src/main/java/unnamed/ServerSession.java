/*
 * The PlayerHolder of the server route: an ExoPlayer playing the stream of a server playback
 * session ({sessionId, url, tracks}). A track change is POSTed to the session
 * (SessionTrackRequest) and the stream the server answers with is loaded at the same position.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.DecoderCounters;
import androidx.media3.exoplayer.ExoPlayer;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

public final class ServerSession implements PlayerHolder {
    public final AppServerClient source;
    public final TaskExecutor executor;
    public final PlaybackController controller;
    public final ExoPlayer player;
    public String sessionId;
    public int audio;
    public int subtitle = -1;
    public int subtitleSize = 100;
    public int subtitleDelay;
    public int audioDelay;

    public ServerSession(Context context, AppServerClient source, TaskExecutor executor, PlaybackController controller) {
        this.source = source;
        this.executor = executor;
        this.controller = controller;
        this.player = new ExoPlayer.Builder(context).build();
        player.addListener(new Player.Listener() {
            @Override
            public void onPlayerError(PlaybackException error) {
                controller.onFailed("server", error.getErrorCodeName());
            }
        });
    }

    /** Plays the session's stream from startMs and hands its tracks to the controller. */
    public final void load(JSONObject payload, long startMs) {
        String id = payload.optString("sessionId");
        if (id.length() > 0) sessionId = id;
        player.setMediaItem(MediaItem.fromUri(payload.optString("url")), Math.max(0L, startMs));
        player.prepare();
        player.setPlayWhenReady(true);
        JSONObject tracks = payload.optJSONObject("tracks");
        // Posted, so the controller chooses the tracks once this player is attached to it.
        if (tracks != null) controller.mainHandler.post(() -> controller.onTracks(tracks));
    }

    @Override
    public final ExoPlayer exoPlayer() {
        return player;
    }

    @Override
    public final View view() {
        return null;
    }

    @Override
    public final void place(Rect rect) {
    }

    @Override
    public final JSONObject getInfo() {
        try {
            JSONObject info = new JSONObject().put("container", "hls").put("sessionId", sessionId)
                    .put("duration", player.getDuration() / 1000.0).put("buffered", player.getTotalBufferedDuration() / 1000.0);
            // What the statistics overlay shows of the stream: its formats and the frames drawn.
            Format video = player.getVideoFormat();
            if (video != null) {
                info.put("video", video.sampleMimeType.substring(video.sampleMimeType.indexOf('/') + 1))
                        .put("width", video.width).put("height", video.height).put("fps", video.frameRate);
            }
            Format audio = player.getAudioFormat();
            if (audio != null) {
                info.put("audio", audio.sampleMimeType.substring(audio.sampleMimeType.indexOf('/') + 1))
                        .put("channels", audio.channelCount).put("sampleRate", audio.sampleRate);
            }
            DecoderCounters counters = player.getVideoDecoderCounters();
            if (counters != null) {
                info.put("rendered", counters.renderedOutputBufferCount).put("dropped", counters.droppedBufferCount);
            }
            return info;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final void selectAudio(int index) {
        selectTracks(index, subtitle);
    }

    @Override
    public final void selectSubtitle(int index) {
        selectTracks(audio, index);
    }

    /** The first choice only records the tracks the session already plays with. */
    @Override
    public final void selectTracks(int audio, int subtitle) {
        boolean changed = audio != this.audio || subtitle != this.subtitle;
        this.audio = audio;
        this.subtitle = subtitle;
        if (!changed || sessionId == null) return;
        long position = player.getCurrentPosition();
        executor.execute(new SessionTrackRequest(this, sessionId, audio, subtitle < 0 ? null : subtitle, position),
                new Function1() {
                    @Override
                    public Object invoke(Object reply) {
                        JSONObject payload = (JSONObject) reply;
                        // The tracks of the new stream are already chosen; they are not offered again.
                        payload.remove("tracks");
                        // A paused player stays paused on the new stream.
                        boolean playing = player.getPlayWhenReady();
                        load(payload, position);
                        player.setPlayWhenReady(playing);
                        return Unit.INSTANCE;
                    }
                },
                new Function1() {
                    @Override
                    public Object invoke(Object error) {
                        String message = ((Throwable) error).getMessage();
                        controller.onFailed("server", message == null ? "" : message);
                        return Unit.INSTANCE;
                    }
                });
    }

    @Override
    public final void setSubtitleSize(int percent) {
        this.subtitleSize = percent;
    }

    @Override
    public final void setSubtitleDelay(int ms) {
        this.subtitleDelay = ms;
    }

    @Override
    public final void setAudioDelay(int ms) {
        this.audioDelay = ms;
    }

    @Override
    public final void release() {
        player.release();
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
