/*
 * One class serves as many small callbacks. The tag byte given at construction picks what
 * resolveLinks and invoke do, and target, arg1 and arg2 are cast to whatever that tag needs.
 * resolveLinks covers channel edits, a login and, by default, a full link search with token retry,
 * ranking and cache merge. invoke reacts to dialog answers: opening a title, deleting or creating
 * a channel, asking for a password, and starting playback or the next episode. Checked exceptions
 * from all of these escape unchecked through sneakyThrow.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import androidx.media3.common.TrackGroup;
import androidx.media3.common.util.Consumer;
import androidx.media3.exoplayer.source.MediaLoadData;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.MediaSourceEventListener;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;

import com.google.common.collect.ImmutableList;

import cz.bradevex.plugin.Catalogue;
import cz.bradevex.plugin.PluginHost;
import cz.bradevex.plugin.Ui;
import cz.bradevex.tv.direct.WebshareApi;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ContinuationTask implements Function1, Function0, Consumer {
  public final byte tag;
  public final Object target;
  public final Object arg1;
  public final Object arg2;

  /**
   * Stores its arguments in order as target, arg1 and arg2.
   */
  public ContinuationTask(Object target, Object arg1, Object arg2, byte tag) {
    this.tag = tag;
    this.target = target;
    this.arg1 = arg1;
    this.arg2 = arg2;
  }

  /**
   * The last two arguments swap places: the first goes to arg2 and the second to arg1, matching the
   * link search reading the request from arg2 and the preferred quality from arg1.
   */
  public ContinuationTask(MediaLoader loader, Object arg2, Object arg1, byte tag) {
    this.tag = tag;
    this.target = loader;
    this.arg2 = arg2;
    this.arg1 = arg1;
  }

  /**
   * The boolean only selects this overload and is not stored; the first argument becomes arg2, the
   * second target and the third arg1.
   */
  public ContinuationTask(Object arg2, Object target, Object arg1, byte tag, boolean overload) {
    this.tag = tag;
    this.arg2 = arg2;
    this.target = target;
    this.arg1 = arg1;
  }

  /**
   * Tags 1, 4, 5 and 8 make a single store, editor or login call; every other tag runs the link
   * search.
   */
  @Override
  public final Object invoke() {
    try {
      switch (this.tag) {
        case 1:
          {
            ChannelMenu actions = (ChannelMenu) this.target;
            String type = (String) this.arg1;
            JSONObject item = (JSONObject) this.arg2;
            ((ChannelStore) actions.accounts).addItem(type, item);
            return Unit.INSTANCE;
          }
        case 4:
          ((PlaybackLauncher) this.target).startPlayback((String) this.arg1, (JSONObject) this.arg2, null);
          return Unit.INSTANCE;
        case 5:
          {
            MediaScreenSource row = (MediaScreenSource) this.target;
            ChannelScreen data = (ChannelScreen) this.arg1;
            JSONObject json = (JSONObject) this.arg2;
            row.settings.sendEvent(data.target, json, null);
            return Unit.INSTANCE;
          }
        case 8:
          {
            WebshareSession account = (WebshareSession) this.target;
            String user = (String) this.arg1;
            String password = (String) this.arg2;
            // The user name is trimmed before login, and the password is passed as given.
            return account.webshare.login(StringsKt.trim((CharSequence) user).toString(), password);
          }
        default:
          {
            MediaLoader loader = (MediaLoader) this.target;
            SearchRequest request = (SearchRequest) this.arg2;
            String preferredQuality = (String) this.arg1;
            WebshareFiles search = loader.files;
            String title = request.title;
            String kind = request.kind;
            SearchQuery plan;
            // The plan depends on the kind: any uses only the main query, episode uses both titles
            // with season and episode, and every other kind is treated as a movie with the year.
            if (kind.equals("any")) {
              plan = ReleaseParser.createQueryWithDefaults("any", CollectionsKt.listOf(TitleQueries.mainQuery(request)), null, 28);
            } else if (kind.equals("episode")) {
              plan = ReleaseParser.createQuery("episode",
                  CollectionsKt.listOf(new String[]{title, TitleQueries.alternativeTitle(request)}), "",
                  request.season, request.episode);
            } else {
              plan = ReleaseParser.createQueryWithDefaults("movie",
                  CollectionsKt.listOf(new String[]{title, TitleQueries.alternativeTitle(request)}), request.year, 24);
            }
            String requestTitle = request.title;
            // The query list always starts with the main query, and kind-specific variants follow
            // it.
            String[] queries = {TitleQueries.mainQuery(request)};
            ArrayList list = new ArrayList<>(Arrays.asList(queries));
            String requestKind = request.kind;
            int index;
            if (requestKind.equals("episode")) {
              List titles = CollectionsKt.listOf(new String[]{requestTitle, TitleQueries.alternativeTitle(request)});
              int season = request.season;
              int episode = request.episode;
              ArrayList nonEmpty = new ArrayList<>();
              Iterator iterator = titles.iterator();
              while (iterator.hasNext()) {
                Object o = iterator.next();
                String s = (String) o;
                // Null or empty titles are dropped so no variant is built from a missing title.
                if (s != null && s.length() != 0) {
                  nonEmpty.add(o);
                }
              }
              ArrayList variants = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(nonEmpty, 10));
              int size = nonEmpty.size();
              int k = 0;
              while (k < size) {
                Object o = nonEmpty.get(k);
                k++;
                String s = (String) o;
                // Each remaining title gets a form of title, S, padTwoDigits of the season, E,
                // then padTwoDigits of the episode.
                variants.add(s + " S" + StringsKt.padStart(String.valueOf(season), 2, '0')
                    + "E" + StringsKt.padStart(String.valueOf(episode), 2, '0'));
              }
              ArrayList allVariants = new ArrayList<>(variants);
              if (!titles.isEmpty()) {
                index = 0;
                CharSequence first = (CharSequence) titles.get(0);
                if (first != null && first.length() != 0) {
                  Object o = titles.get(0);
                  String padded = StringsKt.padStart(String.valueOf(episode), 2, '0');
                  // Only the first title gets the second form, season x padTwoDigits of the
                  // episode, and only when that title is non-empty.
                  allVariants.add(o + " " + season + "x" + padded);
                }
              } else {
                index = 0;
              }
              // Duplicates among the variants are removed before they join the query list.
              CollectionsKt.addAll(list, CollectionsKt.distinct(allVariants));
            } else {
              index = 0;
            }
            if (requestKind.equals("movie")) {
              Iterable titles = CollectionsKt.listOf(new String[]{requestTitle, TitleQueries.alternativeTitle(request)});
              String year = request.year;
              ArrayList nonEmpty = new ArrayList<>();
              for (Object o : titles) {
                String s = (String) o;
                if (s != null && s.length() != 0) {
                  nonEmpty.add(o);
                }
              }
              ArrayList variants = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(nonEmpty, 10));
              int size = nonEmpty.size();
              int k = 0;
              while (k < size) {
                Object o = nonEmpty.get(k);
                k++;
                // Example: title Heat and year 1995 give Heat 1995, and the trim keeps an empty
                // year from leaving a trailing space.
                variants.add(StringsKt.trim((CharSequence) ((String) o + " " + year)).toString());
              }
              CollectionsKt.addAll(list, CollectionsKt.distinct(variants));
            }
            ArrayList filtered = new ArrayList<>();
            int size = list.size();
            // index is 0 on every path, so this scans the whole list, dropping empty strings
            // before a final dedupe.
            while (index < size) {
              Object o = list.get(index);
              index++;
              if (((String) o).length() > 0) {
                filtered.add(o);
              }
            }
            List queryList = CollectionsKt.distinct(filtered);
            String token = search.account.getToken();
            SearchStats stats = new SearchStats();
            List results = search.search(request, queryList, plan, token, stats);
            // Retry once with a fresh token when the stored one was rejected.
            if (results.isEmpty() && stats.unauthorized) {
              // The retry runs only when a user name is stored. The token is cleared and read back
              // inside one lock on the account, and fresh stats let the second attempt be judged
              // on its own.
              String user = search.account.secrets.get("wsuser");
              if (user.length() > 0) {
                WebshareSession account = search.account;
                String freshToken;
                synchronized (account) {
                  account.secrets.put("token", "");
                  freshToken = account.getToken();
                }
                stats = new SearchStats();
                results = search.search(request, queryList, plan, freshToken, stats);
              }
            }
            // Failure is raised only when nothing was found and a query got no answer or the
            // token was rejected; when every query was answered, an empty result is returned
            // normally. Example: 3 queries, 3 answers, no results and unauthorized set give
            // invalid_token.
            if (results.isEmpty() && (stats.unauthorized || stats.answered < queryList.size())) {
              throw new WebshareApi.Failure(stats.unauthorized ? "invalid_token" : "network",
                  "Webshare search did not answer");
            }
            // Results are ranked against the plan and the preferred quality, then merged into the
            // shared cache while holding its lock.
            ArrayList ranked = ReleaseParser.rankReleases(results, plan, preferredQuality);
            ArrayList merged;
            synchronized (search.cache) {
              merged = search.cache.merge(ranked, new TaggedCallback((byte) 20));
            }
            int answered = stats.answered;
            // The result also carries the queries used and how many of them were answered.
            return new SearchResult(merged, queryList, answered);
          }
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Forwards one load event to the listener passed in, tagged with the dispatcher's window index.
   */
  @Override
  public final void accept(Object listener) {
    MediaSourceEventListener.EventDispatcher dispatcher = (MediaSourceEventListener.EventDispatcher) this.target;
    MediaSource.MediaPeriodId periodId = (MediaSource.MediaPeriodId) this.arg1;
    MediaLoadData loadData = (MediaLoadData) this.arg2;
    ((MediaSourceEventListener) listener).onUpstreamDiscarded(dispatcher.windowIndex, periodId, loadData);
  }

  @Override
  public final Object invoke(Object value) {
    try {
      byte tag = this.tag;
      int position = 0;
      Integer maxPosition = null;
      Unit unit = Unit.INSTANCE;
      Object arg2 = this.arg2;
      Object arg1 = this.arg1;
      Object target = this.target;
      switch (tag) {
        case 0:
          {
            ChannelMenu actions = (ChannelMenu) target;
            String type = (String) arg1;
            JSONObject json = (JSONObject) arg2;
            String name = (String) value;
            // optInt gives 0 when tmdbId is missing, and that 0 is passed on to the title lookup.
            int tmdbId = json.optInt("tmdbId");
            Catalogue catalogue = ((PluginHost) actions.host).catalogue();
            TitleHandler handler = new TitleHandler(actions, name, type, tmdbId, (byte) 0);
            catalogue.title(type, tmdbId, new DialogAdapter(actions, handler, (byte) 0));
            return unit;
          }
        case 2:
          {
            ChannelMenu actions = (ChannelMenu) target;
            String key = (String) arg1;
            Function0 view = (Function0) arg2;
            JSONObject answer = (JSONObject) value;
            // Any answer other than an id of yes leaves the channel untouched.
            if (answer.optString("id").equals("yes")) {
              ChannelStore store = (ChannelStore) actions.accounts;
              // The deletion is pushed to the account with a null row before the local file and
              // the map entry are removed and the view is refreshed.
              store.host.account()
                  .push("channel_delete", key,
                      new JSONObject().put("_entity", "channel").put("_row", JSONObject.NULL).toString());
              new File(store.directory, key.concat(".json")).delete();
              store.channels.remove(key);
              view.invoke();
            }
            return unit;
          }
        case 3:
          {
            Function1 onCreated = (Function1) arg2;
            ChannelMenu actions = (ChannelMenu) target;
            String type = (String) arg1;
            String name = (String) value;
            ChannelStore store = (ChannelStore) actions.accounts;
            // One random UUID serves as both the key and the uuid of the new channel.
            String key = UUID.randomUUID().toString();
            // New channel goes after the highest existing position.
            Iterator iterator = store.channels(type).iterator();
            if (iterator.hasNext()) {
              maxPosition = ((Channel) iterator.next()).position + 1;
              while (iterator.hasNext()) {
                Integer candidate = ((Channel) iterator.next()).position + 1;
                if (maxPosition.compareTo(candidate) < 0) {
                  maxPosition = candidate;
                }
              }
            }
            // With no channels of this type the position stays 0. Example: existing positions 0, 3
            // and 1 give candidates 1, 4 and 2, so the new channel gets 4.
            if (maxPosition != null) {
              position = maxPosition;
            }
            // The new channel is only pushed to the account here, and onCreated then receives its
            // key.
            store.host.account()
                .push("channel_create", key,
                    new JSONObject().put("type", type).put("name", name).put("pos", position).put("_entity", "channel")
                        .put("_row",
                            new JSONObject().put("key", key).put("uuid", key).put("type", type).put("name", name)
                                .put("pos", position).put("items", new JSONArray())).toString());
            onCreated.invoke(key);
            return unit;
          }
        case 7:
          {
            Ui ui = (Ui) target;
            WebshareSession account = (WebshareSession) arg1;
            Function1 onResult = (Function1) arg2;
            String user = (String) value;
            // Builds a secret-input dialog. An answer goes to a kind-7 ChannelTask with the user name
            // and cancelling goes to CancelAction, and both report to onResult.
            String dialog = new JSONObject().put("title", "Webshare")
                .put("text", ui.text("tvapp.webshare.password", null)).put("secret", true)
                .put("ok", ui.text("addon.35841", null)).toString();
            ChannelTask login = new ChannelTask(account, user, onResult, ui, (byte) 7);
            CancelAction cancel = new CancelAction(onResult, (byte) 2);
            ui.dialogText(dialog, new DialogAdapter(cancel, login, (byte) 1));
            return unit;
          }
        case 10:
          {
            MediaLoader loader = (MediaLoader) target;
            JSONObject json = (JSONObject) arg2;
            Drawable drawable = (Drawable) arg1;
            // Playback starts only on a true answer, and a missing drawable is replaced by a solid
            // ColorDrawable.
            if ((Boolean) value) {
              loader.startPlayback("play", json, drawable == null ? new ColorDrawable(Color.BLACK) : drawable, null);
            }
            return unit;
          }
        default:
          {
            PlaybackSync starter = (PlaybackSync) target;
            PlaybackController controller = (PlaybackController) arg1;
            ResumeTask handler = (ResumeTask) arg2;
            // A false answer reports no_next instead of starting the next episode.
            if ((Boolean) value) {
              starter.awaitPlayerAndRun(controller, null, handler, 0L);
            } else {
              handler.invoke("no_next");
            }
            return unit;
          }
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Adds one TextTrackInfo per track of trackGroup, so formatSupport must hold at least
   * trackGroup.length values.
   */
  public final ImmutableList createTextTrackInfos(int rendererIndex, TrackGroup trackGroup, int[] formatSupport) {
    DefaultTrackSelector.Parameters parameters = (DefaultTrackSelector.Parameters) this.target;
    String selectedAudioLanguage = (String) this.arg1;
    String preferredCaptioningLanguage = (String) this.arg2;
    ImmutableList.Builder builder = ImmutableList.builder();
    for (int i = 0; i < trackGroup.length; i++) {
      builder.add(new TextTrackInfo(rendererIndex, trackGroup, i, parameters, formatSupport[i], selectedAudioLanguage, preferredCaptioningLanguage));
    }
    return builder.build();
  }

  /**
   * Both arguments must be Integers; a null throws when unboxed.
   */
  public final Object playEpisode(Object seasonArg, Object episodeArg) {
    try {
      int season = (Integer) seasonArg;
      int episode = (Integer) episodeArg;

      MediaLoader loader = (MediaLoader) this.target;
      PlaybackController controller = (PlaybackController) this.arg1;
      JSONObject json = (JSONObject) this.arg2;

      // The JSON is copied through its string form, so the new season and episode and the removed
      // hero fields change only the copy.
      JSONObject clone = new JSONObject(json.toString())
          .put("season", season)
          .put("episode", episode);
      clone.remove("heroTitle");
      clone.remove("heroText");

      // A floating controller gets a solid background drawable; otherwise no drawable is passed.
      loader.startPlayback(
          "play",
          clone,
          controller.floating ? new ColorDrawable(Color.BLACK) : null,
          null
      );
      return Unit.INSTANCE;
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  // Rethrows checked exceptions (such as JSONException) without declaring them.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
