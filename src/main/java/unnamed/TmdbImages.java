/*
 * Image URLs of TMDB paths.
 */
package unnamed;

import java.util.List;

import org.json.JSONObject;

public final class TmdbImages {
    private TmdbImages() {
    }

    /**
     * The first usable image of the entries (an episode's still, else the poster, else the fanart),
     * as a URL of that size; null when there is none.
     */
    public static String imageUrl(String size, List entries) {
        for (Object element : entries) {
            JSONObject entry = (JSONObject) element;
            String[] keys = {"still", "poster", "fanart"};
            for (String key : keys) {
                String path = entry.optString(key);
                if (path.length() > 0 && !path.equals("null")) {
                    return path.startsWith("http") ? path : "https://image.tmdb.org/t/p/" + size + path;
                }
            }
        }
        return null;
    }
}
