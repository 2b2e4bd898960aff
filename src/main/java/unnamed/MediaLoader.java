/*
 * Starts playback of a catalogue title. loadMedia first makes sure a Webshare session exists, then
 * calls startPlayback. A series with no episode is routed to ResumeTask for a title-details
 * lookup. Otherwise the current PlaybackController is released and replaced, and its UI state is
 * filled from the options and feature preferences. Per-title settings and, for a plain episode
 * request, an EpisodeLookup are attached, and the catalogue reply is dispatched to
 * PlayerRequestHandler or PlaybackFallback. The player field holds the one live controller.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import cz.bradevex.plugin.PluginHost;
import cz.bradevex.tv.direct.Webshare;

import kotlin.Triple;

import org.json.JSONObject;

/** Starts playback of catalogue titles. */
public final class MediaLoader {
  public final PluginHost host;
  public final WebshareSession auth;
  public final WebshareFiles files;
  public final Webshare webshare;
  public final TaskExecutor executor;
  public final PlaybackHelper tmdbClient;
  public final PlayerPrefs features;
  public final AppServerClient apiClient;
  public PlaybackController player;
  public SnapshotCache snapshots;

  public MediaLoader(
      PluginHost host,
      WebshareSession auth,
      WebshareFiles files,
      Webshare webshare,
      TaskExecutor executor,
      PlayerPrefs features) {
    this.host = host;
    this.auth = auth;
    this.files = files;
    this.webshare = webshare;
    this.executor = executor;
    this.features = features;
    this.tmdbClient = new PlaybackHelper(host, executor);
    this.apiClient = new AppServerClient(new AppServerClient(host));
  }

  /** Ensures a Webshare connection, then starts playback. */
  public final void loadMedia(String action, JSONObject opts) {
    // The action becomes startPlayback's action argument, with no wallpaper or callback.
    auth.checkConnection(
        ok -> {
          startPlayback(action, opts, null, null);
          return null;
        });
  }

  /** Prepares playback; a series without an episode first loads its title details. */
  public final void startPlayback(
      String action, JSONObject opts, Drawable wallpaper, ChannelStart callback) {
    try {
      // The save hook is registered only for a movie or a concrete episode. For example, media
      // "tv" with episode null skips it.
      if (opts.has("tmdbId") && (!"tv".equals(opts.optString("media")) || !opts.isNull("episode"))) {
        auth.executor.execute(
            new SessionAction(auth), new SessionAction(auth), new StaticAction((byte) 26));
      }

      // getString and getInt throw JSONException when the key is missing; rethrow passes it on.
      String mediaType = opts.getString("media");
      int id = opts.getInt("tmdbId");

      // Returns before any player is released or created, leaving ResumeTask to continue after the
      // title details load.
      if ("tv".equals(mediaType) && opts.isNull("episode")) {
        ResumeTask seriesTask = new ResumeTask(this, id, action, opts, wallpaper, callback);
        tmdbClient.loadTitle(id, new ForwardingCallback(seriesTask, (byte) 3));
        return;
      }
      // The old controller is released before the field is overwritten, so two players never stay
      // live at once.
      if (player != null) player.close();

      // optInt gives 0 for a missing or null value, so isNull turns both into Java null. For
      // example, {"season":null} gives null, not 0.
      Integer season = opts.optInt("season");
      if (opts.isNull("season")) season = null;
      Integer episode = opts.optInt("episode");
      if (opts.isNull("episode")) episode = null;

      ResumeTask playbackGate =
          new ResumeTask(this, mediaType, id, season, episode, callback);
      player =
          new PlaybackController(
              host, files, webshare, features, wallpaper, apiClient, executor, playbackGate);
      ContentInfo state = player.playbackState;
      state.status = host.ui().text("sources.loading", null);
      state.heroTitle = opts.optString("heroTitle");
      String heroText = opts.optString("heroText");
      // An empty heroText is stored as null.
      state.subtitle = heroText.length() != 0 ? heroText : null;
      // With the startCard feature off, startCardSeconds is 0 whatever startCardSeconds holds.
      state.timer =
          features.getBoolean("startCard") ? features.getInt("startCardSeconds") : 0;
      state.subtitleSize = features.getInt("tvSubtitleSize");
      state.direct = features.getString("tvPlayback").equals("direct");
      // pushState runs only after the loading text, hero fields and feature values are set.
      player.pushState();

      WatchProgress watchProgress = new WatchProgress(host.account(), mediaType, id, season, episode);
      PlaybackHelper titleSettings = new PlaybackHelper(host.account(), mediaType, id);
      Triple saved = (Triple) titleSettings.saved;
      state.aspect = (String) saved.getFirst();
      state.subtitleDelay = (Integer) saved.getSecond();
      state.audioDelay = (Integer) saved.getThird();
      player.titleSettings = titleSettings;
      // An episode lookup is attached only when both season and episode are known and no callback
      // was given.
      if (season != null && episode != null && callback == null) {
        String lang = host.ui().language();
        ContinuationTask onNextEpisode = new ContinuationTask(opts, this, player, (byte) 11, false);
        player.nextUpState =
            new AutoplayState(features, tmdbClient, id, season, episode, lang, onNextEpisode);
      }

      // "restart" forces a start at 0.0; any other action value resumes from the saved
      // position.
      double automaticStart = action.equals("restart") ? 0.0 : watchProgress.startPosition();
      PlayerRequestHandler task =
          new PlayerRequestHandler(
              mediaType,
              player,
              season,
              episode,
              this,
              id,
              callback,
              watchProgress,
              automaticStart,
              action);
      PlaybackFallback onFailure = new PlaybackFallback(player, this);
      // ReplyDispatcher sends the catalogue reply to the task, or to onFailure, which holds the
      // player and this loader.
      host.catalogue().title(mediaType, id, new ReplyDispatcher(this, task, onFailure, (byte) 1));
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  /**
   * Returns "" for an empty path or the literal "null"; otherwise the fixed image base, then size,
   * then path, e.g. size "w500" and path "/a.jpg" end the URL in "w500/a.jpg".
   */
  public static String imageUrl(String path, String size) {
    return path.length() == 0 || path.equals("null") ? "" : "https://image.tmdb.org/t/p/" + size + path;
  }

  /** Rethrows any throwable, checked ones included, without wrapping it. */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // Throws the original throwable unchanged through an erased unchecked cast.
    throw (T) thrown;
  }
}
