/*
 * Sends player.v1 command messages into the host and checks the acknowledgements and playback
 * reports it posts to the app server's sync/playback endpoints, then drives the remote/ screen of
 * another device. Each command gets a result in the ack, and the ack ends with a snapshot of
 * volume, mute and state. In both message tests, the commands after the first failed one get no
 * result.
 */
package cz.bradevex.example;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/** Issue 15: player.v1 commands with their acks and reports, and the remote/ screen. */
public class RemoteJobTest extends HostTest {
    /** Lets the main looper run until a line that starts with start and holds text is printed (20 s at most). */
    private String line(String start, String text) throws Exception {
        // Searches all output since the session started, not just since the last command, because
        // reports and acks are printed from the looper at any time.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            session.tick();
            for (String line : since(0).split("\n")) {
                if (line.startsWith(start) && line.contains(text)) return line;
            }
        }
        fail("no line " + start + " with " + text);
        return null;
    }

    @Test
    public void messagesPlayTheTitleAndChangeThePlayer() throws Exception {
        session.host.secretValues.put("wsuser", "viewer");
        session.host.secretValues.put("wspass", "matrix");
        run("set tvPlayback \"server\"");
        // The credentials stored above let play go on without login dialogs.
        run("message {\"command\":{\"requestId\":\"p1\",\"commands\":[{\"action\":\"play\",\"mediaType\":\"movie\",\"tmdbId\":603,\"start\":\"beginning\"}]}}");
        assertTrue(line("net POST sync/playback/report", "\"state\":\"playing\"").contains("\"media\":{\"mediaType\":\"movie\",\"tmdbId\":603,\"title\":\"The Matrix\"}"));
        line("net POST sync/playback/ack", "\"requestId\":\"p1\",\"results\":[{\"action\":\"play\",\"status\":\"completed\"}]");

        // pause, seek to 3 s and audio by language succeed, dance fails with unsupported_action,
        // and resume after it gets no result.
        run("message {\"command\":{\"requestId\":\"p2\",\"commands\":[{\"action\":\"pause\"},{\"action\":\"seek\",\"position\":{\"seconds\":3}},"
                + "{\"action\":\"audio\",\"track\":{\"language\":\"cs\"}},{\"action\":\"dance\"},{\"action\":\"resume\"}]}}");
        String ack = line("net POST sync/playback/ack", "\"requestId\":\"p2\"");
        assertTrue(ack, ack.contains("\"results\":[{\"action\":\"pause\",\"status\":\"completed\"},{\"action\":\"seek\",\"status\":\"completed\"},"
                + "{\"action\":\"audio\",\"status\":\"completed\"},{\"action\":\"dance\",\"status\":\"failed\",\"error\":\"unsupported_action\"}],"
                + "\"snapshot\":{\"volume\":100,\"muted\":false,\"state\":\"paused\""));
        // The snapshot shows the seek's 3 s and audio track 1, the track picked for the language
        // cs.
        assertTrue(ack, ack.contains("\"position\":3,") && ack.contains("\"audio\":1,"));
    }

    @Test
    public void actionsWithoutPlaybackAreAcknowledgedWithTheirError() throws Exception {
        // With nothing playing, mute still succeeds, but pause fails with no_playback.
        run("message {\"command\":{\"requestId\":\"r1\",\"commands\":[{\"action\":\"mute\",\"muted\":true},{\"action\":\"pause\"},{\"action\":\"resume\"}]}}");
        String ack = await("sync/playback/ack");
        await("\"results\":[{\"action\":\"mute\",\"status\":\"completed\"},{\"action\":\"pause\",\"status\":\"failed\",\"error\":\"no_playback\"}],"
                + "\"snapshot\":{\"volume\":100,\"muted\":true,\"state\":\"idle\"}}");
        assertFalse(ack.contains("resume"));
    }

    @Test
    public void remoteScreenShowsTheDeviceAndChangesIt() throws Exception {
        run("open remote/pc");
        await("\"title\":\"The Matrix\"");
        await("{\"id\":\"pause\",\"label\":\"kodiRemote.pause\"");
        run("event button {\"id\":\"pause\"}");
        await("{\"id\":\"resume\",\"label\":\"kodiRemote.resume\"");
        run("event menuItem {\"id\":\"next\"}");
        // The next item is answered with an error toast.
        await("toast: pcRemote.error");
        run("close");
        run("wait 300");
        // After close, 2.5 s pass with no remote-playback/state request printed.
        assertFalse(run("wait 2500").contains("remote-playback/state"));
    }
}
