/*
 * Kind 0: the catalogue's answer for a title that the user adds to a channel. It builds the
 * channel item the way ChannelTask kind 1 does for a search hit, adds it to the channel and shows
 * the "added" toast.
 */
package unnamed;

import cz.bradevex.plugin.PluginHost;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

import org.json.JSONObject;

public final class TitleHandler implements Function1 {
    public final byte kind;
    public final ChannelMenu menu;
    public final String channelKey;
    public final String mediaType;
    public final int tmdbId;

    public TitleHandler(ChannelMenu menu, String channelKey, String mediaType, int tmdbId, byte kind) {
        this.kind = kind;
        this.menu = menu;
        this.channelKey = channelKey;
        this.mediaType = mediaType;
        this.tmdbId = tmdbId;
    }

    @Override
    public final Object invoke(Object input) {
        try {
            // A "details" object in the input holds the title when present; otherwise the input
            // itself is the title.
            JSONObject title = ((JSONObject) input).optJSONObject("details") != null ? ((JSONObject) input).optJSONObject("details") : (JSONObject) input;
            boolean movie = mediaType.equals("movie");
            // A missing key gives an empty string, which is stored as is; the text "null" becomes
            // a JSON null instead of that word.
            Object posterPath = title.optString("poster_path");
            if (posterPath.equals("null")) {
                posterPath = JSONObject.NULL;
            }
            Object backdropPath = title.optString("backdrop_path");
            if (backdropPath.equals("null")) {
                backdropPath = JSONObject.NULL;
            }
            // Movies read "title" and "release_date", other types "name" and "first_air_date";
            // take keeps the first 4 characters, so "2008-01-20" gives "2008" and an empty date
            // gives "".
            JSONObject item = new JSONObject().put("media_type", mediaType).put("tmdb_id", tmdbId)
                    .put("title", title.optString(movie ? "title" : "name"))
                    .put("poster_path", posterPath).put("backdrop_path", backdropPath)
                    .put("year", StringsKt.take(title.optString(movie ? "release_date" : "first_air_date"), 4));
            ((ChannelStore) menu.accounts).addItem(channelKey, item);
            LocalizedStrings strings = (LocalizedStrings) menu.strings;
            ((PluginHost) menu.host).ui().toast(strings.text("channels.added", null));
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
