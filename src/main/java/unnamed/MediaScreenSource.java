/*
 * Opens screens for the TV and cinema sections and for WebShare channels, and offers static
 * helpers that build JSON menu items and backdrop image URLs. open turns a key into a
 * ChannelScreen, keeps it in openScreens, renders it and then queues a load on the shared
 * ChannelStore's executor. The constructor installs a WebShareActions on that ChannelStore, which
 * ties the loader to this source.
 */
package unnamed;

import cz.bradevex.plugin.PluginHost;
import cz.bradevex.plugin.ScreenHandle;
import cz.bradevex.plugin.ScreenSink;
import cz.bradevex.plugin.ScreenSource;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import org.json.JSONObject;

/** Screen source for the TV, cinema and WebShare channel sections. */
public final class MediaScreenSource implements ScreenSource {

  /** Section ids and the channel key prefix handled by this source. */
  public static final List<String> SUPPORTED_PREFIXES =
      CollectionsKt.listOf(new String[] {"section/mytv", "section/mycinema", "plugin/webshare/channel/"});

  public final PluginHost host;
  public final ChannelStore loader;
  public final ChannelMenu repository;
  public final ActionTask settings;
  public final LocalizedStrings screenUi;

  // Screens opened by this source.
  public final ArrayList<ChannelScreen> openScreens = new ArrayList<>();

  public MediaScreenSource(
      PluginHost host, ChannelStore loader, ChannelMenu repository, ActionTask settings) {
    this.host = host;
    this.loader = loader;
    this.repository = repository;
    this.settings = settings;
    this.screenUi = new LocalizedStrings(Objects.requireNonNull(host.ui()), (byte) 8);
    // Overwrites whatever actions value the loader held before, so the last source constructed
    // with a given loader receives its callbacks.
    loader.actions = new WebShareActions(this, (byte) 0);
  }

  @Override
  public ScreenHandle open(String key, ScreenSink sink) {
    // A key with the WebShare channel prefix becomes a kind 0 screen whose target is the text
    // after the prefix, e.g. "plugin/webshare/channel/abc" gives "abc". Every other key becomes
    // kind 1 with target "cinema" when it ends in "mycinema", and "tv" otherwise, so
    // "section/mytv" gives "tv".
    ChannelScreen screen =
        key.startsWith("plugin/webshare/channel/")
            ? new ChannelScreen(
                this, key, sink, StringsKt.removePrefix(key, "plugin/webshare/channel/"), (byte) 0)
            : new ChannelScreen(this, key, sink, key.endsWith("mycinema") ? "cinema" : "tv", (byte) 1);
    // Screens are registered before rendering and loading, and nothing in this class ever removes
    // them.
    openScreens.add(screen);
    screen.render();
    // Channel screens reload their stored request; catalog screens load their type directly.
    byte kind = screen.mode;
    String target = screen.target;
    MediaScreenSource source = screen.module;
    switch (kind) {
      case 0:
        {
          ChannelStore loader = source.loader;
          Channel request = loader.find(target);
          // A channel without a stored request queues no load, so the screen stays as first
          // rendered.
          if (request != null) {
            String requestId = request.type;
            ScreenRefresh callback = new ScreenRefresh(screen, (byte) 2);
            // The stored request's id is reloaded here, not the channel target itself.
            loader.executor.execute(
                new ActionDispatcher(loader, requestId, (byte) 2),
                new LoaderResultHandler(loader, requestId, callback, (byte) 1),
                new LoadResultCallback((byte) 14));
          }
          break;
        }
      default:
        {
          ChannelStore loader = source.loader;
          ScreenRefresh callback = new ScreenRefresh(screen, (byte) 4);
          loader.executor.execute(
              new ActionDispatcher(loader, target, (byte) 2),
              new LoaderResultHandler(loader, target, callback, (byte) 1),
              new LoadResultCallback((byte) 14));
          break;
        }
    }
    return screen;
  }

  public static JSONObject buildItem(
      String id, String label, String icon, boolean primary, boolean disabled) {
    try {
      return new JSONObject()
          .put("id", id)
          .put("label", label)
          .put("icon", icon)
          .put("primary", primary)
          .put("disabled", disabled);
    } catch (Throwable e) {
      // JSONObject.put declares a checked JSONException, which sneakyThrow passes on to the caller
      // unwrapped.
      throw sneakyThrow(e);
    }
  }

  /** Bit 8 of {@code defaultsMask} clears primary; bit 0x10 forces disabled to false. */
  public static JSONObject buildItemWithDefaults(
      String id, String label, String icon, boolean disabled, int defaultsMask) {
    // For example, mask 0 keeps primary true and disabled as passed, while mask 0x18 gives primary
    // false and disabled false.
    return buildItem(
        id, label, icon, (defaultsMask & 8) == 0, (defaultsMask & 0x10) != 0 ? false : disabled);
  }

  public static String findBackdropUrl(Channel page, String imageSize) {
    String path = null;
    // Items are walked from last to first, so the latest item with a usable backdrop_path wins;
    // optString yields an empty string for a missing key, and empty or "null" values are skipped.
    List items = page.entries;
    ListIterator iterator = items.listIterator(items.size());
    while (iterator.hasPrevious()) {
      JSONObject item = (JSONObject) iterator.previous();
      String candidate = item.optString("backdrop_path");
      if (candidate.length() > 0 && !candidate.equals("null")) {
        path = candidate;
        break;
      }
    }
    if (path == null) {
      return null;
    }
    String normalized = path.length() > 0 && !path.equals("null") ? path : null;
    if (normalized == null) {
      return null;
    }
    // An absolute URL is returned as is; any other path is joined after the image base and the
    // requested size.
    if (normalized.startsWith("http")) {
      return normalized;
    }
    return JsonBuilder.build("https://image.tmdb.org/t/p/", imageSize, normalized);
  }

  // Rethrows a checked exception without wrapping it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The unchecked cast lets the original exception reach the caller, and the return type lets
    // callers write throw sneakyThrow(e).
    throw (T) thrown;
  }
}
