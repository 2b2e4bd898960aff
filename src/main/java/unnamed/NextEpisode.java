/*
 * Picks the episode of a series to offer next, from its episodes (in order), the watch rows keyed
 * "season:episode" and today's date (yyyy-MM-dd): an episode started and not finished is "resume";
 * otherwise the episode after the last watched one is "next" when it has aired and "upcoming"
 * when it has not; with nothing watched, the first episode is "new". The kind comes back with the
 * episode, which is null when every episode is watched.
 */
package unnamed;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class NextEpisode {
    private NextEpisode() {
    }

    public static NextEpisodeState resolve(List episodes, Map progress, Object extra) {
        String today = extra instanceof String ? (String) extra : "";
        int lastWatched = -1;
        CardInfo resume = null;
        for (int i = 0; i < episodes.size(); i++) {
            CardInfo episode = (CardInfo) episodes.get(i);
            JSONObject row = (JSONObject) progress.get(episode.seasonNo + ":" + episode.episodeNo);
            if (row == null) {
                continue;
            }
            if (row.optInt("playcount") > 0) {
                lastWatched = i;
            } else if (row.optDouble("resume_pos", 0.0) > 0.0) {
                resume = episode;
            }
        }
        if (resume != null) {
            return new NextEpisodeState("resume", resume);
        }
        if (lastWatched < 0) {
            return new NextEpisodeState("new", episodes.isEmpty() ? null : (CardInfo) episodes.get(0));
        }
        if (lastWatched + 1 >= episodes.size()) {
            return new NextEpisodeState("done", null);
        }
        CardInfo next = (CardInfo) episodes.get(lastWatched + 1);
        boolean aired = next.airDate != null && !next.airDate.isEmpty() && next.airDate.compareTo(today) <= 0;
        return new NextEpisodeState(aired ? "next" : "upcoming", next);
    }

    /**
     * The episode after the given one in the listing: "next" when it has aired, "upcoming" when it
     * has not; null when there is no listing, no current episode or no later episode.
     */
    public static NextEpisodeState after(EpisodeListing listing, Integer season, Integer episode) {
        if (listing == null || season == null || episode == null) {
            return null;
        }
        List episodes = listing.episodes;
        for (int i = 0; i + 1 < episodes.size(); i++) {
            CardInfo current = (CardInfo) episodes.get(i);
            if (current.seasonNo == season && current.episodeNo == episode) {
                CardInfo next = (CardInfo) episodes.get(i + 1);
                String today = listing.today instanceof String ? (String) listing.today : "";
                boolean aired = next.airDate != null && !next.airDate.isEmpty() && next.airDate.compareTo(today) <= 0;
                return new NextEpisodeState(aired ? "next" : "upcoming", next);
            }
        }
        return null;
    }
}
