/*
 * Tests the direct player built on the native library at three depths. One test goes through the
 * host's commands: it logs in, picks direct playback and plays movie 603 with a stored per-title
 * sound choice. Others drive Demuxer and Subtitles by hand, either on the file the host's Webshare
 * server serves under /file/ or on a local mkv with a bitmap subtitle stream. The rest drive
 * DirectPlayer itself, with Events that record tracks, failures and notes into the test's fields.
 * until ticks the main looper against real time and puts those notes and failures into its error.
 */
package cz.bradevex.tv.direct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import androidx.media3.common.C;
import androidx.media3.common.Tracks;

import cz.bradevex.example.HostTest;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The direct player on the native library: the example's Matrix file served by the Webshare stand-in. */
public class DirectPlayJobTest extends HostTest {
    private static final String NAME = "The.Matrix.1999.1080p.BluRay.x264.CZ.EN.mkv";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Filled by the Events of player(), and included in every failing until message.
     */
    private final List<String> notes = new ArrayList<>();
    private final List<String> failures = new ArrayList<>();
    /**
     * Set by onTracks; a test sets it back to null to wait for a fresh description.
     */
    private JSONObject tracks;
    private String files;

    @Before
    public void files() {
        // The file URL shares the API URL's host and prefix with /api/ swapped for /file/, so
        // appending a name addresses a served file.
        files = session.host.webshare.api().replace("/api/", "/file/");
    }

    /** Runs the main looper with its clock following the real time until the condition holds (20 s at most). */
    private void until(String what, BooleanSupplier done) throws Exception {
        // The condition is checked before each tick, so one that already holds returns without
        // running the looper.
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(10)) {
            // Reports what the player noted and the failures it raised when the condition never
            // holds.
            if (System.currentTimeMillis() > end) throw new AssertionError("no " + what + "; notes " + notes + ", failures " + failures);
            session.tick();
        }
    }

    /** Plays The Matrix from its card on this TV until the direct player has described the file; returns what was printed. */
    private String play() throws Exception {
        run("action play {\"media\":\"movie\",\"tmdbId\":603}");
        // No destination was chosen in advance; the dialog is recognised by its label key
        // kodiRemote.choose.
        await("kodiRemote.choose");
        run("answer {\"id\":\"here\"}");
        // The duration 6.023 s in the printed description marks the point where the direct player
        // has read the file.
        return await("\"duration\":6.023");
    }

    @Test
    public void theHostPlaysTheFileDirectlyInTheLanguageKeptForTheTitle() throws Exception {
        run("press webshare.login");
        run("answer {\"value\":\"viewer\"}");
        run("answer {\"value\":\"matrix\"}");
        // run throws checked exceptions, which the lambda can't, so they are wrapped; the loop
        // polls the account until it reports connected.
        until("the login", () -> {
            try {
                return run("press webshare.account").contains("\"connected\":true");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        run("set tvPlayback \"direct\"");
        // the sound of this title was switched to Czech before, as the player keeps it
        session.host.rows.computeIfAbsent("title_settings", k -> new ConcurrentHashMap<>())
                .put("movie:603", "{\"key\":\"movie:603\",\"audio\":{\"language\":\"cze\",\"name\":\"\",\"codec\":\"aac\"}}");
        // The stored cze choice must pick audio index 1, the second track, and leave the subtitle
        // null.
        String out = play();
        assertTrue(out, out.contains("\"audio\":1,\"subtitle\":null,\"audioTracks\":[{\"index\":0,\"name\":\"\",\"language\":\"eng\"},"
                + "{\"index\":1,\"name\":\"\",\"language\":\"cze\"}],\"subtitleTracks\":[{\"index\":0,\"name\":\"\",\"language\":\"cze\"}]"));
        // The sound decodes through the FFmpeg AAC decoder.
        await("sound decoder ffmpeg-aac");
        await("\"state\":\"playing\",\"sessionId\"");
        // Position 6.02 is the file's end, so playback ran through.
        await("\"position\":6.02");
    }

    private DirectPlayer player() {
        // Each callback writes into a field of the test, where assertions and until conditions
        // read it.
        return new DirectPlayer(context, new DirectPlayer.Options(), new DirectPlayer.Events() {
            @Override public void onTracks(JSONObject json) { tracks = json; }
            @Override public void onFailed(String code, String message) { failures.add(code + ": " + message); }
            @Override public void onNote(String text) { notes.add(text); }
        });
    }

    private static String language(Tracks tracks, int type) {
        // Returns the language of the first selected group of the type, or null when none is
        // selected. The tests expect two-letter codes such as cs here, where the description has
        // cze.
        for (Tracks.Group g : tracks.getGroups()) if (g.getType() == type && g.isSelected()) return g.getMediaTrackGroup().getFormat(0).language;
        return null;
    }

    /** The player's window as a canvas that keeps what is drawn into it: the last frame and the subtitle layer's bitmap. */
    private static final class Window extends Canvas {
        /**
         * volatile, so a read on the test thread sees the last frame stored from whichever thread
         * draws.
         */
        volatile int[] frame;
        volatile int frameWidth;
        Bitmap subtitle;
        Rect area;

        /**
         * Reports a fixed 640 x 360 size, the same size save writes.
         */
        @Override public int getWidth() { return 640; }
        @Override public int getHeight() { return 360; }

        @Override
        public void drawBitmap(int[] colors, int offset, int stride, float x, float y, int width, int height, boolean alpha, Paint paint) {
            frameWidth = width;
            // The colors are cloned so later changes to the caller's array leave the kept frame as
            // it was.
            frame = colors.clone();
        }

        @Override
        public void drawBitmap(Bitmap bitmap, Rect from, Rect to, Paint paint) {
            // Keeps only a reference to the bitmap and a copy of the source rectangle, so shown()
            // reads the pixels as they are when it runs.
            subtitle = bitmap;
            area = new Rect(from);
        }

        /** The subtitle pixels that are not transparent. */
        int shown() {
            // Reads just the source rectangle; a subtitle must have been drawn first, or area and
            // subtitle are null.
            int[] pixels = new int[area.width() * area.height()];
            subtitle.getPixels(pixels, 0, area.width(), area.left, area.top, area.width(), area.height());
            int count = 0;
            // A pixel counts when its top byte, the alpha, is non-zero: 0x80FFFFFF counts,
            // 0x00FFFFFF does not.
            for (int pixel : pixels) if (pixel >>> 24 != 0) count++;
            return count;
        }

        /** A PNG of the window: the frame scaled to it, the subtitle over it. */
        void save(File file) throws Exception {
            int[] colors = frame;
            // The frame's height comes from its length: a 320-wide frame of 57600 pixels is 180
            // high.
            int width = frameWidth, height = colors.length / width;
            BufferedImage image = new BufferedImage(640, 360, BufferedImage.TYPE_INT_ARGB);
            for (int y = 0; y < 360; y++) {
                for (int x = 0; x < 640; x++) {
                    // Nearest-neighbour scaling: window pixel (639, 359) of a 320 x 180 frame
                    // reads row 359 * 180 / 360 = 179 and column 639 * 320 / 640 = 319.
                    int c = colors[y * height / 360 * width + x * width / 640];
                    if (area.contains(x, y)) {
                        // Inside the subtitle area each channel is mixed by the subtitle's alpha.
                        // With a = 255 the subtitle colour wins, and with a = 0 the frame's. With
                        // a = 128, white over black gives 255 * 128 / 255 = 128.
                        int s = subtitle.getPixel(x, y), a = s >>> 24;
                        int r = ((s >> 16 & 255) * a + (c >> 16 & 255) * (255 - a)) / 255;
                        int g = ((s >> 8 & 255) * a + (c >> 8 & 255) * (255 - a)) / 255;
                        int b = ((s & 255) * a + (c & 255) * (255 - a)) / 255;
                        // The mixed pixel is written fully opaque, whatever the subtitle's alpha
                        // was.
                        c = 0xff000000 | r << 16 | g << 8 | b;
                    }
                    image.setRGB(x, y, c);
                }
            }
            ImageIO.write(image, "png", file);
        }
    }

    @Test
    public void theDescriptionListsTheStreamsAndThePacketsAndSubtitlesComeOut() throws Exception {
        // The URL lambda ignores renew and always returns the served file.
        WebReader reader = new WebReader(context, renew -> files + NAME);
        reader.open();
        Demuxer demuxer = new Demuxer(reader);
        Subtitles subtitles = new Subtitles("src/main/res/font/noto_sans.ttf");
        try {
            demuxer.open(NAME);
            JSONObject description = demuxer.describe();
            assertEquals("matroska,webm", description.getString("container"));
            // The description gives durations in microseconds: 6 023 000 is 6.023 s, allowed 50 ms
            // either way.
            assertTrue(description.toString(), Math.abs(description.getLong("duration") - 6_023_000) < 50_000);
            StringBuilder streams = new StringBuilder();
            for (StreamInfo s : StreamInfo.list(description)) {
                streams.append(s.index).append(' ').append(s.type).append(' ').append(s.codec).append(' ')
                        .append(s.json.optString("language")).append(s.video() ? " " + s.width() + "x" + s.height() : "").append(';');
            }
            // One 320 x 180 H.264 picture, English and Czech AAC sound, and a Czech SubRip
            // subtitle, in that order.
            assertEquals("0 video h264  320x180;1 audio aac eng;2 audio aac cze;3 subtitle subrip cze;", streams.toString());
            // Every stream but 1, the English sound, is selected, so reading must never return its
            // packets.
            for (int i = 0; i < 4; i++) demuxer.select(i, i != 1);
            // The subtitle decoder opens on the demuxer's native handle, for stream 3, at the
            // picture's 320 x 180 size.
            assertTrue(subtitles.openTrack(demuxer.handle(), 3, 320, 180));
            Demuxer.Packet packet = new Demuxer.Packet();
            boolean annexB = false;
            int audio = 0;
            while (demuxer.read(packet)) {
                // A key frame starting with the four bytes 00 00 00 01 carries an Annex B start
                // code rather than a length prefix.
                if (packet.stream() == 0 && packet.key()) annexB = packet.buffer.getInt(0) == 1;
                if (packet.stream() == 1) throw new AssertionError("a packet of a stream not selected");
                if (packet.stream() == 2) audio++;
                if (packet.stream() == 3) subtitles.feed(packet);
                if (packet.stream() == 3) subtitles.feed(packet); // replayed, as SubtitleMemory does
            }
            assertTrue("the picture comes with Annex B start codes", annexB);
            assertTrue(audio > 200);
            Bitmap bitmap = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888);
            int[] bounds = new int[4];
            // The bounds come back as left, top, right and bottom of the drawn area, and each
            // return value is pinned at its time.
            assertEquals(1, subtitles.render(1000, bitmap, bounds));
            // The text lies in the lower half of the 640 x 360 bitmap: its top is below 180 and
            // its bottom within the bitmap.
            assertTrue(bounds[2] > bounds[0] && bounds[1] > 180 && bounds[3] <= 360);
            assertEquals(0, subtitles.render(1100, bitmap, bounds));
            assertEquals(2, subtitles.render(2800, bitmap, bounds));
            // a seek back to 3 s on the picture starts again at its only key frame, at 23 ms
            assertTrue(demuxer.seek(3_000_000, 0));
            // Skips the packets of other streams up to the first picture packet after the seek.
            do assertTrue(demuxer.read(packet)); while (packet.stream() != 0);
            assertTrue(packet.key());
            assertEquals(23_000, packet.timeUs());
        } finally {
            subtitles.close();
            demuxer.close();
            reader.close();
        }
    }

    @Test
    public void aBitmapSubtitleIsScaledIntoThePicture() throws Exception {
        // a DVD subtitle stream of 320 x 180: a 112 x 16 picture at 104, 142 from 0.5 s to 2 s and from 3 s to 4.5 s
        RandomAccessFile file = new RandomAccessFile("src/test/data/bitmap-subtitle.mkv", "r");
        // Input over a local file: read fills the buffer with up to capacity bytes and returns the
        // count, which is -1 at the end of the file.
        Demuxer demuxer = new Demuxer(new Demuxer.Input() {
            @Override public int read(ByteBuffer buffer, int capacity) throws IOException {
                byte[] bytes = new byte[capacity];
                int got = file.read(bytes);
                // The buffer is cleared before each put so the bytes start at position 0, whatever
                // was read before.
                buffer.clear();
                if (got > 0) buffer.put(bytes, 0, got);
                return got;
            }
            @Override public long seek(long offset, int whence) {
                try {
                    // When whence is 65536 the file's size is returned without moving. Otherwise 0
                    // seeks from the start, 1 from the current position, and anything else from
                    // the end.
                    if (whence == 65536) return file.length();
                    file.seek(whence == 0 ? offset : whence == 1 ? file.getFilePointer() + offset : file.length() + offset);
                    return file.getFilePointer();
                } catch (IOException e) {
                    // A failed seek is reported as -1 rather than thrown.
                    return -1;
                }
            }
        });
        Subtitles subtitles = new Subtitles("src/main/res/font/noto_sans.ttf");
        try {
            demuxer.open("bitmap-subtitle.mkv");
            StreamInfo stream = StreamInfo.list(demuxer.describe()).get(0);
            assertTrue(stream.codec + " " + stream.json, stream.subtitle() && stream.flag("bitmap"));
            demuxer.select(0, true);
            assertTrue(subtitles.openTrack(demuxer.handle(), 0, 320, 180));
            // Places the 320 x 180 subtitle picture into a 640 x 360 area at 0, 0, a scale of 2.
            subtitles.place(0, 0, 640, 360, 320, 180);
            Demuxer.Packet packet = new Demuxer.Packet();
            while (demuxer.read(packet)) subtitles.feed(packet);
            Bitmap bitmap = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888);
            int[] bounds = new int[4];
            assertEquals(2, subtitles.render(200, bitmap, bounds));
            assertEquals(1, subtitles.render(1000, bitmap, bounds));
            // The 112 x 16 picture at 104, 142 scales by 2: left 208, top 284, right (104 + 112) *
            // 2 = 432, bottom (142 + 16) * 2 = 316.
            assertEquals("[208, 284, 432, 316]", java.util.Arrays.toString(bounds));
            // A point inside that box is opaque white.
            assertEquals(0xffffffff, bitmap.getPixel(216, 290));
            assertEquals(0, subtitles.render(1500, bitmap, bounds));
            assertEquals(2, subtitles.render(2500, bitmap, bounds));
            assertEquals(1, subtitles.render(3500, bitmap, bounds));
        } finally {
            subtitles.close();
            demuxer.close();
            file.close();
        }
    }

    @Test
    public void whatTheInputThrowsReachesJavaUnchanged() throws Exception {
        // The exception thrown by read must come out of open as the very same object, unwrapped.
        Webshare.Refused refused = new Webshare.Refused("webshare_limit", "no more today");
        Demuxer demuxer = new Demuxer(new Demuxer.Input() {
            @Override public int read(ByteBuffer buffer, int capacity) throws Webshare.Refused { throw refused; }
            @Override public long seek(long offset, int whence) { return -1; }
        });
        try {
            demuxer.open(NAME);
            throw new AssertionError("opened");
        } catch (Webshare.Refused e) {
            assertSame(refused, e);
        } finally {
            demuxer.close();
        }
    }

    @Test
    public void thePlayerPlaysTheChosenSoundShowsTheSubtitleSwitchesTheSoundAndSeeks() throws Exception {
        DirectPlayer player = player();
        try {
            player.forceSoftware();
            // The lambda's argument says whether a renewed link is wanted; the last test checks
            // this.
            player.open(renew -> files + NAME, NAME, 0, true);
            until("tracks", () -> tracks != null);
            JSONArray audio = tracks.getJSONArray("audio");
            assertEquals("eng cze", audio.getJSONObject(0).getString("language") + " " + audio.getJSONObject(1).getString("language"));
            assertEquals("cze", tracks.getJSONArray("subtitles").getJSONObject(0).getString("language"));
            Window window = new Window();
            // lockCanvas hands out the Window, so every frame drawn to this Surface is kept for
            // checks.
            player.player().setVideoSurface(new Surface() {
                @Override public Canvas lockCanvas(Rect dirty) { return window; }
                @Override public void unlockCanvasAndPost(Canvas canvas) {}
            });
            View view = player.view();
            // The player's view is attached to an activity at 640 x 360 so it can be laid out and
            // drawn.
            Robolectric.buildActivity(Activity.class).setup().get().addContentView(view, new ViewGroup.LayoutParams(640, 360));
            player.setPlace(new Rect(0, 0, 640, 360));
            // Picks audio index 1 and subtitle index 0, the Czech sound and the Czech subtitle.
            player.choose(1, 0);
            // the subtitle layer shows the first subtitle (0.5 s to 2.5 s) in the lower part
            until("the subtitle", () -> {
                // Cleared before each draw so a bitmap from an earlier pass cannot satisfy the
                // check.
                window.subtitle = null;
                view.draw(window);
                // A top past 270, inside the lowest quarter of 360, and at least one visible pixel
                // show the subtitle is drawn low in the picture.
                return window.subtitle != null && window.area.top > 270 && window.shown() > 0;
            });
            until("playing", () -> player.player().getCurrentPosition() > 1500);
            window.save(new File("target/direct-player.png"));
            assertEquals("cs", language(player.player().getCurrentTracks(), C.TRACK_TYPE_AUDIO));
            JSONObject stats = player.stats();
            assertEquals("ffmpeg-aac", stats.getString("audioDecoder"));
            // A positive audioPeak shows the decoded sound is not silent.
            assertTrue(stats.toString(), stats.getInt("audioPeak") > 0);
            player.setAudio(0);
            until("the English sound", () -> "en".equals(language(player.player().getCurrentTracks(), C.TRACK_TYPE_AUDIO))
                    && player.player().getPlaybackState() == 3);
            player.player().setPlayWhenReady(false);
            // Paused before the seek so the landing position can be read before playback moves it
            // on.
            player.player().seekTo(4000);
            until("the seek", () -> player.player().getPlaybackState() == 3 && !player.player().isLoading());
            long landed = player.player().getCurrentPosition();
            // The seek must land at 4 s or less than 300 ms after it.
            assertTrue("landed at " + landed, landed >= 4000 && landed < 4300);
            player.player().setPlayWhenReady(true);
            until("playing on", () -> player.player().getCurrentPosition() > 4300);
            // a second video on this player waits for the page's choice, keeping none of the first one's
            tracks = null;
            player.open(renew -> files + NAME, NAME, 0, true);
            until("the second video's tracks", () -> tracks != null);
            // No audio index is carried over from the first video, as -1 shows.
            assertEquals(-1, player.audio());
            assertEquals(List.of(), failures);
        } finally {
            player.release();
        }
    }

    @Test
    public void aRefusedLinkIsRenewedAndPlaybackGoesOn() throws Exception {
        List<Boolean> asked = new ArrayList<>();
        DirectPlayer player = player();
        try {
            player.open(renew -> {
                asked.add(renew);
                // The first request, not renewed, gets an expired- name; only the renewed one gets
                // the real file.
                return files + (renew ? NAME : "expired-" + NAME);
            }, NAME, 0, true);
            until("tracks", () -> tracks != null);
            // English sound, no subtitle.
            player.choose(0, -1);
            until("playing", () -> player.player().getCurrentPosition() > 1000);
            // Exactly one renewal: the first ask is without renew, and the retry is with it.
            assertEquals(List.of(false, true), asked);
            assertEquals(List.of(), failures);
        } finally {
            player.release();
        }
    }
}
