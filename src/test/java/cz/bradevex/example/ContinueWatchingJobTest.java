/*
 * Checks how watch rows pushed into the host's account and playback snapshots posted to the app
 * server change the decoration of cards and the hero panel. Each step pushes a row or posts a
 * snapshot, waits until the host prints an update line for decorate or heroPanel, then runs the
 * command again and matches its printed JSON. A snapshot image shows up only in the fy_continue
 * section. The hero test ends by activating the series and checking that the player resumes at the
 * row's position.
 */
package cz.bradevex.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.DialogAdapter;
import unnamed.SimpleAction;

/** Continue-watching marks on cards and the hero panel, from the account's watch rows and the app server's snapshots. */
public class ContinueWatchingJobTest extends HostTest {
    /**
     * Card of series 1396, season 1, episode 2. Its key in watch rows is tv:1396:1:2 and its
     * snapshot path is tv/1396/1/2.
     */
    static final String EPISODE = "{\"media\":\"tv\",\"tmdbId\":1396,\"season\":1,\"episode\":2}";

    /** The host syncs a watch row, as after playing on this or another device. */
    void watch(String key, String row) {
        // Wraps the row in a watch-entity envelope and pushes it under progress with the given
        // key. The key must match the card's key form, movie:id or tv:id:season:episode, for the
        // decoration to change.
        session.host.account().push("progress", key, "{\"_entity\":\"watch\",\"_row\":" + row + "}");
    }

    /** The player posted a snapshot of where the episode stopped. */
    void snapshot() throws Exception {
        session.host.net().request("POST", "tv/api/playback/snapshot/tv/1396/1/2?position=", null, new DialogAdapter(null, new SimpleAction((byte) 6), (byte) 2));
        // Waiting for the printed request makes sure the snapshot exists before the next decorate
        // looks it up.
        await("net POST tv/api/playback/snapshot/tv/1396/1/2");
    }

    @Test
    public void cardsCarryWatchedMarkProgressAndSnapshot() throws Exception {
        // With no watch row for movie 27205, the card carries only the play icon.
        assertTrue(run("decorate {\"media\":\"movie\",\"tmdbId\":27205}").contains("\"icon\":\"play\"}}"));
        watch("movie:27205", "{\"playcount\":1,\"resume_pos\":0}");
        await("update decorate");
        // playcount 1 with resume_pos 0 makes the icon turn to rotate_ccw.
        assertTrue(run("decorate {\"media\":\"movie\",\"tmdbId\":27205}").contains("decoration: {\"episode\":{\"playable\":true,\"icon\":\"rotate_ccw\"}}"));

        // The first snapshot lookup fetches the list; when it arrives the host decorates again.
        watch("tv:1396:1:2", "{\"playcount\":0,\"resume_pos\":1200,\"resume_total\":2880}");
        snapshot();
        String first = run("decorate fy_continue " + EPISODE);
        // Progress is the resume point over the total: 1200 / 2880 = 41.67 %, shown as 42 on the
        // card and on its episode part.
        assertTrue(first.contains("\"progress\":42,\"episode\":{\"playable\":true,\"icon\":\"play\",\"state\":\"resume\",\"progress\":42"));
        assertFalse(first.contains("image"));
        await("update decorate");
        // JSON escapes slashes as \/, so undoing that lets the URL be matched: the server's url,
        // then api/, then the snapshot path with a ?v= suffix.
        assertTrue(run("decorate fy_continue " + EPISODE).replace("\\/", "/").contains("\"image\":\"" + session.host.server.url() + "api/tv/api/playback/snapshot/tv/1396/1/2?v="));
        // The same card in the popular section gets no image even though the snapshot is known.
        assertFalse(run("decorate popular " + EPISODE).contains("image"));
    }

    @Test
    public void heroNamesTheNextEpisodeAndActivateResumesIt() throws Exception {
        assertTrue(run("hero {\"media\":\"movie\",\"tmdbId\":603}").contains("hero model: {\"progress\":22}"));
        run("hero {\"media\":\"tv\",\"tmdbId\":1396}");
        await("update heroPanel");
        assertTrue(run("hero {\"media\":\"tv\",\"tmdbId\":1396}").contains("\"code\":\"S1 E2\",\"title\":\"Cat's in the Bag...\""));

        // A resume point of 2 of 4 seconds gives progress 50 in the hero, and 2 s is where
        // activation later starts.
        watch("tv:1396:1:2", "{\"playcount\":0,\"resume_pos\":2,\"resume_total\":4}");
        snapshot();
        run("decorate fy_continue " + EPISODE);
        await("update decorate");
        run("hero {\"media\":\"tv\",\"tmdbId\":1396}");
        await("update heroPanel");
        assertTrue(run("hero {\"media\":\"tv\",\"tmdbId\":1396}").replace("\\/", "/")
                .contains("{\"progress\":50,\"card\":{\"code\":\"S1 E2\",\"title\":\"Cat's in the Bag...\",\"text\":\"addon.35731\",\"image\":\"" + session.host.server.url() + "api/tv/api/playback/snapshot/tv/1396/1/2?v="));
        // Activating logs in to Webshare and opens the episode at its resume point, 2 s.
        run("set tvPlayback \"server\"");
        run("activate {\"media\":\"tv\",\"tmdbId\":1396}");
        // Without stored credentials, activation asks for them; the two answers are the user name
        // and then the password.
        run("answer {\"value\":\"viewer\"}");
        run("answer {\"value\":\"matrix\"}");
        await("window floating opened");
        await("\"state\":\"playing\"");
        assertTrue(since(0).contains("\"media\":{\"mediaType\":\"tv\",\"tmdbId\":1396,\"season\":1,\"episode\":2,"));
        // The player position is in milliseconds, so resume_pos 2 s is expected near 2000, within
        // 500 ms.
        assertEquals(2000, session.entry.mediaLoader.player.getPosition(), 500);
    }
}
