/*
 * Turns a loaded episode listing into the JSON for one hero-panel card and caches it. invoke()
 * starts a fetch only when the tmdbId is not already pending. invoke(result), which receives that
 * fetch's result, clears the pending mark and picks the episode to show. It then derives a status
 * text and a progress percent, and stores the card JSON in the owner's jsonCache under the tmdbId.
 * Finally it queues the card image for caching and signals the owner's update handle. The
 * pendingIds, jsonCache, drawableCache and executor belong to the owner and are shared by every
 * builder working for that panel.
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
import kotlin.text.StringsKt;

import org.json.JSONObject;

/**
 * Builds the "continue watching" card of a {@link WatchHeroPanel} entry once its episode
 * listing has loaded, and schedules that load.
 */
public final class WatchCardBuilder implements Function0, Function1 {
    public final WatchHeroPanel owner;
    /**
     * The series' id: the key for pendingIds and jsonCache. It is also passed to the storage fetch
     * and to the artwork lookup.
     */
    public final int tmdbId;

    public WatchCardBuilder(WatchHeroPanel owner, int tmdbId) {
        this.owner = owner;
        this.tmdbId = tmdbId;
    }

    @Override
    public final Object invoke(Object loaded) {
        try {
            WatchHeroPanel owner = this.owner;
            int tmdbId = this.tmdbId;
            EpisodeListing listing = (EpisodeListing) loaded;

            // Cleared before anything else, so a later load can fetch again even when the
            // result is null or yields no card.
            owner.pendingIds.remove(tmdbId);

            // A null result leaves the cache untouched and still returns the unit value.
            if (listing != null) {
                Map<String, JSONObject> rows = listing.entries;

                // Copy each progress row and expose its total as "duration".
                Map<String, JSONObject> rowsWithDuration = new LinkedHashMap<>(MapsKt.mapCapacity(rows.size()));
                for (Map.Entry<String, JSONObject> entry : rows.entrySet()) {
                    String key = entry.getKey();
                    JSONObject row = entry.getValue();
                    JSONObject copy = new JSONObject(row.toString());
                    // A missing resume_total gives each copied row a duration of 0.
                    double resumeTotal = row.optDouble("resume_total", 0.0);
                    rowsWithDuration.put(key, copy.put("duration", resumeTotal));
                }

                // The pair's season and episode are looked up among the listed episodes. A match
                // serves only as a fallback when resolve picks no episode.
                Pair pair = listing.fallbackEpisode();
                CardInfo pairEpisode = null;
                if (pair != null) {
                    int season = ((Number) pair.getFirst()).intValue();
                    int episode = ((Number) pair.getSecond()).intValue();
                    ArrayList episodes = listing.episodes;
                    for (Object episodeObj : episodes) {
                        CardInfo candidate = (CardInfo) episodeObj;
                        if (candidate.seasonNo == season && candidate.episodeNo == episode) {
                            pairEpisode = candidate;
                            break;
                        }
                    }
                }

                // resolve returns a kind such as resume or upcoming, plus an episode. That episode
                // wins over the pair's match at the choice of the shown episode.
                NextEpisodeState pick = NextEpisode.resolve(listing.episodes, listing.entries, listing.today);

                String kind = pick.kind;
                CardInfo picked = pick.episode;

                MessageFormatter messageFormatter = new MessageFormatter(owner, (byte) 23);
                Mapper mapper = new Mapper((byte) 19);
                WatchCardBuilder watchCardBuilder = new WatchCardBuilder(owner, tmdbId);
                // cardHelpers bundles three things: the formatter, a mapper whose invoke turns a
                // still path into an image value, and a new builder whose owner and tmdbId are used
                // for the artwork lookup.
                Triple cardHelpers = new Triple(messageFormatter, mapper, watchCardBuilder);

                HeroModel card;
                // With no episode from either source, the HeroModel has a null card, and nothing is
                // cached below.
                if (picked == null && pairEpisode == null) {
                    card = new HeroModel(null, null, null, null, null);
                } else {
                    CardInfo shown = picked != null ? picked : pairEpisode;

                    String posterPath = shown.posterPath;

                    String episodeTitle = shown.episodeTitle;

                    int seasonNo = shown.seasonNo;
                    int episodeNo = shown.episodeNo;

                    // Progress rows are keyed "season:episode", for example "2:5".
                    JSONObject progressRow = rowsWithDuration.get(String.valueOf(seasonNo) + ':' + String.valueOf(episodeNo));

                    String code = "S" + StringsKt.padStart(String.valueOf(seasonNo), 2, '0') + "E" + StringsKt.padStart(String.valueOf(episodeNo), 2, '0');

                    double resumePos = 0.0;
                    if (progressRow != null) {
                        double rawPos = progressRow.optDouble("resume_pos", 0.0);
                        Double pos = Double.valueOf(rawPos);
                        // A NaN position is treated like a missing one, as 0. The same applies to
                        // duration below.
                        if (Double.isNaN(rawPos)) {
                            pos = null;
                        }
                        if (pos != null) {
                            resumePos = pos.doubleValue();
                        } else {
                            resumePos = 0.0;
                        }
                    }
                    double resumeTotal = 0.0;
                    if (progressRow != null) {
                        double rawTotal = progressRow.optDouble("duration", 0.0);
                        Double total = Double.valueOf(rawTotal);
                        if (Double.isNaN(rawTotal)) {
                            total = null;
                        }
                        if (total != null) {
                            resumeTotal = total.doubleValue();
                        } else {
                            resumeTotal = 0.0;
                        }
                    }

                    String statusDetail = "";
                    // An episode counts as in progress only when the kind is resume, both position
                    // and total are positive, and playcount is 0.
                    boolean isInProgress = Intrinsics.areEqual(kind, "resume")
                            && progressRow != null
                            && resumePos > 0.0
                            && resumeTotal > 0.0
                            && progressRow.optInt("playcount") == 0;
                    Integer progressPercent = null;

                    if (isInProgress) {
                        // Example: 1200 of 2400 gives a ratio of 0.5, which becomes 50 percent.
                        double ratio = resumePos / resumeTotal;
                        int percent = (int) Math.round(ratio * 100.0);
                        progressPercent = Integer.valueOf(percent);
                        statusDetail = JsonUtils.formatProgress(
                                resumePos,
                                resumeTotal,
                                new MessageFormatter(cardHelpers, (byte) 24)
                        );
                    }

                    if (!isInProgress) {
                        if (Intrinsics.areEqual(kind, "upcoming")) {
                            String upcomingDate = null;
                            String airdate = shown.airDate;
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
                            double runtime = shown.runtime;
                            if (runtime > 0.0) {
                                String label = (String) messageFormatter.invoke("addon.35731", null);
                                // The runtime is raised to at least 1 before rounding, so 0.4
                                // becomes "1". It replaces {} in the label; a runtime of 0 or less
                                // leaves statusDetail empty.
                                String minutes = String.valueOf(
                                        Math.round(Math.max(1.0, runtime))
                                );
                                statusDetail = label.replace("{}", minutes);
                            }
                        }
                    }

                    Iterable parts = CollectionsKt.listOf(new String[]{code, episodeTitle});
                    ArrayList<String> nonEmptyParts = new ArrayList<>();
                    // Empty parts are dropped, so a blank title gives just the code instead of a
                    // dangling separator.
                    for (Object partObj : parts) {
                        if (((String) partObj).length() > 0) {
                            nonEmptyParts.add((String) partObj);
                        }
                    }

                    String subtitle = CollectionsKt.joinToString(nonEmptyParts, " · ", "", "", -1, "...", null);
                    if (subtitle.length() == 0) {
                        subtitle = null;
                    }

                    String billboardTitle = episodeTitle;
                    // An empty episode title is replaced by a fallback message for the card title.
                    if (episodeTitle.length() == 0) {
                        billboardTitle = (String) messageFormatter.invoke("addon.35725", null);
                    }

                    String image = null;
                    // An image value is mapped only for a non-empty still path; otherwise image
                    // stays null.
                    if (posterPath.length() > 0) {
                        image = (String) ((Mapper) cardHelpers.getSecond()).invoke(posterPath);
                    }

                    if (progressPercent != null) {
                        String statusLabel = statusDetail;
                        if (statusDetail.length() == 0) {
                            statusLabel = null;
                        }
                        Integer season = Integer.valueOf(seasonNo);
                        String shortCode = "S" + seasonNo + " E" + episodeNo;
                        WatchCardBuilder artworkBuilder = (WatchCardBuilder) cardHelpers.getThird();
                        Integer seasonNumber = Integer.valueOf(seasonNo);
                        Integer episodeNumber = Integer.valueOf(episodeNo);
                        // In progress, episode-specific artwork from the owner is preferred, and
                        // the mapped still is the fallback. The not-started branch below always
                        // uses the still and progress 0.
                        String episodeImage = artworkBuilder.owner.snapshots.getSnapshotUrl("tv", artworkBuilder.tmdbId, seasonNumber, episodeNumber, false);
                        String cardImage = episodeImage != null ? episodeImage : image;
                        card = new HeroModel(
                                progressPercent,
                                statusLabel,
                                subtitle,
                                season,
                                new EpisodeCard(
                                        shown.seasonNo,
                                        shown.episodeNo,
                                        shortCode,
                                        billboardTitle,
                                        statusDetail,
                                        cardImage
                                )
                        );
                    } else {
                        String statusLabel = statusDetail;
                        if (statusDetail.length() == 0) {
                            statusLabel = null;
                        }
                        Integer season = Integer.valueOf(seasonNo);
                        String shortCode = "S" + seasonNo + " E" + episodeNo;
                        card = new HeroModel(
                                0,
                                statusLabel,
                                subtitle,
                                season,
                                new EpisodeCard(
                                        shown.seasonNo,
                                        shown.episodeNo,
                                        shortCode,
                                        billboardTitle,
                                        statusDetail,
                                        image
                                )
                        );
                    }
                }

                EpisodeCard episodeCard = card.card;
                if (episodeCard != null) {
                    JSONObject json = new JSONObject();
                    Integer progress = card.progress;
                    // The top-level progress is written only when positive, while the nested card
                    // always gets an integer, which is 0 when progress is null.
                    if (progress == null || progress.intValue() <= 0) {
                        progress = null;
                    }
                    json = json.putOpt("progress", progress);
                    json = json.put("card", new JSONObject().put("code", episodeCard.code).put("title", episodeCard.title).put("text", episodeCard.text).putOpt("image", episodeCard.image).put("progress", card.progress != null ? card.progress.intValue() : 0).put("icon", "play").put("season", episodeCard.season).put("episode", episodeCard.episode));

                    // The put happens under the cache's own lock; any other access to jsonCache
                    // needs the same lock.
                    synchronized (owner.jsonCache) {
                        owner.jsonCache.put(tmdbId, json);
                    }

                    // Only an image not yet in drawableCache is submitted to the executor.
                    if (episodeCard.image != null
                            && !owner.drawableCache.containsKey(episodeCard.image)) {
                        String imageUrl = episodeCard.image;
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
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final Object invoke() {
        WatchHeroPanel owner = this.owner;
        // Set.add returns false for a tmdbId already pending, so concurrent requests for the same
        // card make only one fetch. The fetch reports to a new builder with the same owner and
        // tmdbId.
        if (owner.pendingIds.add(this.tmdbId)) {
            owner.storage.fetch(this.tmdbId, new WatchCardBuilder(owner, this.tmdbId));
        }
        return Unit.INSTANCE;
    }

    /** Rethrows checked JSON exceptions without declaring them. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
