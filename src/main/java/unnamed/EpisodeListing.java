/*
 * The episodes of one series together with the account's "watch" rows of its episodes, as the
 * hero panel needs them to pick the episode to show. load() asks the catalogue for the series and
 * then for each of its seasons (specials, season 0, left out) and hands the listing, or null when
 * the series cannot be read, to the callback on the main thread.
 */
package unnamed;

import cz.bradevex.plugin.PluginHost;
import cz.bradevex.plugin.Reply;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import kotlin.Pair;
import kotlin.jvm.functions.Function1;

import org.json.JSONArray;
import org.json.JSONObject;

public final class EpisodeListing {
    /** The episodes in season and episode order. */
    public final ArrayList episodes;
    /** Watch rows of the episodes that have one, keyed "season:episode". */
    public final Map<String, JSONObject> entries;
    /** The last aired episode as (season, episode), or null. */
    public final Pair lastAired;
    /** Today's date as yyyy-MM-dd, against which air dates are compared. */
    public final Object today;

    public EpisodeListing(ArrayList episodes, Map<String, JSONObject> entries, Pair lastAired, Object today) {
        this.episodes = episodes;
        this.entries = entries;
        this.lastAired = lastAired;
        this.today = today;
    }

    /** The episode to fall back on when no other can be chosen: the last aired one. */
    public final Pair fallbackEpisode() {
        return lastAired;
    }

    public static void load(PlaybackHelper helper, int tvId, Function1 callback) {
        PluginHost host = (PluginHost) helper.host;
        TaskExecutor executor = (TaskExecutor) helper.state;
        host.catalogue().title("tv", tvId, new Reply() {
            @Override
            public void ok(String result) {
                try {
                    JSONObject reply = new JSONObject(result);
                    JSONObject details = reply.optJSONObject("details") != null ? reply.optJSONObject("details") : reply;
                    JSONObject last = details.optJSONObject("last_episode_to_air");
                    Pair lastAired = last == null ? null : new Pair(last.optInt("season_number"), last.optInt("episode_number"));
                    ArrayList<Integer> seasons = new ArrayList<>();
                    JSONArray list = details.optJSONArray("seasons");
                    for (int i = 0; list != null && i < list.length(); i++) {
                        int number = list.getJSONObject(i).optInt("season_number");
                        if (number > 0) {
                            seasons.add(number);
                        }
                    }
                    loadSeasons(host, executor, tvId, seasons, 0, new ArrayList(), lastAired, callback);
                } catch (Exception e) {
                    executor.handler.post(() -> callback.invoke(null));
                }
            }

            @Override
            public void failed(String error, String message) {
                executor.handler.post(() -> callback.invoke(null));
            }
        });
    }

    /** Reads the seasons one after another from index on, then builds the listing. */
    static void loadSeasons(PluginHost host, TaskExecutor executor, int tvId, ArrayList<Integer> seasons, int index,
            ArrayList episodes, Pair lastAired, Function1 callback) {
        if (index >= seasons.size()) {
            Map<String, JSONObject> entries = new LinkedHashMap<>();
            for (Object item : episodes) {
                CardInfo episode = (CardInfo) item;
                String row = host.account().row("watch", "tv:" + tvId + ":" + episode.seasonNo + ":" + episode.episodeNo);
                if (row != null) {
                    try {
                        entries.put(episode.seasonNo + ":" + episode.episodeNo, new JSONObject(row));
                    } catch (Exception e) {
                        // A row that is not JSON counts as no row.
                    }
                }
            }
            String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date());
            EpisodeListing listing = new EpisodeListing(episodes, entries, lastAired, today);
            executor.handler.post(() -> callback.invoke(listing));
            return;
        }
        int season = seasons.get(index);
        host.catalogue().season(tvId, season, new Reply() {
            @Override
            public void ok(String result) {
                try {
                    JSONObject reply = new JSONObject(result);
                    JSONArray list = reply.optJSONArray("episodes");
                    if (list == null && reply.optJSONObject("details") != null) {
                        list = reply.optJSONObject("details").optJSONArray("episodes");
                    }
                    for (int i = 0; list != null && i < list.length(); i++) {
                        JSONObject item = list.getJSONObject(i);
                        CardInfo episode = new CardInfo(item.optInt("season_number", season), item.optInt("episode_number"),
                                item.optString("name"), item.optString("air_date"), item.optString("still_path"), "",
                                item.optDouble("vote_average", 0.0), item.optString("overview"));
                        episode.runtime = item.optDouble("runtime", 0.0);
                        episodes.add(episode);
                    }
                } catch (Exception e) {
                    // A season that cannot be read adds no episodes.
                }
                loadSeasons(host, executor, tvId, seasons, index + 1, episodes, lastAired, callback);
            }

            @Override
            public void failed(String error, String message) {
                loadSeasons(host, executor, tvId, seasons, index + 1, episodes, lastAired, callback);
            }
        });
    }
}
