/*
 * Plays a web-read video through an ExoPlayer built with its own video and audio renderers, and
 * draws subtitles itself on a SubtitleView that follows the player position. open and load build a
 * fresh WebReader and DirectSource for each start. The source then calls onStreams, which posts
 * the track list to the page and blocks its caller on choiceLock for up to CHOICE_MS, until choose
 * gives an audio and subtitle order or the defaults apply. Player errors go to recover, which
 * reloads at the current position with a larger input buffer, decoded sound, a new or software
 * picture decoder, or a delayed reread, and otherwise reports a failure through Events. A watch
 * runnable on the main handler checks every half second for a hardware decoder that never shows a
 * picture, and stats gathers the decoder, stream, counter and reader figures into JSON.
 */
package cz.bradevex.tv.direct;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.decoder.DecoderException;
import androidx.media3.decoder.DecoderInputBuffer;
import androidx.media3.exoplayer.DecoderCounters;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.ExoPlaybackException;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.Renderer;
import androidx.media3.exoplayer.RendererCapabilities;
import androidx.media3.exoplayer.RenderersFactory;
import androidx.media3.exoplayer.audio.DefaultAudioSink;
import androidx.media3.exoplayer.audio.MediaCodecAudioRenderer;
import androidx.media3.exoplayer.mediacodec.DefaultMediaCodecAdapterFactory;
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.exoplayer.upstream.DefaultAllocator;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.UnmodifiableListIterator;

import cz.bradevex.tv.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.LongConsumer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


/**
 * Plays a file read through {@link WebReader} with its own demuxer, decoders and subtitle renderer.
 */
public final class DirectPlayer implements DirectSource.Listener {

    private static final String TAG = "BradevexTV.Direct";

    /** How long the start waits for the page to choose the tracks. */
    private static final long CHOICE_MS = 1500;

    /** How long a hardware decoder may show no picture after the player got ready. */
    private static final long NO_PICTURE_MS = 8000;

    private final Events events;
    private final Context context;

    /**
     * Posts to the main looper: the decoder callbacks and onStreams hand their results to the main
     * thread through it, and the watch and the network retries are scheduled on it.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    /** The decoder in use and whether hardware does it. */
    private String videoDecoder = "";
    /**
     * Set by onVideoDecoder on the main thread; the watch resets the picture decoder only while
     * this is true, and recover also resets when no decoder is known yet.
     */
    private boolean videoHardware;
    private String audioDecoder = "";
    /**
     * Written by onAudioDecoder on the caller's thread and read by stats, hence volatile;
     * passthrough reports null here.
     */
    private volatile AudioCodec audioCodec;
    /**
     * -1 until the first frame after open; open resets it but load does not, so reloads after
     * errors keep the first figure. recover also takes a value of 0 or more as proof that reading
     * worked once.
     */
    private long firstFrameMs = -1;
    /**
     * Cleared by every load and set by onRenderedFirstFrame; the watch resets the picture decoder
     * while it stays false.
     */
    private boolean pictureSeen;

    /** When the playback started stalling last; 0 while it plays smoothly. */
    private long stallsAt;
    /** All the stalled time, in milliseconds. */
    private long stalledMs;
    /** Number of times the playback stalled after it had been playing. */
    private int stalls;

    /** The chosen audio and subtitle order; -1 for none. */
    private int audio = -1;
    private int subtitle = -1;

    private final Subtitles subtitles;
    private final SubtitleView view;

    /**
     * Replaced by every load; setSubtitle, withDemuxer and onStreams reach the current period
     * through it.
     */
    private DirectSource source;

    /** The streams announced at the current start. */
    private List<StreamInfo> streams = new ArrayList<>();

    /** The container info of the current file. */
    private JSONObject description = new JSONObject();
    /**
     * Set once by release. It stops the watch, ends the choice wait, cancels a pending network
     * retry and makes subtitleClock return -1.
     */
    private boolean released;
    /** The link of the video and when it was opened. */
    private WebReader.Link link;
    private String name = "";
    /**
     * Set by open only, so firstFrameMs counts from the user's open and includes any reloads
     * before the first picture.
     */
    private long openedAt;

    /**
     * Owned here: each load closes the previous reader before it creates the next, and release
     * closes the last one.
     */
    private WebReader reader;

    /**
     * What the user picked: audio order, subtitle order or -1 for none. The start waits here for
     * it; the setters below change it live.
     */
    private final Object choiceLock = new Object();
    /**
     * Null while no choice is known. load fills it with the current audio and subtitle when an
     * audio order is already set, so a reload keeps the tracks and onStreams does not wait.
     */
    private int[] choice;
    private Options options;
    /**
     * Kept so onVideoSizeChanged can place the subtitles again when the picture size changes;
     * empty until setPlace is called.
     */
    private Rect place = new Rect();
    /**
     * True once the player got ready; a seek clears it, so the buffering after a seek is not
     * counted as a stall.
     */
    private boolean started;

    /** When the player got ready, for the no picture check. */
    private long readyAt;
    private boolean subtitleFontsReady;
    /** When the picture decoder was set up again last. */
    private long resetAt;

    /** Times the picture decoder has been set up again within a minute of each other. */
    private int resets;
    /** The software decoding is in use from now on. */
    private boolean software;

    /** The receiver refused the passthrough; the sound is decoded from now on. */
    private boolean passthroughOff;

    /** Reads again after a network failure. */
    private int ioRetries;
    /** When the last read again was asked for. */
    private long ioRetryAt;

    /** The input buffer size for the decoders; raised when a packet did not fit. */
    private int inputSize;

    /**
     * Built in the constructor from the renderers of renderers(), the track selector and the load
     * control set up there.
     */
    private final ExoPlayer player;
    /**
     * Shared by the passthrough renderer and the decoding AudioRenderer; its delayUs carries the
     * audio delay and setAudioDelay changes it live.
     */
    private final DelayedSink sink;
    /**
     * Receives the player events; release removes it before the player is released.
     */
    private final Player.Listener listener = new Player.Listener() {
        @Override
        public void onPlaybackStateChanged(int state) {
            // On ready, a stall that is still open is closed and its length added to stalledMs,
            // and the first ready time of this load is kept for the watch.
            if (state == Player.STATE_READY) {
                started = true;
                // Example: a stall that began at 10 000 ms and ends at 12 500 ms adds 2 500 ms.
                if (stallsAt > 0) stalledMs += SystemClock.elapsedRealtime() - stallsAt;
                stallsAt = 0;
                // load clears readyAt to 0, so it keeps the first ready time of each load; the playWhenReady
                // check on the player decides whether this ready counts.
                if (readyAt == 0 && player.getPlayWhenReady()) readyAt = SystemClock.elapsedRealtime();
            } else if (state == Player.STATE_BUFFERING && started && stallsAt == 0) {
                // buffering after the playback had started
                stallsAt = SystemClock.elapsedRealtime();
                // Counts one stall per buffering spell, because stallsAt stays non-zero until the
                // next ready. Buffering before the start or right after a seek is skipped, since
                // started is false then.
                stalls++;
            }
        }

        @Override
        public void onPlayerError(PlaybackException e) {
            recover(e);
        }

        @Override
        public void onRenderedFirstFrame() {
            pictureSeen = true;
            // Only the first frame after open is timed; frames after reloads only set pictureSeen.
            if (firstFrameMs < 0) {
                firstFrameMs = SystemClock.elapsedRealtime() - openedAt;
                events.onNote("first picture after " + firstFrameMs + " ms");
            }
        }

        @Override
        public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
            if (reason == Player.DISCONTINUITY_REASON_SEEK) started = false;
        }

        @Override
        public void onTracksChanged(Tracks tracks) {
            // Logs each track group's first format with its support value and whether it is
            // selected; it changes nothing else.
            UnmodifiableListIterator<Tracks.Group> it = tracks.getGroups().listIterator(0);
            while (it.hasNext()) {
                Tracks.Group group = it.next();
                StringBuilder sb = new StringBuilder("track ").append(group.getMediaTrackGroup().getFormat(0).sampleMimeType)
                        .append(" support ").append(group.getTrackSupport(0));
                if (group.isTrackSelected(0)) sb.append(" selected");
                Log.i(TAG, sb.toString());
            }
        }

        @Override
        public void onVideoSizeChanged(VideoSize size) {
            // Places the subtitles again for the new picture size, but only once the page has
            // given a rectangle.
            if (!place.isEmpty()) setPlace(place);
        }
    };

    /** Sets the picture decoder up again when a hardware decoder shows nothing long after the start. */
    private final Runnable watch = new Runnable() {
        @Override
        public void run() {
            // After release the runnable returns without posting itself again, which ends the
            // polling.
            if (released) return;
            // Resets only when all of these hold: the player got ready, no frame has been drawn,
            // the decoder is hardware, the player is playing, more than 8000 ms passed
            // since ready, and the file has a picture. Example: ready at 20 000 ms with still no
            // frame at 28 500 ms triggers it. The reload clears readyAt, so the next check waits
            // for the new ready.
            if (readyAt > 0 && !pictureSeen && videoHardware && player.isPlaying()
                    && SystemClock.elapsedRealtime() - readyAt > NO_PICTURE_MS
                    && picture(streams) != null) {
                events.onNote("no picture after " + NO_PICTURE_MS + " ms");
                resetVideo("no picture");
            }
            // Polls every 500 ms; load removes the runnable before posting it, so only one copy
            // runs.
            main.postDelayed(this, 500);
        }
    };

    /** The picture stream of the list, or null for a sound-only video. */
    private static StreamInfo picture(List<StreamInfo> streams) {
        // The first video stream wins; a file with several pictures uses the first one listed.
        for (StreamInfo s : streams) if (s.video()) return s;
        return null;
    }

    /**
     * Builds the delayed audio sink, a track selector with changed parameters, a load control
     * whose byte target scales with the heap, the renderers and the player. It then unpacks the
     * subtitle font and creates the subtitle engine and its view.
     */
    public DirectPlayer(Context context, Options options, Events events) {
        this.context = context;
        this.events = events;
        this.options = options;
        this.sink = new DelayedSink(new DefaultAudioSink.Builder(context).build());
        // Options hold milliseconds and the sink takes microseconds, so 120 ms becomes 120 000.
        sink.delayUs = options.audioDelayMs * 1000L;
        DefaultTrackSelector selector = new DefaultTrackSelector(context);
        DefaultTrackSelector.Parameters.Builder parameters = selector.getParameters().buildUpon();
        parameters.setExceedVideoConstraintsIfNecessary(false);
        parameters.clearVideoSizeConstraints();
        parameters.clearViewportSizeConstraints();
        selector.setParameters(parameters.build());

        // the picture can be large; let the buffer be big enough to ride out a slow fetch
        long ram = Runtime.getRuntime().maxMemory();
        // The target is a fifth of the max heap, kept between 20 MiB and a cap of 96 MiB for a
        // 64-bit process or 24 MiB for 32-bit. Example: a 512 MiB heap gives 102 MiB, capped to 96
        // MiB; a 64 MiB heap gives 12.8 MiB, raised to 20 MiB.
        int videoBytes = (int) Math.max(20 << 20, Math.min(android.os.Process.is64Bit() ? 96 << 20 : 24 << 20, ram / 5));
        DefaultAllocator allocator = new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE);
        DefaultLoadControl load = new DefaultLoadControl.Builder()
                .setAllocator(allocator)
                .setBufferDurationsMs(12000, 40000, 1000, 3000)
                .setTargetBufferBytes(videoBytes)
                .setPrioritizeTimeOverSizeThresholds(false)
                .build();

        ExoPlayer.Builder builder = new ExoPlayer.Builder(context, renderers());
        builder.setTrackSelector(selector);
        builder.setLoadControl(load);
        builder.setVideoChangeFrameRateStrategy(C.VIDEO_CHANGE_FRAME_RATE_STRATEGY_OFF);
        this.player = builder.build();
        this.player.addListener(listener);

        // Unpacked before the Subtitles engine is built, because the engine receives this path.
        this.subtitles = new Subtitles(font());
        subtitles.scale(options.subtitleSize / 100.0);
        // The view reads the time through subtitleClock, so a change of the subtitle delay applies
        // at the next read without a restart.
        this.view = new SubtitleView(context, subtitles, this::subtitleClock);
    }

    public View view() {
        return view;
    }

    /**
     * Closes and drops the current reader; with no reader it only clears the field.
     */
    private void closeReader() {
        WebReader r = reader;
        if (r != null) r.close();
        reader = null;
    }

    /** The default audio and subtitle order: the default audio track and the first forced subtitle. */
    private static int[] defaults(List<StreamInfo> streams) {
        // The first audio stream is taken unless a later one has the default flag while the
        // current pick does not. Example: audio 0, audio 1 (default) and audio 2 (default) give 1.
        // The subtitle is the first forced one, or -1.
        int audio = -1, subtitle = -1;
        for (StreamInfo s : streams) {
            if (s.audio()) {
                if (audio < 0 || (s.flag("default") && !stream(streams, "audio", audio).flag("default"))) audio = s.order;
            }
            if (s.subtitle() && s.flag("forced") && subtitle < 0) subtitle = s.order;
        }
        return new int[] {audio, subtitle};
    }

    private void fail(String code, String message) {
        events.onFailed(code, message);
    }

    /** The path of the bundled subtitle font, unpacked to the files directory on first use. */
    private String font() {
        // The font is copied only when it is missing or shorter than 1000 bytes, so a cut-off
        // earlier copy is written again. After an I/O error the path is still returned.
        File target = new File(context.getFilesDir(), "noto_sans.ttf");
        try {
            if (!target.exists() || target.length() < 1000) {
                try (InputStream in = context.getResources().openRawResource(R.font.noto_sans);
                     FileOutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[32768];
                    int n;
                    while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
                }
            }
        } catch (IOException e) {
            Log.w(TAG, "font not unpacked: " + e.getMessage());
            // A cut-off copy would pass the length check, so it goes and the next call copies again.
            target.delete();
        }
        return target.getPath();
    }

    /** Whether the attachment is a font. */
    private static boolean isFont(StreamInfo s) {
        // Matches the mime type or the file extension without regard to case, so an attachment
        // that lacks one of them can still match.
        String mime = s.json.optString("mime").toLowerCase(Locale.ROOT);
        String file = s.json.optString("file").toLowerCase(Locale.ROOT);
        return mime.contains("font") || mime.contains("truetype") || mime.contains("opentype")
                || file.endsWith(".ttf") || file.endsWith(".otf") || file.endsWith(".ttc");
    }

    public int audio() {
        return audio;
    }

    /** What is being played and how. */
    public JSONObject stats() {
        // Builds a new snapshot on each call. A missing picture, audio, subtitle, counter set or
        // reader leaves its keys out, and a JSON error returns what was added so far.
        JSONObject stats = new JSONObject();
        try {
            StreamInfo pic = picture(streams);
            StreamInfo aud = stream(streams, "audio", audio);
            StreamInfo sub = stream(streams, "subtitle", subtitle);
            stats.put("container", description.optString("container"));
            stats.put("bitRate", description.optLong("bitRate"));
            // The description duration is divided by 1e6, the same scale tracksJson uses.
            stats.put("duration", description.optLong("duration") / 1e6);
            stats.put("decoder", videoDecoder);
            stats.put("hardware", videoHardware);
            if (pic != null) {
                stats.put("video", pic.codec);
                stats.put("videoProfile", pic.json.optString("profileName"));
                stats.put("width", pic.width());
                stats.put("height", pic.height());
                stats.put("fps", pic.fps());
                stats.put("depth", pic.depth());
                stats.put("hdr", hdr(pic));
            }
            if (aud != null) {
                stats.put("audio", aud.codec);
                stats.put("audioProfile", aud.json.optString("profileName"));
                stats.put("channels", aud.json.optInt("channels"));
                stats.put("sampleRate", aud.json.optInt("sampleRate"));
            }
            stats.put("audioDecoder", audioDecoder);
            AudioCodec codec = audioCodec;
            if (codec != null) stats.put("audioPeak", codec.peak());
            stats.put("audioOutput", options.audioOutput);
            if (sub != null) stats.put("subtitle", sub.codec);
            // decoder counters
            DecoderCounters counters = player.getVideoDecoderCounters();
            if (counters != null) {
                counters.ensureUpdated();
                stats.put("queued", counters.queuedInputBufferCount);
                stats.put("rendered", counters.renderedOutputBufferCount);
                stats.put("dropped", counters.droppedBufferCount);
                stats.put("skipped", counters.skippedOutputBufferCount);
            }
            // The position is in milliseconds and is reported here in seconds.
            stats.put("position", player.getCurrentPosition() / 1000.0);
            stats.put("buffered", player.getTotalBufferedDuration() / 1000.0);
            stats.put("state", player.getPlaybackState());
            stats.put("playing", player.isPlaying());
            stats.put("firstFrameMs", firstFrameMs);
            stats.put("stalls", stalls);
            // A stall still in progress is counted up to now, so this figure grows while the
            // player buffers.
            stats.put("stalledMs", stalledMs + (stallsAt > 0 ? SystemClock.elapsedRealtime() - stallsAt : 0));
            stats.put("resets", resets);
            // the reader: how much is read ahead and how fast it comes
            WebReader r = reader;
            if (r != null) {
                stats.put("cache", r.ahead());
                stats.put("cacheSize", r.capacity());
                stats.put("rate", r.rate());
                stats.put("received", r.received());
                stats.put("size", r.size());
            }
        } catch (JSONException ignored) {}
        return stats;
    }

    public int subtitle() {
        return subtitle;
    }

    /** The HDR standard of the picture, or an empty string. */
    public static String hdr(StreamInfo s) {
        // Checked in this order: Dolby Vision, then the HDR10+ flag, then the transfer value. A
        // missing transfer reads as 2 and gives an empty string.
        if (s.dovi() >= 0) return "Dolby Vision " + s.dovi();
        if (s.flag("hdr10plus")) return "HDR10+";
        int transfer = s.json.optInt("transfer", 2);
        if (transfer == 16) return "HDR10";
        if (transfer == 18) return "HLG";
        return "";
    }

    /** The stream of the given type and order, or null. */
    private static StreamInfo stream(List<StreamInfo> streams, String type, int index) {
        // Matches on type and order; order is the number sent to the page, while index is the
        // number the demuxer calls use.
        for (StreamInfo s : streams) if (s.type.equals(type) && s.order == index) return s;
        return null;
    }

    /** The time of the current position for the subtitles, shifted by their delay; -1 after release. */
    private long subtitleClock() {
        // Example: position 5 000 ms with a 300 ms subtitle delay gives 4 700; a delay larger than
        // the position gives 0.
        return released ? -1 : Math.max(0, player.getCurrentPosition() - options.subtitleDelayMs);
    }

    /** The streams and the container info as one JSON object for the page. */
    private static JSONObject tracksJson(JSONObject info, List<StreamInfo> streams) {
        // Audio and subtitle entries carry order as their index, which is what choose and the
        // setters take back. The picture stream fills only the video object, and attachments are
        // left out.
        JSONObject out = new JSONObject();
        try {
            JSONArray audio = new JSONArray(), subtitles = new JSONArray();
            for (StreamInfo s : streams) {
                JSONObject t = new JSONObject();
                t.put("index", s.order);
                t.put("language", s.json.optString("language"));
                t.put("name", s.json.optString("title"));
                t.put("codec", s.codec);
                t.put("isdefault", s.flag("default"));
                t.put("isforced", s.flag("forced"));
                t.put("isimpaired", s.flag("impaired"));
                if (s.audio()) {
                    t.put("channels", s.json.optInt("channels"));
                    audio.put(t);
                } else if (s.subtitle()) {
                    t.put("text", !s.flag("bitmap"));
                    subtitles.put(t);
                }
            }
            StreamInfo pic = picture(streams);
            JSONObject video = new JSONObject();
            if (pic != null) {
                video.put("codec", pic.codec);
                video.put("width", pic.width());
                video.put("height", pic.height());
                video.put("hdr", hdr(pic));
                video.put("fps", pic.fps());
            }
            out.put("video", video);
            out.put("audio", audio);
            out.put("subtitles", subtitles);
            // A negative duration becomes 0.
            out.put("duration", Math.max(0, info.optLong("duration", 0)) / 1e6);
            out.put("container", info.optString("container"));
            out.put("chapters", info.optJSONArray("chapters"));
        } catch (JSONException ignored) {}
        return out;
    }

    // --- controlling and presenting -------------------------------------------------------

    private void resetVideo(String reason) {
        // A reset within 60 000 ms of the previous one counts up; a longer gap starts again at 1.
        // The third quick reset turns on software decoding for good, and the fifth fails with
        // decode. Example: resets at 0 s, 20 s and 50 s count 1, 2 and 3, and the last one uses
        // software.
        long now = SystemClock.elapsedRealtime();
        if (now - resetAt > 60_000) resets = 0;
        resetAt = now;
        if (++resets > 2) software = true;
        if (resets > 4) {
            fail("decode", reason);
            return;
        }
        events.onNote("picture set up again (" + resets + (software ? ", software" : "") + "): " + reason);
        // Reloads at the current position; load builds a new source that gets the software flag
        // and keeps the current tracks.
        load(player.getCurrentPosition());
    }

    private RenderersFactory renderers() {
        // Both video renderers are always built. Passthrough output adds a bypass audio renderer
        // ahead of the decoding AudioRenderer, and both get the shared sink.
        return (handler, videoListener, audioListener, textOutput, metadataOutput) -> {
            List<Renderer> out = new ArrayList<>();
            out.add(new HwVideoRenderer(context, this, handler, videoListener));
            out.add(new SwVideoRenderer(this, handler, videoListener));
            if (options.audioOutput.equals("passthrough")) {
                // Sends the compressed sound to the receiver as it is.
                out.add(new MediaCodecAudioRenderer(context, new DefaultMediaCodecAdapterFactory(context), MediaCodecSelector.DEFAULT, false, handler, audioListener, sink) {
                    @Override
                    public void enableMayRenderStartOfStream() {}

                    @Override
                    public void onEnabled(boolean joining, boolean mayRenderStartOfStream) throws ExoPlaybackException {
                        super.onEnabled(joining, mayRenderStartOfStream);
                        onAudioDecoder("passthrough", null);
                    }

                    @Override
                    public boolean shouldUseBypass(Format format) {
                        return true;
                    }

                    @Override
                    public int supportsFormat(MediaCodecSelector selector, Format format) throws MediaCodecUtil.DecoderQueryException {
                        // Refuses once passthroughOff is set, for the audio/x-bradevex format and
                        // for formats the sink cannot take. In those cases it returns
                        // an unsupported subtype instead of the base class answer.
                        if (!passthroughOff && !Formats.DECODED_AUDIO.equals(format.sampleMimeType) && sink.supportsFormat(format)) {
                            return super.supportsFormat(selector, format);
                        }
                        return RendererCapabilities.create(C.FORMAT_UNSUPPORTED_SUBTYPE, RendererCapabilities.ADAPTIVE_NOT_SUPPORTED,
                                RendererCapabilities.TUNNELING_NOT_SUPPORTED, RendererCapabilities.AUDIO_OFFLOAD_NOT_SUPPORTED);
                    }

                    public boolean supportsResetPositionWithoutKeyFrameReset(long positionUs) {
                        return false;
                    }
                });
            }
            // The last argument is false only for the multi output.
            out.add(new AudioRenderer(this, handler, audioListener, sink, !options.audioOutput.equals("multi")));
            return out.toArray(new Renderer[0]);
        };
    }

    /**
     * Tries the remedies in order: a larger input buffer, turning passthrough off, a picture
     * decoder reset, a refused-link failure and a delayed network reread. Anything else fails.
     */
    private void recover(PlaybackException e) {
        Throwable cause = e;
        while (cause.getCause() != null && cause.getCause() != cause) cause = cause.getCause();
        // The cause walk above stops at a cause that points to itself, so it cannot loop; the
        // message joins the error text with the innermost cause.
        String message = e.getErrorCodeName() + ": " + cause.getClass().getSimpleName() + " " + cause.getMessage();
        Log.w(TAG, "player error " + message, e);
        events.onNote("error ".concat(message));

        ExoPlaybackException failure = e instanceof ExoPlaybackException ? (ExoPlaybackException) e : null;
        // a renderer failure's format tells which renderer failed
        boolean video = failure != null && failure.type == ExoPlaybackException.TYPE_RENDERER
                && failure.rendererFormat != null && String.valueOf(failure.rendererFormat.sampleMimeType).startsWith("video/");
        boolean audio = failure != null && failure.type == ExoPlaybackException.TYPE_RENDERER
                && failure.rendererFormat != null && String.valueOf(failure.rendererFormat.sampleMimeType).startsWith("audio/");

        // The size grows by half over the larger of the current size and the size in the error.
        // With inputSize 0 and a reported 200 000, the next load uses 300 000.
        if (cause instanceof DecoderInputBuffer.InsufficientCapacityException) {
            // A packet did not fit the decoder input buffer; load again with a larger one.
            inputSize = Math.max(inputSize, ((DecoderInputBuffer.InsufficientCapacityException) cause).requiredCapacity) * 3 / 2;
            events.onNote("larger decoder input: " + inputSize);
            load(player.getCurrentPosition());
            return;
        }
        // 4001..4006 are decoder errors, 5001..5100 audio output errors, 2000..2999 reading errors
        int code = e.errorCode;
        // An error is on the picture side when the failed format is video, or the code is
        // 4001..4006 and the format is not audio. The sound side needs it not to be on the picture
        // side, and then an audio format or a code 5001..5100.
        boolean videoSide = video || (code >= 4001 && code <= 4006 && !audio);
        boolean audioSide = !videoSide && (audio || (code >= 5001 && code < 5101));
        if (audioSide) {
            // Passthrough is turned off only once; a sound error after that fails with sound.
            if (options.audioOutput.equals("passthrough") && !passthroughOff) {
                passthroughOff = true;
                events.onNote("passthrough refused, decoding the sound");
                load(player.getCurrentPosition());
                return;
            }
            fail("sound", message);
            return;
        }
        if (videoSide) {
            // A picture error goes to resetVideo unless its cause is a DecoderException or a software decoder is
            // already known; resetVideo itself stops after five quick resets.
            if (!(cause instanceof DecoderException) && (videoHardware || videoDecoder.isEmpty())) {
                resetVideo(message);
                return;
            }
            fail("decode", message);
            return;
        }
        if (cause instanceof Webshare.Refused) {
            fail(((Webshare.Refused) cause).code, message);
            return;
        }
        // Network codes are read again while ioRetries is below 3, after 500, 1000 and 1500 ms.
        // The first retry is always allowed; later ones need playback to have started or a frame
        // to have been shown. The count starts again when the last retry is over a minute old.
        long now = SystemClock.elapsedRealtime();
        if (now - ioRetryAt > 60_000) ioRetries = 0;
        if (code >= 2000 && code < 3000 && ioRetries < 3 && (started || firstFrameMs >= 0 || ioRetries == 0)) {
            ioRetryAt = now;
            ioRetries++;
            events.onNote("reading again (" + ioRetries + ")");
            // The position is taken now, so the reload resumes where the error hit and not where
            // the player stands after the delay.
            long at = player.getCurrentPosition();
            main.postDelayed(() -> {
                if (!released) load(at);
            }, ioRetries * 500L);
            return;
        }
        fail(code >= 2000 && code < 3000 ? "network" : "decode", message);
    }

    // --- playback ------------------------------------------------------------------------

    public void open(WebReader.Link link, String name, long positionMs, boolean playWhenReady) {
        // Keeps the link and name for later reloads, starts the first-picture timing and passes
        // playWhenReady to the player before loading.
        this.link = link;
        this.name = name;
        openedAt = SystemClock.elapsedRealtime();
        firstFrameMs = -1;
        // The tracks chosen and the reads again of an earlier video don't carry over, so onStreams
        // waits for the page.
        audio = -1;
        subtitle = -1;
        ioRetries = 0;
        player.setPlayWhenReady(playWhenReady);
        load(positionMs);
    }

    /**
     * The order matters. The old reader is closed before the new one opens, the choice is filled
     * before the new source can call onStreams, and the watch is removed before it is posted, so
     * only one copy polls.
     */
    private void load(long positionMs) {
        closeReader();
        synchronized (choiceLock) {
            int current = audio;
            // With no audio chosen yet, choice stays null and onStreams waits for the page;
            // otherwise the current pick is reused, for example {1, -1} for audio 1 and no
            // subtitle.
            choice = current >= 0 ? new int[] {current, subtitle} : null;
        }
        subtitleFontsReady = false;
        readyAt = 0;
        pictureSeen = false;
        reader = new WebReader(context, link);
        source = new DirectSource(context, reader, name, software, this);
        // a position of 0 or less starts from the default position
        player.setMediaSource(source, positionMs <= 0 ? C.TIME_UNSET : positionMs);
        player.prepare();
        view.start();
        main.removeCallbacks(watch);
        main.post(watch);
    }

    public ExoPlayer player() {
        return player;
    }

    /**
     * Sets released first, so a woken onStreams leaves its loop and the watch and retries stop. It
     * then removes the listener before releasing the player, and closes the reader and subtitles
     * last.
     */
    public void release() {
        released = true;
        synchronized (choiceLock) {
            choiceLock.notifyAll();
        }
        main.removeCallbacks(watch);
        view.stop();
        player.removeListener(listener);
        player.release();
        closeReader();
        subtitles.close();
    }

    /**
     * Takes effect at the next load, which passes the flag to the new DirectSource.
     */
    public void forceSoftware() {
        software = true;
    }

    /**
     * The format is not looked at: every decoder gets the same size, 0 until recover raises it.
     */
    public int maxInputSize(Format format) {
        return inputSize;
    }

    /** Audio offset in milliseconds. */
    public void setAudioDelay(int ms) {
        // Kept in options and applied to the sink at once.
        options.audioDelayMs = ms;
        sink.delayUs = ms * 1000L;
    }

    // --- diagnostics ---------------------------------------------------------------------

    /** Subtitle offset, positive delays the subtitle. */
    public void setSubtitleDelay(int ms) {
        // Read through subtitleClock, so the next clock read already uses it.
        options.subtitleDelayMs = ms;
    }

    /**
     * The codec is stored at once for stats, while the name and the note move to the main thread.
     */
    public void onAudioDecoder(String name, AudioCodec codec) {
        audioCodec = codec;
        main.post(() -> {
            audioDecoder = name;
            events.onNote("sound decoder " + name);
        });
    }

    /**
     * Both fields change together on the main thread, which the watch and recover read.
     */
    public void onVideoDecoder(String decoder, boolean hardware) {
        main.post(() -> {
            videoDecoder = decoder;
            videoHardware = hardware;
            events.onNote("picture decoder " + decoder + (hardware ? " (hardware)" : " (software)"));
        });
    }

    @Override
    public void onClosed() {
        subtitles.closeTrack();
    }

    @Override
    public void onFlush() {
        subtitles.flush();
    }

    /**
     * Announces the tracks and waits a while for the page to choose; without a choice the default
     * tracks play. Returns the audio and subtitle order.
     */
    @Override
    public int[] onStreams(JSONObject description, List<StreamInfo> streams, DecoderChooser.Choice decoders) {
        // The JSON is built before the lock is taken. The fields and the page event are posted to
        // the main thread while this thread waits.
        JSONObject tracks = tracksJson(description, streams);
        int[] picked;
        synchronized (choiceLock) {
            main.post(() -> {
                this.streams = streams;
                this.description = description;
                events.onTracks(tracks);
            });
            // The wait lasts at most CHOICE_MS and ends early on choose, on release or on an
            // interrupt; a wakeup without a choice loops back with the time left.
            long until = SystemClock.elapsedRealtime() + CHOICE_MS;
            while (choice == null && !released) {
                long left = until - SystemClock.elapsedRealtime();
                if (left <= 0) break;
                try {
                    choiceLock.wait(left);
                } catch (InterruptedException e) {
                    break;
                }
            }
            // Without a choice the defaults are stored in choice, so a later choose goes to the
            // setters.
            if (choice == null) choice = defaults(streams);
            // The copy is checked and changed below, while choice itself stays as given.
            picked = choice.clone();
        }
        // An audio order that is not in this file falls back to the default; an unknown subtitle
        // order only leaves no subtitle track.
        if (stream(streams, "audio", picked[0]) == null) picked[0] = defaults(streams)[0];
        audio = picked[0];
        subtitle = picked[1];
        StreamInfo chosen = stream(streams, "subtitle", subtitle);
        StreamInfo pic = picture(streams);
        // The fonts are added and fontsReady is called before a track opens, using 1920 x 1080
        // when there is no picture. When no subtitle is chosen or opening fails, any open track is
        // closed.
        source.period().withDemuxer(demuxer -> {
            for (StreamInfo font : streams) {
                if (font.attachment() && isFont(font)) {
                    subtitles.addFont(font.json.optString("file", "font"), demuxer, font.index);
                }
            }
            subtitles.fontsReady();
            subtitleFontsReady = true;
            if (chosen != null && subtitles.openTrack(demuxer, chosen.index,
                    pic == null ? 1920 : pic.width(), pic == null ? 1080 : pic.height())) {
                return;
            }
            subtitles.closeTrack();
        });
        return picked;
    }

    @Override
    public void onSubtitle(Demuxer.Packet packet) {
        subtitles.feed(packet);
    }

    @Override
    public void onWarning(String message) {
        events.onNote(message);
    }

    /** Places the subtitles over the picture shown in this rectangle. */
    public void setPlace(Rect place) {
        // The rectangle is copied, so later changes to the caller's object do not move the
        // subtitles. With no picture stream the size is 0 x 0.
        this.place = new Rect(place);
        StreamInfo pic = picture(streams);
        view.setPicture(this.place, pic == null ? 0 : pic.width(), pic == null ? 0 : pic.height());
    }

    /** Subtitle size in percent. */
    public void setSubtitleSize(int percent) {
        options.subtitleSize = percent;
        subtitles.scale(percent / 100.0);
    }

    /** Sets the audio and subtitle track; before the start has a choice, it releases the waiting start. */
    public void choose(int audio, int subtitle) {
        // The first choice of a start is stored and wakes the waiting onStreams. Once a choice
        // exists, the setters run outside the lock.
        synchronized (choiceLock) {
            if (choice == null) {
                choice = new int[] {audio, subtitle};
                choiceLock.notifyAll();
                return;
            }
        }
        setAudio(audio);
        setSubtitle(subtitle);
    }

    /** Switches to the audio track of the given order. */
    public void setAudio(int index) {
        // Ignores negative, unchanged and unknown orders. Otherwise it finds the player's track
        // group whose stream index matches the target and overrides it with its first track.
        StreamInfo target = stream(streams, "audio", index);
        if (index < 0 || index == audio || target == null) return;
        audio = index;
        UnmodifiableListIterator<Tracks.Group> it = player.getCurrentTracks().getGroups().listIterator(0);
        while (it.hasNext()) {
            Tracks.Group group = it.next();
            StreamInfo stream = Formats.stream(group.getMediaTrackGroup().getFormat(0));
            if (stream == null || stream.index != target.index) continue;
            // override the group with its first track and hand the parameters to the player
            DefaultTrackSelector.Parameters trackSelectionParameters = (DefaultTrackSelector.Parameters) player.getTrackSelectionParameters();
            DefaultTrackSelector.Parameters.Builder builder = trackSelectionParameters.buildUpon();
            builder.addOverride(new TrackSelectionOverride(group.getMediaTrackGroup(), ImmutableList.of(0)));
            player.setTrackSelectionParameters(builder.build());
        }
    }

    /** Picks one of the subtitle tracks or none. */
    public void setSubtitle(int index) {
        // The order is stored at once even with no period, and load carries it into the next start
        // through the choice it fills.
        if (index == subtitle) return;
        subtitle = index;
        StreamInfo chosen = stream(streams, "subtitle", index);
        StreamInfo pic = picture(streams);
        DirectPeriod period = source == null ? null : source.period();
        if (period == null) return;
        // Off the calling thread, the period may have to wait for the demuxer.
        new Thread(
                        () -> period.showSubtitle(chosen == null ? -1 : chosen.index, () -> {
                            // Runs as the callback of showSubtitle, which gets the demuxer index
                            // or -1. No choice closes the track; otherwise the new track opens
                            // with the picture size, or 1920 x 1080 without a picture.
                            if (chosen == null) {
                                subtitles.closeTrack();
                                return;
                            }
                            period.withDemuxer(demuxer -> subtitles.openTrack(
                                    demuxer,
                                    chosen.index,
                                    pic == null ? 1920 : pic.width(),
                                    pic == null ? 1080 : pic.height()));
                        }),
                        "bradevex-subtitle")
                .start();
    }

    /** Runs the action with the demuxer of the current period; false when there is no period. */
    public boolean withDemuxer(LongConsumer action) {
        // Returns false before the first load or when the source has no period; otherwise it
        // returns what the period's withDemuxer returns.
        DirectPeriod period = source == null ? null : source.period();
        return period != null && period.withDemuxer(action);
    }

    /**
     * onTracks gets the JSON from tracksJson; onFailed gets a code such as decode, sound, network
     * or a refusal code; onNote gets diagnostic text.
     */
    public interface Events {
        void onTracks(JSONObject tracks);

        void onFailed(String code, String message);

        void onNote(String text);
    }

    /**
     * Mutable settings that the setters write back to. The code checks only the passthrough and
     * multi values of audioOutput; any other value gets the same renderers as stereo.
     */
    public static final class Options {
        public int audioDelayMs;
        public String audioOutput = "stereo";

        public int subtitleDelayMs;
        public int subtitleSize = 100;
    }
}
