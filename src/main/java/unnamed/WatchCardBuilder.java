/*
 * Turns a loaded episode listing into the JSON for one hero-panel card and caches it. invoke()
 * starts a fetch only when the index is not already pending. invoke(result), which receives that fetch's
 * result, clears the pending mark and picks the episode to show. It then derives a status text and
 * a progress percent, and stores the card JSON in the owner's jsonCache under the index. Finally
 * it queues the card image for caching and signals the owner's update handle. The pendingIds,
 * jsonCache, drawableCache and executor belong to the owner and are shared by every builder
 * working for that panel.
 */
package unnamed;

import cz.bradevex.plugin.Handle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import kotlin.Pair;
import kotlin.Triple;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import org.json.JSONObject;

/**
 * Builds the "continue watching" card of a {@link WatchHeroPanel} entry once its episode
 * listing has loaded, and schedules that load.
 */
public final class WatchCardBuilder implements Function0, Function1 {
    public final WatchHeroPanel owner;
    /**
     * Key for pendingIds and jsonCache. It is also passed to the storage fetch and to the artwork
     * lookup.
     */
    public final int index;

    public WatchCardBuilder(WatchHeroPanel owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public final Object invoke(Object resultObj) {
        try {
            Unit unit = Unit.INSTANCE;
            WatchHeroPanel owner = this.owner;
            int index = this.index;
            EpisodeListing result = (EpisodeListing) resultObj;

            // Cleared before anything else, so a later load can fetch again even when the
            // result is null or yields no card.
            owner.pendingIds.remove(index);

            // A null result leaves the cache untouched and still returns the unit value.
            if (result != null) {
                Map<String, JSONObject> progress = result.entries;

                // Copy each progress row and expose its total as "duration".
                Map<String, JSONObject> map = new LinkedHashMap<>(MapsKt.mapCapacity(progress.size()));
                for (Map.Entry<String, JSONObject> iter : progress.entrySet()) {
                    String key = (String) iter.getKey();
                    JSONObject m2 = (JSONObject) iter.getValue();
                    JSONObject m2Clone = new JSONObject(m2.toString());
                    // A missing resume_total gives each copied row a duration of 0.
                    double resumeTotal = m2.optDouble("resume_total", 0.0);
                    JSONObject m2Plus = m2Clone.put("duration", resumeTotal);
                    map.put(key, m2Plus);
                }

                // The pair's season and episode are looked up among the listed episodes. A match
                // serves only as a fallback when resolve picks no episode.
                Pair pair = result.fallbackEpisode();
                CardInfo episodeElement = null;
                if (pair != null) {
                    int season = ((Number) pair.getFirst()).intValue();
                    int episode = ((Number) pair.getSecond()).intValue();
                    ArrayList episodes = result.episodes;
                    for (Object episodeObj : episodes) {
                        CardInfo episode1 = (CardInfo) episodeObj;
                        if (episode1.seasonNo == season && episode1.episodeNo == episode) {
                            episodeElement = episode1;
                            break;
                        }
                    }
                }

                ArrayList episodes1 = result.episodes;

                Map progress1 = result.entries;

                // resolve returns a kind such as resume or upcoming, plus an episode. That episode
                // wins over the pair's match at the choice of episode4.
                PlaybackState2 pick = NextEpisode.resolve(episodes1, progress1, result.today);

                Regex regex = AirDates.pattern;

                String str = pick.kind;
                CardInfo episode3 = pick.episode;

                MessageFormatter messageFormatter = new MessageFormatter(owner, (byte) 23);
                Mapper mapper = new Mapper((byte) 19);
                WatchCardBuilder watchCardBuilder = new WatchCardBuilder(owner, index);
                // imageLoader bundles three things: the formatter, a mapper whose invoke turns a
                // still path into an image value, and a new builder whose owner and index are used
                // for the artwork lookup.
                Triple imageLoader = new Triple(messageFormatter, mapper, watchCardBuilder);

                HeroModel card;
                // With no episode from either source, the HeroModel has a null card, and nothing is
                // cached below.
                if (episode3 == null && episodeElement == null) {
                    card = new HeroModel(null, null, null, null, null);
                } else {
                    CardInfo episode4 = episode3 != null ? episode3 : episodeElement;

                    String string = episode4.posterPath;

                    String string2 = episode4.episodeTitle;

                    int season2 = episode4.seasonNo;
                    int episode5 = episode4.episodeNo;

                    // Progress rows are keyed "season:episode", for example "2:5".
                    JSONObject progressCard = (JSONObject) map.get(String.valueOf(season2) + ':' + String.valueOf(episode5));

                    String code = "S" + StringsKt.padStart(String.valueOf(season2), 2, '0') + "E" + StringsKt.padStart(String.valueOf(episode5), 2, '0');

                    double resumePosStatus = 0.0;
                    if (progressCard != null) {
                        double optDouble = progressCard.optDouble("resume_pos", 0.0);
                        Double value = Double.valueOf(optDouble);
                        // A NaN position is treated like a missing one, as 0. The same applies to
                        // duration below.
                        if (Double.isNaN(optDouble)) {
                            value = null;
                        }
                        if (value != null) {
                            resumePosStatus = value.doubleValue();
                        } else {
                            resumePosStatus = 0.0;
                        }
                    }
                    double resumeTotalStatus = 0.0;
                    if (progressCard != null) {
                        double optDouble2 = progressCard.optDouble("duration", 0.0);
                        Double value2 = Double.valueOf(optDouble2);
                        if (Double.isNaN(optDouble2)) {
                            value2 = null;
                        }
                        if (value2 != null) {
                            resumeTotalStatus = value2.doubleValue();
                        } else {
                            resumeTotalStatus = 0.0;
                        }
                    }

                    String statusDetail = "";
                    // An episode counts as in progress only when the kind is resume, both position
                    // and total are positive, and playcount is 0.
                    boolean isInProgress = Intrinsics.areEqual(str, "resume")
                            && progressCard != null
                            && resumePosStatus > 0.0
                            && resumeTotalStatus > 0.0
                            && progressCard.optInt("playcount") == 0;
                    Integer progressPercent = null;

                    if (isInProgress) {
                        // Example: 1200 of 2400 gives a ratio of 0.5, which becomes 50 percent.
                        double ratio = resumePosStatus / resumeTotalStatus;
                        int percent = (int) Math.round(ratio * 100.0);
                        progressPercent = Integer.valueOf(percent);
                        statusDetail = JsonUtils.formatProgress(
                                resumePosStatus,
                                resumeTotalStatus,
                                new MessageFormatter(imageLoader, (byte) 24)
                        );
                    }

                    if (!isInProgress) {
                        if (Intrinsics.areEqual(str, "upcoming")) {
                            String upcomingDate = null;
                            String airdate = episode4.airDate;
                            // Regex groups 3 and 2 are read as day and month. Example: day 7 and
                            // month 3 give "7. 3.". No match leaves statusDetail empty.
                            MatchResult airdateMatch = AirDates.pattern.find(airdate, 0);
                            if (airdateMatch != null) {
                                int day = Integer.parseInt(airdateMatch.getGroupValues().get(3));
                                int month = Integer.parseInt(airdateMatch.getGroupValues().get(2));
                                upcomingDate = day + ". " + month + '.';
                            }
                            if (upcomingDate != null) {
                                statusDetail = upcomingDate;
                            }
                            String upcomingKey;
                            Map<String, String> upcomingValues;
                            // With a date, the message gets it as the date value. Without one, a
                            // fixed message with no values is used.
                            if (statusDetail.length() > 0) {
                                upcomingKey = "watch.upcoming";
                                upcomingValues = Collections.singletonMap("date", statusDetail);
                            } else {
                                upcomingKey = "addon.35727";
                                upcomingValues = null;
                            }

                            statusDetail = (String) messageFormatter.invoke(upcomingKey, upcomingValues);
                        } else {
                            double runtime = episode4.runtime;
                            if (runtime > 0.0) {
                                String label = (String) messageFormatter.invoke("addon.35731", null);
                                // The runtime is raised to at least 1 before rounding, so 0.4
                                // becomes "1". It replaces {} in the label; a runtime of 0 or less
                                // leaves statusDetail empty.
                                String minutes = String.valueOf(
                                        (long) Math.round(Math.max(1.0, runtime))
                                );
                                statusDetail = label.replace("{}", minutes);
                            }
                        }
                    }

                    Iterable parts = CollectionsKt.listOf(new String[]{code, string2});
                    ArrayList<String> rawFieldsToRemove = new ArrayList<>();
                    // Empty parts are dropped, so a blank title gives just the code instead of a
                    // dangling separator.
                    for (Object partObj : parts) {
                        if (((String) partObj).length() > 0) {
                            rawFieldsToRemove.add((String) partObj);
                        }
                    }

                    String subtitle = CollectionsKt.joinToString(rawFieldsToRemove, " · ", "", "", -1, "...", null);
                    if (subtitle.length() == 0) {
                        subtitle = null;
                    }

                    String billboardTitle = string2;
                    // An empty episode title is replaced by a fallback message for the card title.
                    if (string2.length() == 0) {
                        billboardTitle = (String) messageFormatter.invoke("addon.35725", null);
                    }

                    String image = null;
                    // An image value is mapped only for a non-empty still path; otherwise image
                    // stays null.
                    if (string.length() > 0) {
                        image = (String) ((Mapper) imageLoader.getSecond()).invoke(string);
                    }

                    if (progressPercent != null) {
                        String statusLabel = statusDetail;
                        if (statusDetail.length() == 0) {
                            statusLabel = null;
                        }
                        Integer season = Integer.valueOf(season2);
                        String subtitle1 = "S" + season2 + " E" + episode5;
                        WatchCardBuilder loader = (WatchCardBuilder) imageLoader.getThird();
                        Integer seasonNumber = Integer.valueOf(season2);
                        Integer episodeNumber = Integer.valueOf(episode5);
                        // In progress, episode-specific artwork from the owner is preferred, and
                        // the mapped still is the fallback. The not-started branch below always
                        // uses the still and progress 0.
                        String episodeImage = loader.owner.imageLoader.getSnapshotUrl("tv", loader.index, seasonNumber, episodeNumber, false);
                        String image1 = episodeImage != null ? episodeImage : image;
                        card = new HeroModel(
                                progressPercent,
                                statusLabel,
                                subtitle,
                                season,
                                new EpisodeCard(
                                        episode4.seasonNo,
                                        episode4.episodeNo,
                                        subtitle1,
                                        billboardTitle,
                                        statusDetail,
                                        image1
                                )
                        );
                    } else {
                        String statusLabel = statusDetail;
                        if (statusDetail.length() == 0) {
                            statusLabel = null;
                        }
                        Integer season = Integer.valueOf(season2);
                        String subtitle1 = "S" + season2 + " E" + episode5;
                        int season1 = episode4.seasonNo;
                        int episode4a = episode4.episodeNo;
                        Integer progress2 = 0;
                        card = new HeroModel(
                                progress2,
                                statusLabel,
                                subtitle,
                                season,
                                new EpisodeCard(
                                        season1,
                                        episode4a,
                                        subtitle1,
                                        billboardTitle,
                                        statusDetail,
                                        image
                                )
                        );
                    }
                }

                EpisodeCard billboard = card.card;
                if (billboard != null) {
                    JSONObject json = new JSONObject();
                    Integer progressObj = card.progress;
                    // The top-level progress is written only when positive, while the nested card
                    // always gets an integer, which is 0 when progress is null.
                    if (progressObj == null || progressObj.intValue() <= 0) {
                        progressObj = null;
                    }
                    json = json.putOpt("progress", progressObj);
                    json = json.put("card", new JSONObject().put("code", billboard.code).put("title", billboard.title).put("text", billboard.text).putOpt("image", billboard.image).put("progress", card.progress != null ? card.progress.intValue() : 0).put("icon", "play").put("season", billboard.season).put("episode", billboard.episode));

                    // The put happens under the cache's own lock; any other access to jsonCache
                    // needs the same lock.
                    synchronized (owner.jsonCache) {
                        owner.jsonCache.put(index, json);
                    }

                    // Only an image not yet in drawableCache is submitted to the executor.
                    if (billboard.image != null
                            && !owner.drawableCache.containsKey(billboard.image)) {
                        String imageUrl = billboard.image;
                        owner.executor.execute(
                                new ImageCacheCallback(imageUrl, owner),
                                new ImageCacheCallback(owner, imageUrl),
                                new Mapper((byte) 20)
                        );
                    }

                    Handle handle = owner.updateHandle;
                    if (handle != null) {
                        // The payload carries the current nanoTime, so two updates never send
                        // identical text.
                        JSONObject payload = new JSONObject()
                                .put("at", System.nanoTime());
                        handle.update(payload.toString());
                    }
                }
            }
            return unit;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final Object invoke() {
        WatchHeroPanel self = this.owner;
        // Set.add returns false for an index already pending, so concurrent requests for the same
        // card make only one fetch. The fetch reports to a new builder with the same owner and
        // index.
        if (self.pendingIds.add(this.index)) {
            self.storage.fetch(this.index, new WatchCardBuilder(self, this.index));
        }
        return Unit.INSTANCE;
    }

    /** Rethrows checked JSON exceptions without declaring them. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
