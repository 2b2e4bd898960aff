/*
 * One channel of the user: an Account row of entity "channel" ({key, uuid, type, name, pos, items}).
 * entries are its items, JSON objects with media_type, tmdb_id, title, year, poster_path and
 * backdrop_path.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Channel {
    public final String id;
    public final String title;
    /** "tv" or "cinema". */
    public final String type;
    public final int position;
    public final List<JSONObject> entries;
    public final JSONObject row;

    public Channel(JSONObject row) {
        this.row = row;
        this.id = row.optString("key", row.optString("uuid"));
        this.title = row.optString("name");
        this.type = row.optString("type", "tv");
        this.position = row.optInt("pos");
        ArrayList<JSONObject> items = new ArrayList<>();
        JSONArray array = row.optJSONArray("items");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                items.add(item);
            }
        }
        this.entries = items;
    }
}
