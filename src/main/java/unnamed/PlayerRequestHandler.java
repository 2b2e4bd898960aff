/*
 * Turns a JSON details response into playback state, then starts playback by one of three routes.
 * invoke parses the string and reads fields from its "details" object or from the root. It fills
 * the session's ContentInfo and, for episodes, asks the catalogue for season data before pushState
 * publishes the state. It then builds a SearchRequest and either loads the stream payload directly,
 * starts with the listed file names, or submits an autoplay lookup at the account's preferred
 * quality. A mediaType of "tv" selects name, first_air_date and original_name; any other value
 * selects title, release_date and original_title.
 */
package unnamed;

import android.content.Context;

import cz.bradevex.plugin.Account;
import cz.bradevex.plugin.Catalogue;
import cz.bradevex.tv.direct.WebshareApi;

import java.util.ArrayList;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

import org.json.JSONObject;

public final class PlayerRequestHandler implements Function1 {

    public final MediaLoader api;
    public final String mediaType;
    public final PlaybackController session;
    /**
     * Used as the resume point when the payload has no "resume" value, and as the start position
     * on the other routes.
     */
    public final double startPosition;
    /**
     * Optional; whether it holds a payload or files decides the playback route in invoke.
     */
    public final ChannelStart streamInfo;
    public final int catalogueId;
    public final Integer episodeNumber;
    public final Integer seasonNumber;
    /**
     * Compared with "source" to produce the flag passed to AutoplayResultHandler.
     */
    public final String origin;
    public final WatchProgress watchProgress;
    /** The last parsed account settings, reused while the account returns the same string. */
    public static Pair settingsCache;

    public PlayerRequestHandler(String mediaType, PlaybackController playbackController, Integer seasonNumber, Integer episodeNumber, MediaLoader mediaLoader, int catalogueId, ChannelStart streamInfo, WatchProgress watchProgress, double startPosition, String origin) {
        this.mediaType = mediaType;
        this.session = playbackController;
        this.seasonNumber = seasonNumber;
        this.episodeNumber = episodeNumber;
        this.api = mediaLoader;
        this.catalogueId = catalogueId;
        this.streamInfo = streamInfo;
        this.watchProgress = watchProgress;
        this.startPosition = startPosition;
        this.origin = origin;
    }

    @Override
    public final Object invoke(Object body) {
        try {
            // body must be a JSON string; a parse failure leaves invoke through sneakyThrow as an
            // unchecked throw.
            JSONObject reply = new JSONObject((String) body);
            JSONObject details = reply.optJSONObject("details");
            if (details == null) {
                // A response without a "details" object is read from the root object instead.
                details = reply;
            }
            String title = details.optString(this.mediaType.equals("tv") ? "name" : "title");
            ContentInfo state = this.session.playbackState;
            state.title = title;
            state.year = StringsKt.take(details.optString(this.mediaType.equals("tv") ? "first_air_date" : "release_date"), 4);
            state.season = this.seasonNumber;
            state.episode = this.episodeNumber;
            state.posterUrl = MediaLoader.imageUrl(details.optString("poster_path"), "w342");
            state.fanartUrl = MediaLoader.imageUrl(details.optString("backdrop_path"), "w780");
            String date = details.optString(this.mediaType.equals("tv") ? "first_air_date" : "release_date");
            double rating = details.optDouble("vote_average", 0.0d);
            double runtime = details.optDouble("runtime", 0.0d);
            // The UI language is passed so that the details line is formatted for it.
            String language = this.api.host.ui().language();
            state.meta = CardFormatter.formatDetails(this.seasonNumber, this.episodeNumber, date, rating, runtime, language);
            // Season data is requested only when both numbers are present. The reply is dispatched
            // to SeasonDetailsHandler with the session, season and episode.
            if (this.seasonNumber != null && this.episodeNumber != null) {
                state.episodeLabel = CardFormatter.formatEpisode(this.seasonNumber, this.episodeNumber);
                int season = this.seasonNumber;
                int episode = this.episodeNumber;
                Catalogue catalogue = this.api.host.catalogue();
                SeasonDetailsHandler seasonDetails = new SeasonDetailsHandler(this.session, season, episode, this.api);
                StaticFunction onFailure = new StaticFunction((byte) 5);
                catalogue.season(this.catalogueId, season, new ReplyDispatcher(this.api, seasonDetails, onFailure, (byte) 1));
            }
            // pushState runs after the ContentInfo fields above are set and before any playback
            // route starts.
            this.session.pushState();
            String itemType = this.mediaType.equals("tv") ? "episode" : "movie";
            String originalTitle = details.optString(this.mediaType.equals("tv") ? "original_name" : "original_title");
            String releaseYear = StringsKt.take(details.optString(this.mediaType.equals("tv") ? "first_air_date" : "release_date"), 4);
            // Movies, and episodes with a missing number, use 0 for both indices.
            int seasonIndex = this.seasonNumber != null ? this.seasonNumber.intValue() : 0;
            int episodeIndex = this.episodeNumber != null ? this.episodeNumber.intValue() : 0;
            SearchRequest request = new SearchRequest(seasonIndex, episodeIndex, itemType, title, originalTitle, releaseYear);
            ChannelStart stream = this.streamInfo;
            // Route 1: a stream payload takes precedence over everything else.
            if ((stream != null ? stream.payload : null) != null) {
                JSONObject payload = stream.payload;
                // The "resume" value is multiplied by 1000 for load, so 12.5 becomes 12500.
                // Without it, startPosition is used.
                double resume = payload.optDouble("resume", this.startPosition);
                this.session.playbackState.extra = null;
                this.session.watchProgress = this.watchProgress;
                Context context = this.session.context;
                ServerSession loader = new ServerSession(context, this.session.apiClient, this.session.executor, this.session);
                loader.load(payload, (long) (resume * 1000.0d));
                this.session.attachPlayer(loader);
            } else {
                // Route 2: each file name becomes a ScoredRelease with empty or "0" other fields
                // and score 0, and the session starts with that list.
                ArrayList files = stream != null ? stream.files : null;
                if (files != null) {
                    ArrayList releases = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(files, 10));
                    for (Object fileName : files) {
                        String name = (String) fileName;
                        WebshareApi.File file = new WebshareApi.File(name, "", "0", "0", "0", "");
                        releases.add(new ScoredRelease(file, ReleaseParser.parseRelease(0, ""), 0));
                    }
                    this.session.start(releases, this.watchProgress, this.startPosition);
                } else {
                    // Route 3 applies when there is neither a payload nor files.
                    boolean fromSource = this.origin.equals("source");
                    Account account = this.api.host.account();
                    String settings = account.settings();
                    // Reuse the parsed settings while the account returns the same settings string.
                    Pair cache = settingsCache;
                    JSONObject parsedSettings;
                    // Settings are compared by reference, so the parsed JSON is reused only when
                    // the account returns the same String instance. Any other string is parsed and
                    // replaces the cache.
                    if (cache != null && cache.getFirst() == settings) {
                        parsedSettings = (JSONObject) cache.getSecond();
                    } else {
                        parsedSettings = new JSONObject(settings);
                        settingsCache = new Pair(settings, parsedSettings);
                    }
                    String qualityCode = parsedSettings.optString("autoplay_preferred_quality");
                    // Codes "1" to "6" map to 4K down to SD. Any other value, including an absent
                    // key read as "", matches no entry.
                    String quality = (String) MapsKt.mapOf(new Pair("1", "4K"), new Pair("2", "1080p"), new Pair("3", "720p"), new Pair("4", "480p"), new Pair("5", "360p"), new Pair("6", "SD")).get(qualityCode != null ? qualityCode : "");
                    // The lookup runs on the api executor, and either the result handler or the
                    // failure handler then continues with the session.
                    this.api.executor.execute(new ContinuationTask(this.api, request, quality, (byte) 12), new AutoplayResultHandler(this.api, this.session, fromSource, this.watchProgress, this.startPosition), new AutoplayFailureHandler(this.api, this.session));
                }
            }
            return Unit.INSTANCE;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
