package cz.bradevex.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Card actions and playing a title. */
public class PlayJobTest extends HostTest {
    @Test
    public void debug() throws Exception {
        session.host.secretValues.put("wsuser", "viewer");
        session.host.secretValues.put("wspass", "matrix");
        run("set tvPlayback \"server\"");
        run("action play {\"media\":\"movie\",\"tmdbId\":27205}");
        await("kodiRemote.here");
        run("answer {\"id\":\"here\"}");
        Thread.sleep(4000);
        session.tick();
        run("action source {\"media\":\"movie\",\"tmdbId\":603}");
        await("sources.title");
        run("answer {\"id\":\"1\"}");
        for (int i = 0; i < 20; i++) {
            Thread.sleep(200);
            session.tick();
            unnamed.PlaybackController p = session.entry.controller.player;
            System.err.println("pos " + (p == null ? "none" : p.getPosition() + "/" + p.getDuration() + " " + (p.playerView == null ? "" : p.playerView.engine.exoPlayer().getPlaybackState())));
        }
        System.err.println(since(0));
    }
}
