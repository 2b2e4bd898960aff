/*
 * Maps titles to snapshot images by holding a key-to-timestamp map fetched from the server and
 * building versioned URLs from it. The first URL lookup starts the fetch, and lookups return null
 * until the map holds their key.
 */
package unnamed;

import cz.bradevex.plugin.PluginHost;

import java.util.Map;

import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class SnapshotCache {

  public final PluginHost host;
  public final TaskExecutor executor;
  public final PlayerPrefs prefs;

  public volatile Map<String, Long> snapshots;
  public volatile boolean requested;
  public Function0 callback;

  public SnapshotCache(
      PluginHost host, TaskExecutor executor, PlayerPrefs prefs) {
    this.host = host;
    this.executor = executor;
    this.prefs = prefs;
    this.snapshots = MapsKt.emptyMap();
    this.callback = new TaggedCallback((byte) 18);
  }

  public final void requestSnapshots(final Function0 onDone) {
    // Set before the request goes out, so lookups made while it is pending do not start another.
    requested = true;
    host.net().request(
        "GET",
        "tv/api/playback/snapshots",
        null,
        new DialogAdapter(this, new ActionDispatcher(this, onDone, (byte) 16), (byte) 2));
  }

  public final String getSnapshotUrl(
      final String type,
      int id,
      Integer season,
      Integer episode,
      boolean heroOnly) {
    if (!requested) {
      requestSnapshots(new TaggedCallback((byte) 19));
    }
    // Hero-only lookups return null unless the snapshotPlaces preference is exactly hero_continue.
    if (heroOnly && !prefs.getString("snapshotPlaces").equals("hero_continue")) {
      return null;
    }
    String key = buildKey(type, id, season, episode);
    Long updatedAt = snapshots.get(key);
    if (updatedAt == null) {
      return null;
    }
    // The timestamp is appended as v, so a changed snapshot gets a new URL.
    return host.net().serverUrl() + "api/tv/api/playback/snapshot/" + key + "?v=" + updatedAt;
  }

  public static String buildKey(
      final String type, int id, Integer season, Integer episode) {
    // Example: type tv, id 42, season 2, episode null gives tv/42/2/0, while a movie always ends
    // in /0/0.
    if (Intrinsics.areEqual(type, "movie")) {
      return "movie/" + id + "/0/0";
    }
    String seasonPart = season != null ? String.valueOf((int) season) : "0";
    String episodePart = episode != null ? String.valueOf((int) episode) : "0";
    return "tv/" + id + "/" + seasonPart + "/" + episodePart;
  }
}
