package cz.bradevex.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.media3.exoplayer.ExoPlayer;

import java.io.File;

import org.junit.Test;

import unnamed.PlaybackController;

/** The player window and its controls, driven by keys and the HUD's commands while a title plays. */
public class PlayerWindowJobTest extends HostTest {
    private static final String MATRIX = "{\"media\":\"movie\",\"tmdbId\":603}";

    /** Logged in, plays the card here through the app server's sessions; returns what the session request printed. */
    private String play(String card) throws Exception {
        session.host.secretValues.put("wsuser", "viewer");
        session.host.secretValues.put("wspass", "matrix");
        run("set tvPlayback \"server\"");
        run("action play " + card);
        await("dialog list");
        run("answer {\"id\":\"here\"}");
        String played = await("net POST playback/sessions ");
        // The start card shows at once; the player gets the session's stream once its answer is in.
        for (long end = System.currentTimeMillis() + 20000; !loaded(); Thread.sleep(20)) {
            assertTrue("the player never got the stream", System.currentTimeMillis() < end);
            session.tick();
        }
        return played;
    }

    private boolean loaded() {
        PlaybackController controller = controller();
        return controller != null && controller.playerView != null && controller.playerView.getPlayer() != null
                && controller.playerView.getPlayer().exoPlayer().getMediaItemCount() > 0;
    }

    private PlaybackController controller() {
        return session.entry.mediaLoader.player;
    }

    private ExoPlayer player() {
        return controller().playerView.getPlayer().exoPlayer();
    }


    /** What the window shows, once it shows text (within 10 s). */
    private String shows(String text) throws Exception {
        String shown = run("window");
        for (long end = System.currentTimeMillis() + 10000; !shown.contains(text) && System.currentTimeMillis() < end; Thread.sleep(50)) {
            shown = run("window");
        }
        assertTrue(shown, shown.contains(text));
        return shown;
    }

    @Test
    public void theStartCardPauseAndSeekChangeThePlayerAndTheHud() throws Exception {
        play(MATRIX);
        // The start card asks where to go on: from 30:00 (focused: hide the card) or from the start.
        shows("\"The Matrix\" \"1999 · 136 min · 8.2\" \"watch.resume 30:00\" [start.restart] *[start.close]");
        run("key DPAD_LEFT");
        run("key DPAD_CENTER");
        playUntil(200);
        assertFalse(run("window").contains("start.restart"));

        run("key MEDIA_PLAY_PAUSE");
        assertFalse(player().getPlayWhenReady());
        shows("[player.back] \"The Matrix\" \"watch.tracks\" [watch.hud.title] *[common.play]");
        String paused = run("window target/player-window.png");
        assertTrue(paused.contains("\"0:00 / 0:06\" \"common.play\" [player.pip] [player.stop]"));
        assertTrue(new File("target/player-window.png").length() > 0);

        // Forward 10 s stops a second before the end; the HUD shows where it goes before the player gets there.
        run("key MEDIA_FAST_FORWARD");
        assertTrue(run("window").contains("\"0:05 / 0:06\""));
        run("wait 800");
        assertEquals(5023, player().getCurrentPosition(), 100);
        run("key MEDIA_REWIND");
        run("wait 800");
        assertTrue(player().getCurrentPosition() < 100);
        assertTrue(run("window").contains("\"0:00 / 0:06\""));
        run("key MEDIA_PLAY_PAUSE");
        assertTrue(player().getPlayWhenReady());
    }

    @Test
    public void theTracksChosenInTheOptionsReachThePlayer() throws Exception {
        play(MATRIX);
        run("hud start.restart");
        run("key DPAD_CENTER");
        // Up twice reaches the top bar's back button; right the tracks button, which opens the options.
        run("key DPAD_UP");
        run("key DPAD_UP");
        run("key DPAD_RIGHT");
        run("key DPAD_CENTER");
        shows("\"watch.audio\" *[audio:0]\"English\" [audio:1]\"Czech\" \"watch.subtitles\" [subtitle:off]\"watch.subtitlesOff\" [subtitle:0]\"Czech\"");
        run("hud audio:1");
        assertTrue(await(".mkv?audio=1&subtitle=-1").contains("/tracks {\"audio\":1,\"subtitle\":null,"));
        run("key DPAD_CENTER");
        shows("[audio:1]\"Czech\"");
        run("hud subtitle:0");
        await(".mkv?audio=1&subtitle=0");
        run("wait 200");
        assertTrue(player().getCurrentMediaItem().localConfiguration.uri.toString().endsWith(".mkv?audio=1&subtitle=0"));
    }

    @Test
    public void theNextUpCardStartsTheNextEpisode() throws Exception {
        play("{\"media\":\"tv\",\"tmdbId\":1396,\"season\":1,\"episode\":1}");
        // Four seconds long, so the card comes at once, its play button focused.
        String card = shows("\"watch.next\" \"Breaking Bad\" \"S1 E2 · 2008 · 8.0\" \"Cat's in the Bag...\"");
        assertTrue(card.contains("*[next.play]\"watch.playNext\" [next.dismiss]\"common.cancel\""));
        run("key DPAD_CENTER");
        assertTrue(await("net POST playback/sessions ").contains("\"season\":1,\"episode\":2,"));
    }

    @Test
    public void theMiniCardGoesBackToFullAndBackClosesThePlayerSavingProgress() throws Exception {
        play(MATRIX);
        run("hud start.restart");
        playUntil(300);
        run("key DPAD_CENTER");
        assertTrue(run("hud player.pip").contains("window floating opened"));
        // Paused, the mini card shows its caption.
        run("key MEDIA_PLAY_PAUSE");
        assertFalse(player().getPlayWhenReady());
        shows("[mini] \"1999\" \"The Matrix\"");
        assertTrue(run("key DPAD_CENTER").contains("window full opened"));
        // Back first hides the controls, then closes the player, which keeps where it was.
        assertFalse(run("key back").contains("closed"));
        String closed = run("key back");
        assertTrue(closed, closed.contains("push progress watch/movie:603: {\"key\":\"movie:603\",") && closed.contains("\"resume_pos\":0.") && closed.contains("window full closed"));
        assertNull(controller());
    }
}
