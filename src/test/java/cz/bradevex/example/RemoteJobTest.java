package cz.bradevex.example;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** Issue 15: player.v1 commands with their acks and reports, and the remote/ screen. */
public class RemoteJobTest extends HostTest {
    @Test
    public void actionsWithoutPlaybackAreAcknowledgedWithTheirError() throws Exception {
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
        await("toast: pcRemote.error");
        run("close");
        run("wait 300");
        assertFalse(run("wait 2500").contains("remote-playback/state"));
    }
}
