package cz.bradevex.example;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;

/** My TV and My Cinema: the channel screens against the app server's stand-in. */
public class ChannelJobTest extends HostTest {
    /** Creates a channel of the open list's type through its "new" button; returns its key. */
    private String create(String section, String name) throws Exception {
        run("open section/" + section);
        run("event button {\"id\":\"new\"}");
        String out = run("answer {\"value\":\"" + name + "\"}");
        String key = out.replaceAll("(?s).*push channel_create channel/([0-9a-f-]+).*", "$1");
        // Every list and program load that the new channel started has answered (the executor's pool is idle
        // through three ticks, within 20 s), so no later answer to them overtakes the next step's.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) session.entry.executor.pool;
        for (long end = System.currentTimeMillis() + 20000, idle = 0; idle < 3; Thread.sleep(20)) {
            assertTrue("the new channel's loads still run", System.currentTimeMillis() < end);
            session.tick();
            idle = pool.getActiveCount() == 0 ? idle + 1 : 0;
        }
        return key;
    }

    /** The last screen that the route showed in the text. */
    private static String screen(String out, String route) {
        return out.substring(out.lastIndexOf("screen " + route + ": ")).split("\n")[0];
    }

    @Test
    public void listShowsItsTypeAndCreateRenameDeleteChangeIt() throws Exception {
        String tv = create("mytv", "Evening");
        create("mycinema", "Films");
        run("open section/mytv");
        String list = screen(await("net GET channels/1/program"), "section/mytv");
        assertTrue(list.contains("\"title\":\"Evening\""));
        assertFalse(list.contains("Films"));

        run("open plugin/webshare/channel/" + tv);
        run("event menuItem {\"id\":\"rename\"}");
        run("answer {\"value\":\"Late\"}");
        assertTrue(screen(run("open section/mytv"), "section/mytv").contains("\"title\":\"Late\""));

        run("open plugin/webshare/channel/" + tv);
        run("event menuItem {\"id\":\"delete\"}");
        assertFalse(run("answer {\"id\":\"no\"}").contains("channel_delete"));
        run("event menuItem {\"id\":\"delete\"}");
        assertTrue(run("answer {\"id\":\"yes\"}").contains("back"));
        assertTrue(screen(run("open section/mytv"), "section/mytv").contains("\"state\":\"EMPTY\""));
    }

    @Test
    public void addedTitleIsInTheProgramAndMarkingItWatchedMovesOn() throws Exception {
        create("mytv", "Evening");
        run("event button {\"id\":\"add\"}");
        run("answer {\"value\":\"breaking\"}");
        run("answer {\"id\":\"1396\"}");
        // The watch rows hold S01E01 as watched, so the program starts at S01E02.
        assertTrue(await("channels.entries").contains("\"plot\":\"Breaking Bad S01E02 · Breaking Bad S01E03"));
        run("event menu {\"key\":\"entry:0\"}");
        run("answer {\"id\":\"watched\"}");
        assertTrue(await("\"plot\":\"Breaking Bad S01E03").contains("channels/1/progress {\"mediaType\":\"tv\",\"tmdbId\":1396,\"season\":1,\"episode\":2}"));
    }

    @Test
    public void livePlayReachesThePlayer() throws Exception {
        String key = create("mycinema", "Films");
        run("action channel {\"media\":\"movie\",\"tmdbId\":603}");
        run("answer {\"id\":\"" + key + "\"}");
        await("\"title\":\"The Matrix\"");
        // Logged in to Webshare, with the server's playback: the answer streams the largest fitting file.
        session.host.secretValues.put("token", "t");
        run("set tvPlayback \"server\"");
        run("event button {\"id\":\"live\"}");
        String played = await("window full opened");
        assertTrue(played, played.contains("\\/media\\/The.Matrix.1999.1080p.BluRay.x264.CZ.EN.mkv\",\"resume\":1800"));
    }
}
