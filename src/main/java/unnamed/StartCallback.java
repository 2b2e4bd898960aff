/*
 * Two starts. A channel start (launcher, channel id, item, params) asks the server to start the
 * channel, in the background, and returns its answer. An episode step (direction, continuation,
 * loader, watch progress) takes the series details, starts the episode after (1) or before (-1) the
 * current one and tells the continuation TRUE, or FALSE when there is none.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.json.JSONArray;
import org.json.JSONObject;

public final class StartCallback implements Function0, Function1 {
    public final Object owner;
    public final Object target;
    public final Object item;
    public final Object params;
    public final int number;

    public StartCallback(PlaybackLauncher launcher, int channelId, JSONObject item, JSONObject params) {
        this.owner = launcher;
        this.number = channelId;
        this.item = item;
        this.params = params;
        this.target = null;
    }

    public StartCallback(int direction, ContinuationTask continuation, MediaLoader loader, WatchProgress watchProgress) {
        this.number = direction;
        this.target = continuation;
        this.owner = loader;
        this.item = watchProgress;
        this.params = null;
    }

    @Override
    public final Object invoke() {
        try {
            PlaybackLauncher launcher = (PlaybackLauncher) owner;
            return new JSONObject(launcher.api.request("POST", "channels/" + number + "/play", params, 90000));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final Object invoke(Object body) {
        try {
            ContinuationTask continuation = (ContinuationTask) target;
            WatchProgress watchProgress = (WatchProgress) item;
            if (body == null) {
                return continuation.invoke(Boolean.FALSE);
            }
            JSONObject reply = new JSONObject((String) body);
            JSONObject details = reply.optJSONObject("details");
            if (details == null) details = reply;
            JSONArray seasons = details.optJSONArray("seasons");
            int season = watchProgress.season;
            int episode = watchProgress.episode + number;
            int count = episodeCount(seasons, season);
            if (episode > count) {
                // Past the last episode: the first one of the next season.
                season++;
                episode = 1;
                count = episodeCount(seasons, season);
            } else if (episode < 1) {
                // Before the first episode: the last one of the previous season.
                season--;
                count = episodeCount(seasons, season);
                episode = count;
            }
            if (season < 1 || episode < 1 || episode > count) {
                return continuation.invoke(Boolean.FALSE);
            }
            ((MediaLoader) owner).loadMedia("play",
                    new JSONObject().put("media", "tv").put("tmdbId", watchProgress.tmdbId).put("season", season).put("episode", episode));
            return continuation.invoke(Boolean.TRUE);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private static int episodeCount(JSONArray seasons, int season) {
        for (int i = 0; seasons != null && i < seasons.length(); i++) {
            JSONObject entry = seasons.optJSONObject(i);
            if (entry != null && entry.optInt("season_number") == season) return entry.optInt("episode_count");
        }
        return 0;
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
