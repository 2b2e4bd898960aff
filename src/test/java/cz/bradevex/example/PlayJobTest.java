/*
 * Drives the card actions play, restart, source, next_source and reset, plus sending to another
 * device, through host commands. It checks the printed network requests, the dialogs and the
 * pushed watch rows. Most tests first call serverRoute, which stores Webshare credentials in the
 * host's secrets and selects server playback, so no login dialog interrupts the flow. playHere
 * answers the destination dialog with here and returns the output up to the playback session
 * request, whose JSON names the chosen file and its fallbacks. player() reads the controller,
 * which is null when nothing plays on this device.
 */
package cz.bradevex.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;

import unnamed.PlaybackController;

/** Card actions and playing a title, through the Webshare stand-in and the app server's playback sessions. */
public class PlayJobTest extends HostTest {
    /**
     * Card of movie 603, the title whose account row is half watched.
     */
    private static final String MATRIX = "{\"media\":\"movie\",\"tmdbId\":603}";

    /** Logged in to Webshare, playing through the app server's sessions (ExoPlayer). */
    private void serverRoute() throws Exception {
        session.host.secretValues.put("wsuser", "viewer");
        session.host.secretValues.put("wspass", "matrix");
        // Server playback creates sessions on the app server, which print as net POST
        // playback/sessions.
        run("set tvPlayback \"server\"");
    }

    /** Runs play or restart, answers "here" to where to play, and returns what the session request printed. */
    private String playHere(String action, String params) throws Exception {
        run("action " + action + " " + params);
        // The destination list must offer the PC device before here, and quotes inside labels come
        // escaped.
        assertTrue(await("dialog list").contains("{\"id\":\"pc\",\"label\":\"pcRemote.destination {\\\"name\\\":\\\"PC\\\"}\"},{\"id\":\"here\""));
        run("answer {\"id\":\"here\"}");
        // The returned text runs from the answer's command to the session request, so it also
        // holds the window and player lines printed on the way.
        return await("net POST playback/sessions ");
    }

    private PlaybackController player() {
        // Null whenever no title plays here, for example after the window closed or when another
        // device got the command.
        return session.entry.mediaLoader.player;
    }


    @Test
    public void theActionsStateFollowsTheWatchRows() throws Exception {
        // The Matrix is half watched; Breaking Bad 1x1 was watched to the end; 1x2 was never started.
        assertTrue(run("state play " + MATRIX).contains("state play: {\"available\":true,\"icon\":\"play\",\"label\":\"addon.32683\"}"));
        assertTrue(run("state restart " + MATRIX).contains("{\"available\":true,\"icon\":\"play\"}"));
        assertTrue(run("state reset " + MATRIX).contains("{\"available\":true,\"icon\":\"rotate_ccw\",\"label\":\"context.resetProgress\"}"));
        String watched = "{\"media\":\"tv\",\"tmdbId\":1396,\"season\":1,\"episode\":1}";
        assertTrue(run("state play " + watched).contains("\"label\":\"addon.32402\""));
        assertTrue(run("state reset " + watched).contains("\"available\":false"));
        // A single episode card has no next_source state at all, while the series card below has
        // one.
        assertTrue(run("state next_source " + watched).contains("state next_source: null"));
        String series = "{\"media\":\"tv\",\"tmdbId\":1396}";
        assertTrue(run("state next_source " + series).contains("{\"available\":true,\"icon\":\"play\"}"));
        assertTrue(run("state source " + series).contains("state source: null"));
        assertTrue(run("state channel " + series).contains("{\"available\":true,\"icon\":\"tv\"}"));
    }

    @Test
    public void playPicksTheBestFileAtThePreferredQualityChangesTracksAndClosingSavesProgress() throws Exception {
        serverRoute();
        // The account prefers 1080p: of the three Matrix files the 1080p one plays, the others follow as fallback.
        String played = playHere("restart", MATRIX);
        assertTrue(played.contains("window full opened"));
        assertTrue(played.contains("\"title\":\"The Matrix\",\"year\":\"1999\""));
        assertTrue(played.contains("media\\/The.Matrix.1999.1080p.BluRay.x264.CZ.EN.mkv"));
        // A separator between quoted entries shows that at least two fallback files follow the
        // chosen one.
        assertTrue(played.contains("\"fallback\":[\"") && played.contains("\",\"") && played.contains("\"],\"caps\":{\"hls\":true}}"));
        // The tracks of the session's file: English and Czech sound, a Czech subtitle.
        assertTrue(played.contains("\"language\":\"eng\"") && played.contains("\"language\":\"cze\",\"name\":\"\",\"codec\":\"S_TEXT\\/UTF8\""));
        // Playing past 500 ms first gives the track change a non-zero position to carry on from.
        playUntil(500);
        // Czech sound: the session plays on with it from where the player was.
        player().handleCommand("audio:1");
        String changed = await("/tracks ");
        // A null subtitle becomes subtitle=-1 in the new stream URL, and the request carries the
        // player's position.
        assertTrue(changed.contains("/tracks {\"audio\":1,\"subtitle\":null,\"position\":0.") && changed.contains(".mkv?audio=1&subtitle=-1"));
        playUntil(800);

        // Two back presses are needed; the window is closed only after both.
        String closed = run("key back") + run("key back");
        assertTrue(closed.contains("window full closed"));
        assertNull(player());
        JSONObject row = new JSONObject(session.host.rows.get("watch").get("movie:603"));
        // The row keeps, in seconds, where playback stopped: past the 0.8 s reached above and
        // below the 6.023 s total. playcount stays 0 because the movie did not end.
        assertTrue(row.toString(), row.getDouble("resume_pos") > 0.8 && row.getDouble("resume_pos") < 6 && row.getInt("playcount") == 0);
        assertEquals(6.023, row.getDouble("resume_total"), 0.01);
        assertTrue(closed.contains("push progress watch/movie:603"));
    }

    @Test
    public void sourceListsTheFilesAndPlaysThePickedOne() throws Exception {
        serverRoute();
        run("action source " + MATRIX);
        String list = await("dialog list");
        assertTrue(list.contains("\"title\":\"sources.title\",\"text\":\"The Matrix\""));
        // Each item is labelled with its file name, and its value holds a quality tag where one is
        // known.
        assertTrue(list.contains("\"label\":\"The.Matrix.1999.1080p.BluRay.x264.CZ.EN.mkv\",\"value\":\"1080pCZ\""));
        assertTrue(list.contains("\"label\":\"The.Matrix.1999.DVDRip.CZ.avi\""));
        assertTrue(list.contains("\"label\":\"The.Matrix.1999.720p.WEB-DL.mp4\",\"value\":\"720p\""));
        // Answering id 2 plays the 720p file, and a file picked from the list plays with an empty
        // fallback.
        run("answer {\"id\":\"2\"}");
        String played = await("net POST playback/sessions ");
        assertTrue(played.contains("media\\/The.Matrix.1999.720p.WEB-DL.mp4") && played.contains("\"fallback\":[]"));
    }

    @Test
    public void aTitleWithNoFilesOffersAnEmptyListAndNoNetworkError() throws Exception {
        serverRoute();
        // Inception has no file in the Webshare stand-in: every query is answered, with nothing.
        run("action play {\"media\":\"movie\",\"tmdbId\":27205}");
        // The destination dialog is recognised by its label key kodiRemote.here before answering.
        await("kodiRemote.here");
        run("answer {\"id\":\"here\"}");
        // Every file query comes back empty, so the sources list opens with no items instead of a
        // network error.
        assertTrue(await("dialog list").contains("{\"title\":\"sources.title\",\"text\":\"Inception\",\"items\":[]}"));
    }

    @Test
    public void aRefusedFileGoesOnToTheNextSourceAndTheLastOffersTheList() throws Exception {
        serverRoute();
        playHere("play", MATRIX);
        run("wait 0");
        // The file_unavailable failure moves on to the next file of the fallback, here the DVDRip
        // one.
        player().onFailed("file_unavailable", "Webshare refuses the file");
        String next = await("net POST playback/sessions ");
        assertTrue(next.contains("media\\/The.Matrix.1999.DVDRip.CZ.avi"));

        run("wait 0");
        // This second failure ends in an error dialog offering a retry or another source, not a
        // further session.
        player().onFailed("decode", "the picture can't be decoded");
        String failed = await("dialog list");
        // The unavailable mark is written into the history file under target/example-files.
        assertTrue(new String(Files.readAllBytes(new File("target/example-files/history.json").toPath())).contains("{\"unavailable\":true}"));
        assertTrue(failed.contains("\"title\":\"watch.error\",\"text\":\"The Matrix\""));
        assertTrue(failed.contains("{\"id\":\"retry\",\"label\":\"watch.retry\"},{\"id\":\"source\",\"label\":\"tvapp.webshare.otherSource\"}"));
        run("answer {\"id\":\"source\"}");
        assertTrue(await("sources.title").contains("The.Matrix.1999.1080p.BluRay.x264.CZ.EN.mkv"));
    }

    @Test
    public void resetClearsTheResumePoint() throws Exception {
        // Reset on the half-watched movie pushes clear_resume with resume_pos 0. On the watched
        // episode below, it pushes unwatched with playcount 0.
        assertTrue(run("action reset " + MATRIX).contains("push clear_resume watch/movie:603: {\"key\":\"movie:603\",\"media_type\":\"movie\",\"tmdb_id\":603,\"season\":null,\"episode\":null,\"playcount\":0,\"resume_pos\":0,"));
        // Once the resume point is gone, reset is no longer available for this card.
        assertTrue(run("state reset " + MATRIX).contains("\"available\":false"));
        assertTrue(run("action reset {\"media\":\"tv\",\"tmdbId\":1396,\"season\":1,\"episode\":1}")
                .contains("push unwatched watch/tv:1396:1:1: {\"key\":\"tv:1396:1:1\",\"media_type\":\"tv\",\"tmdb_id\":1396,\"season\":1,\"episode\":1,\"playcount\":0,\"resume_pos\":0,"));
    }

    @Test
    public void anEpisodePlaysAndTheSeriesGoesOnAfterTheWatchedOne() throws Exception {
        serverRoute();
        String episode = playHere("play", "{\"media\":\"tv\",\"tmdbId\":1396,\"season\":1,\"episode\":1}");
        assertTrue(episode.contains("\"title\":\"Breaking Bad\",\"year\":\"2008\",\"\":1396,\"season\":1,\"episode\":1"));
        assertTrue(episode.contains("media\\/Breaking.Bad.S01E01.720p.WEB-DL.x264.mkv"));
        // 1x1 is watched, so the series card plays 1x2; next_source offers its files.
        String series = playHere("play", "{\"media\":\"tv\",\"tmdbId\":1396}");
        // The series card plays the episode after the watched one, 1x2.
        assertTrue(series.contains("\"season\":1,\"episode\":2") && series.contains("media\\/Breaking.Bad.S01E02.720p.WEB-DL.x264.mkv"));
        run("action next_source {\"media\":\"tv\",\"tmdbId\":1396}");
        String list = await("sources.title");
        assertTrue(list.contains("\"text\":\"Breaking Bad\",\"items\":[{\"\":\"0\",\"label\":\"Breaking.Bad.S01E02.720p.WEB-DL.x264.mkv\""));
        // next_source lists only the files of that next episode.
        assertFalse(list.contains("S01E01"));
    }

    @Test
    public void anEpisodeThatEndsGoesOnToTheNext() throws Exception {
        serverRoute();
        playHere("play", "{\"media\":\"tv\",\"tmdbId\":1396,\"season\":1,\"episode\":1}");
        String next = await("Breaking.Bad.S01E02");
        // Near its end the next-up countdown runs out: 1x1 closes, saving where it was, and 1x2 plays.
        assertTrue(next, next.contains(" watch/tv:1396:1:1: {\"key\":\"tv:1396:1:1\"") && next.contains("window full closed"));
        assertTrue(next.contains("\"season\":1,\"episode\":2,\"ident\""));
    }

    @Test
    public void anotherDeviceGetsThePlayCommand() throws Exception {
        // No credentials are stored here, because nothing plays on this device.
        run("action restart " + MATRIX);
        await("kodiRemote.here");
        run("answer {\"id\":\"pc\"}");
        String sent = await("net POST tv/api/remote-playback/command");
        assertTrue(sent.contains("navigate: remote/pc"));
        // restart becomes start beginning in the command sent for the chosen target.
        assertTrue(sent.contains("{\"target\":\"pc\",\"commands\":[{\"action\":\"play\",\"mediaType\":\"movie\",\"tmdbId\":603,\"start\":\"beginning\"}]}"));
        // Sending to another device leaves no local player.
        assertNull(player());
    }
}
