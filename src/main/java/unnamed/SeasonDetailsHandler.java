/*
 * Takes the season's details: the playing episode's name, overview and still go into the player
 * state, which is then pushed.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SeasonDetailsHandler implements Function1 {
    public final PlaybackController controller;
    public final int season;
    public final int episode;
    public final MediaLoader loader;

    public SeasonDetailsHandler(PlaybackController controller, int season, int episode, MediaLoader loader) {
        this.controller = controller;
        this.season = season;
        this.episode = episode;
        this.loader = loader;
    }

    @Override
    public final Object invoke(Object body) {
        try {
            JSONObject reply = new JSONObject((String) body);
            JSONObject details = reply.optJSONObject("details");
            // The episodes list is read from "details" when the reply has that object, and from
            // the reply itself otherwise.
            if (details == null) details = reply;
            JSONArray episodes = details.optJSONArray("episodes");
            // A missing episodes array skips the loop, so nothing is changed or pushed.
            for (int i = 0; episodes != null && i < episodes.length(); i++) {
                JSONObject item = episodes.getJSONObject(i);
                // optInt returns 0 when the number is missing, so such entries can match only
                // episode 0.
                if (item.optInt("episode_number") != episode) continue;
                ContentInfo state = controller.playbackState;
                // The name is always overwritten; optString yields "" when it is missing.
                state.episodeTitle = item.optString("name");
                String overview = item.optString("overview");
                // The overview and still replace earlier values only when non-empty, so blank
                // fields keep what the state already had.
                if (overview.length() > 0) state.overview = overview;
                // The still path is turned into an image URL at size w780; an empty result is
                // skipped below.
                String still = MediaLoader.imageUrl(item.optString("still_path"), "w780");
                if (still.length() > 0) state.fanartUrl = still;
                controller.pushState();
                // Only the first matching episode is applied and pushed.
                break;
            }
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
