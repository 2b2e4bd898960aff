/*
 * Builds the JSON screens for a user's channels and handles their UI events. The mode byte picks
 * the screen: 0 is one channel's detail page, and any other value is the list of all channels of
 * one type. In mode 0 the target field is used as a channel id for the repository's find and
 * entries calls; in list mode it is a channel type that is compared with "tv". render reads the
 * module's repository and localizer, assembles one JSON document and pushes it to the sink as a
 * string.
 * event parses the JSON payload of a UI event and hands off to the module's actions, router
 * dialogs or host navigation, and close removes the screen from the module's openScreens
 * collection.
 */
package unnamed;

import cz.bradevex.plugin.PluginHost;
import cz.bradevex.plugin.ScreenHandle;
import cz.bradevex.plugin.ScreenSink;
import cz.bradevex.plugin.Ui;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance per opened screen. All fields are final and set in the constructor, so render can
 * be called again at any time to rebuild the screen from current repository data.
 */
public final class ChannelScreen implements ScreenHandle {

    /**
     * 0 selects the channel detail branch in render and event, and any other value selects the
     * channel list branch.
     */
    public final byte mode;

    public final MediaScreenSource module;
    /**
     * Holds the same reference as module; only close reads it.
     */
    public final MediaScreenSource moduleAlias;

    /**
     * Echoed as "route" in every document render emits; in list mode it is also the page hero's
     * key.
     */
    public final String route;

    public final ScreenSink sink;

    /**
     * A channel id when mode is 0 and a channel type otherwise, so the same field drives
     * find/entries in one mode and channels(type) plus "tv" comparisons in the other.
     */
    public final String target;

    public ChannelScreen(MediaScreenSource module, String route, ScreenSink sink,
                         String target, byte mode) {
        this.mode = mode;
        this.module = module;
        this.moduleAlias = module;
        this.route = route;
        this.sink = sink;
        this.target = target;
    }

    /**
     * Builds the whole screen in one pass and calls sink.show exactly once per branch. Any
     * exception, checked or not, is rethrown unchanged through sneakyThrow.
     */
    public final void render() {
        try {
            switch (mode) {
                case 0: {
                    LocalizedStrings localizer = module.screenUi;
                    ChannelStore channelRepository = module.loader;
                    Channel channel = channelRepository.find(target);
                    // An unknown channel id still produces a screen: state ERROR with a back
                    // button and a localized message, and no hero or rows.
                    if (channel == null) {
                        sink.show(new JSONObject().put("route", route).put("back", true).put("state", "ERROR").put("message", localizer.text("channels.missing", null)).toString());
                    } else {
                        List channelItems = channel.entries;
                        String type = channel.type;
                        // entries is the channel's program; its first element drives the hero
                        // progress and the disabled flag passed to the live and shuffle buttons.
                        // channelItems, by contrast, holds the items added to the channel.
                        ArrayList entries = channelRepository.entries(target);
                        JSONObject firstEntry = (JSONObject) CollectionsKt.firstOrNull(entries);
                        int itemCount = channelItems.size();
                        String[] kickerParts = new String[3];
                        // Kicker parts: channel type label, item count, and program entry count
                        // only when there are entries. For a tv channel with 3 series and no
                        // program, the third part is "" and is dropped by the filter below.
                        kickerParts[0] = localizer.text(type.equals("tv") ? "channels.mytv" : "channels.mycinema", null);
                        kickerParts[1] = localizer.count(itemCount, type.equals("tv") ? "channels.series" : "channels.count");
                        kickerParts[2] = !entries.isEmpty() ? localizer.count(entries.size(), "channels.entries") : "";
                        Iterable nonNullParts = CollectionsKt.listOfNotNull(kickerParts);
                        // Empty strings are removed so the join never produces a dangling
                        // separator.
                        ArrayList keptParts = new ArrayList();
                        for (Object element : nonNullParts) {
                            String part = (String) element;
                            if (part.length() > 0) {
                                keptParts.add(element);
                            }
                        }
                        String heroKicker = String.join(" \u00b7 ", keptParts);
                        // The last argument is true when the program has no first entry, so the
                        // live button is built with that flag whenever there is nothing to play.
                        JSONArray buttons = new JSONArray().put(MediaScreenSource.buildItem("live", localizer.text("channels.live", null), "play", true, firstEntry == null));
                        // Only cinema channels get the random-movie button, flagged when the
                        // channel holds no items (itemCount == 0).
                        if (type.equals("cinema")) {
                            buttons.put(MediaScreenSource.buildItemWithDefaults("random", module.screenUi.text("channels.playRandomMovie", null), "dices", itemCount == 0, 8));
                        }
                        buttons.put(MediaScreenSource.buildItemWithDefaults("shuffle", module.screenUi.text("channels.shuffle", null), "shuffle", firstEntry == null, 8)).put(MediaScreenSource.buildItemWithDefaults("add", module.screenUi.text(type.equals("cinema") ? "channels.addMovie" : "channels.addSeries", null), "plus", false, 24));
                        // Overflow menu: the ids "rename" and "delete" are what the menuItem
                        // branch of event matches; delete is marked danger.
                        JSONArray moreMenu = new JSONArray().put(JsonBuilder.of("id", "rename").put("label", localizer.text("channels.rename", null)).put("icon", "pencil")).put(JsonBuilder.of("id", "delete").put("label", localizer.text("channels.delete", null)).put("icon", "trash").put("danger", true));
                        JSONArray rows = new JSONArray();
                        // The program row is added only when the channel has entries; otherwise
                        // rows hold at most the items row.
                        if (!entries.isEmpty()) {
                            JSONObject programRow = new JSONObject().put("uid", "program").put("type", "list").put("title", localizer.text("channels.program", null)).put("style", "episode");
                            ArrayList programCards = new ArrayList(CollectionsKt.collectionSizeOrDefault(entries, 10));
                            int entryCount = entries.size();
                            int i = 0;
                            int cardIndex = 0;
                            // i walks the program while cardIndex numbers the cards; the key
                            // "entry:" + cardIndex is parsed back into a program index by event.
                            while (i < entryCount) {
                                Object element = entries.get(i);
                                i++;
                                int nextCardIndex = cardIndex + 1;
                                // Throws if the card counter has wrapped past Integer.MAX_VALUE
                                // into negative values.
                                if (cardIndex < 0) {
                                    throw new ArithmeticException("Index overflow has happened.");
                                }
                                JSONObject entry = (JSONObject) element;
                                JSONObject item = new JSONObject().put("key", "entry:" + cardIndex).put("title", LocalizedStrings.entryTitle(entry)).put("imageShape", "episode").put("hasMenu", true);
                                String image;
                                // Image choice: episodes prefer their still and fall back to the
                                // poster, while other entries prefer the poster and fall back to
                                // fanart.
                                if (Intrinsics.areEqual(entry.optString("kind"), "episode")) {
                                    image = entry.optString("still");
                                    if (image.length() == 0) {
                                        image = entry.optString("poster");
                                    }
                                } else {
                                    image = entry.optString("poster");
                                    if (image.length() == 0) {
                                        image = entry.optString("fanart");
                                    }
                                }
                                // An empty value or the literal text "null" counts as no image, so
                                // putOpt below leaves the key out.
                                if (image != null && (image.length() <= 0 || image.equals("null"))) {
                                    image = null;
                                }
                                // A relative path is prefixed with the fixed w780 image base; a
                                // value that already starts with "http" is kept as is.
                                if (image != null && !image.startsWith("http")) {
                                    image = "https://image.tmdb.org/t/p/w780".concat(image);
                                }
                                // progress is only written when positive; putOpt with null omits
                                // the key.
                                int progress = entry.optInt("progress");
                                item.putOpt("image", image).putOpt("progress", progress > 0 ? Integer.valueOf(progress) : null);

                                // Only the first program entry carries the live badge in its card.
                                boolean first = cardIndex == 0;
                                boolean isEpisode = Intrinsics.areEqual(entry.optString("kind"), "episode");
                                String cardKind = isEpisode ? "episode" : "movie";
                                String title = isEpisode ? entry.optString("episodeTitle") : entry.optString("title");
                                String seriesName = entry.optString("seriesName");
                                Integer season = isEpisode ? Integer.valueOf(entry.optInt("season")) : null;
                                Integer episode = isEpisode ? Integer.valueOf(entry.optInt("episode")) : null;
                                String plot = entry.optString("plot");
                                String airDate = entry.optString("airDate");
                                if (airDate.length() == 0) {
                                    airDate = null;
                                }
                                String year = entry.optString("year");
                                if (year.length() == 0) {
                                    year = null;
                                }
                                double runtime = entry.optDouble("runtime", 0.0);
                                double position = entry.optDouble("position", 0.0);
                                double duration = entry.optDouble("duration", 0.0);
                                String logo = entry.optString("logo");
                                if (logo.length() == 0) {
                                    logo = null;
                                }
                                // These localized strings and today's date are fetched again for
                                // every entry.
                                String liveBadge = localizer.text("channels.liveBadge", null);
                                String myTv = localizer.text("channels.mytv", null);
                                String language = ((Ui) localizer.ui).language();
                                String today = LocalDate.now().toString();
                                MessageFormatter lookup = new MessageFormatter(localizer, (byte) 5);
                                // For episodes, season and episode are always boxed ints here, so
                                // numbered is true exactly when the entry kind is "episode".
                                boolean numbered = cardKind.equals("episode") && season != null && episode != null;
                                String airLabel = numbered ? CardText.formatDate(airDate, false, language) : "";
                                // airDay's first 10 characters are compared as text with today's
                                // ISO date, e.g. "2031-02-03T20:00" becomes "2031-02-03", which
                                // sorts after an earlier today and makes the episode upcoming.
                                String airDay = airDate == null ? "" : airDate;
                                // An unwatched numbered episode without a past air date counts as upcoming
                                boolean upcoming = numbered
                                        && (airDay.length() == 0 || StringsKt.take(airDay, 10).compareTo(today) > 0)
                                        && position == 0.0;
                                // Resume needs a started position that is short of the end, e.g.
                                // position 600 and duration 2400; with duration 0 or position at
                                // the end, this is false.
                                boolean resume = position > 0.0 && duration > position;
                                String head = first ? liveBadge : "";
                                String show;
                                if (numbered) {
                                    if (seriesName == null) {
                                        seriesName = "";
                                    }
                                    show = TextFormat.clean(seriesName);
                                } else {
                                    show = "";
                                }
                                // The badge goes into kickerHead only when there is a show name;
                                // otherwise it stays in head for the tail.
                                String kickerHead = show.length() > 0 ? head : "";
                                String kickerTail;
                                if (cardKind.equals("channel")) {
                                    kickerTail = myTv;
                                } else if (numbered) {
                                    // With a show name the badge already sits in kickerHead, so
                                    // head is cleared to keep it from appearing twice in the tail.
                                    if (show.length() != 0) {
                                        head = null;
                                    }
                                    String[] parts = new String[3];
                                    parts[0] = head;
                                    // The episode marker is "S" + padded season + "E" + padded
                                    // episode, followed by the short air date label; null parts
                                    // are dropped by listOfNotNull.
                                    parts[1] = "S" + StringsKt.padStart(String.valueOf(season.intValue()), 2, '0') + "E"
                                            + StringsKt.padStart(String.valueOf(episode.intValue()), 2, '0');
                                    parts[2] = airLabel;
                                    kickerTail = CardText.joinParts(CollectionsKt.listOfNotNull(parts));
                                } else {
                                    // Movies and other non-episode entries get a tail made of only
                                    // the badge and the year, either of which may be missing.
                                    kickerTail = CardText.joinParts(CollectionsKt.listOfNotNull(new String[]{head, year, null}));
                                }
                                // kicker combines head, show and tail into a single line, while
                                // the three parts are also sent separately for the client.
                                String kicker = CardText.joinParts(CollectionsKt.listOfNotNull(new String[]{kickerHead, show, kickerTail}));
                                // A logo only counts for movies and only when non-empty.
                                String movieLogo = cardKind.equals("movie") && logo != null && logo.length() != 0 ? logo : null;
                                String brand;
                                // brand is the series name for episodes; for a movie it is the
                                // cleaned title only when a logo exists, otherwise empty.
                                if (show.length() == 0) {
                                    brand = movieLogo != null ? TextFormat.clean(title) : "";
                                } else {
                                    brand = show;
                                }
                                String cardTitle = TextFormat.clean(title);
                                // An episode with no title falls back to the localized
                                // "episodeCard.number" text with n set to the episode number;
                                // other entries stay empty.
                                if (cardTitle.length() == 0) {
                                    if (numbered) {
                                        Map map = Collections.singletonMap("n", episode);
                                        cardTitle = (String) lookup.invoke("episodeCard.number", map);
                                    } else {
                                        cardTitle = "";
                                    }
                                }
                                // Precedence is upcoming, then resume, then new, so an upcoming
                                // episode is never shown as resumable even though upcoming already
                                // needs position 0.
                                String state = upcoming ? "upcoming" : resume ? "resume" : "new";
                                String foot;
                                switch (state) {
                                    case "upcoming": {
                                        String date = CardText.formatDate(airDate, true, language);
                                        if (date.length() > 0) {
                                            Map map = Collections.singletonMap("date", date);
                                            foot = (String) lookup.invoke("watch.upcoming", map);
                                        } else {
                                            foot = (String) lookup.invoke("addon.35727", null);
                                        }
                                        break;
                                    }
                                    case "watched":
                                        foot = (String) lookup.invoke("common.watched", null);
                                        break;
                                    case "resume":
                                        // The resume footer comes from formatProgress with the
                                        // position and duration, using a second MessageFormatter built
                                        // on the first.
                                        foot = JsonUtils.formatProgress(position, duration, new MessageFormatter(lookup, (byte) 13));
                                        break;
                                    default:
                                        // For new entries the footer is a template with "{}"
                                        // replaced by the rounded runtime, e.g. runtime 93.6 gives
                                        // "94"; with no runtime the footer is empty.
                                        if (runtime > 0.0) {
                                            String template = (String) lookup.invoke("addon.35731", null);
                                            foot = StringsKt.replace(template, "{}", String.valueOf(Math.round(runtime)), false);
                                        } else {
                                            foot = "";
                                        }
                                        break;
                                }
                                // Resume percent is clamped to 1..99: 600 of 2400 gives 25, and
                                // 2395 of 2400 rounds to 100 and is shown as 99. Division is safe
                                // because resume implies duration > position > 0.
                                Integer percent = state.equals("resume")
                                        ? Integer.valueOf(RangesKt.coerceIn((int) Math.round(position / duration * 100.0), 1, 99))
                                        : null;
                                // Episodes with a show name use the entry logo; all other cards
                                // fall back to the movie-only logo or none.
                                String cardLogo = show.length() > 0 && logo != null && logo.length() != 0 ? logo : movieLogo;
                                if (plot == null) {
                                    plot = "";
                                }
                                String cardPlot = TextFormat.clean(plot);
                                // Plots over 280 characters are cut at the last space within the
                                // first 280, but never shorter than 240, then trimmed and given an
                                // ellipsis. A last space at 270 keeps 270 characters, and one at
                                // 100 keeps 240.
                                if (cardPlot.length() > 280) {
                                    String cut = cardPlot.substring(0, 280);
                                    cardPlot = StringsKt.trim((CharSequence) cut.substring(0, Math.max(cut.lastIndexOf(' '), 240))).toString()
                                            + "\u2026";
                                }
                                // Upcoming entries are shown but not playable.
                                boolean playable = !cardKind.equals("channel") && !state.equals("upcoming");
                                JSONObject card = new JSONObject().put("kicker", kicker).put("kickerHead", kickerHead)
                                        .put("show", show).put("kickerTail", kickerTail).put("brand", brand)
                                        .putOpt("logo", cardLogo).put("layout", "logo").put("title", cardTitle)
                                        .put("plot", cardPlot).put("foot", foot).put("state", state)
                                        .putOpt("progress", percent).put("playable", playable).put("icon", "play");
                                programCards.add(item.put("episode", card));
                                cardIndex = nextCardIndex;
                            }
                            rows.put(programRow.put("items", new JSONArray(programCards)));
                        }
                        // The items row appears only when the channel has items, titled with the
                        // type label and the count, e.g. "label · 4".
                        if (itemCount > 0) {
                            JSONObject row = new JSONObject().put("uid", "items").put("type", "list").put("title", localizer.text(type.equals("cinema") ? "channels.mycinema" : "channels.mytv", null) + " \u00b7 " + itemCount).put("style", "poster");
                            ArrayList items = new ArrayList(CollectionsKt.collectionSizeOrDefault(channelItems, 10));
                            for (Object element : channelItems) {
                                JSONObject channelItem = (JSONObject) element;
                                // The key "item:<media_type>:<tmdb_id>" is split on ':' by the
                                // open branch of event to build the title route.
                                String mediaType = channelItem.optString("media_type");
                                int tmdbId = channelItem.optInt("tmdb_id");
                                String year = channelItem.optString("year");
                                if (year.length() == 0) {
                                    year = null;
                                }
                                String poster = channelItem.optString("poster_path");
                                // Same rules as the program images: empty or "null" means none,
                                // and relative paths get the w342 poster base.
                                if (poster != null && (poster.length() <= 0 || poster.equals("null"))) {
                                    poster = null;
                                }
                                if (poster != null && !poster.startsWith("http")) {
                                    poster = "https://image.tmdb.org/t/p/w342".concat(poster);
                                }
                                items.add(new JSONObject().put("key", "item:" + mediaType + ":" + tmdbId).put("title", channelItem.optString("title")).putOpt("tail", year).putOpt("image", poster).put("imageShape", "poster"));
                            }
                            rows.put(row.put("items", new JSONArray(items)));
                        }
                        Integer heroProgress;
                        // Hero progress mirrors the first program entry's progress and is omitted
                        // when it is 0 or there is no entry.
                        if (firstEntry != null) {
                            int firstProgress = firstEntry.optInt("progress");
                            heroProgress = firstProgress > 0 ? Integer.valueOf(firstProgress) : null;
                        } else {
                            heroProgress = null;
                        }
                        // The hero key is the channel id. The backdrop comes from imageUrl over
                        // the program entries and is omitted when null, and the plot comes from
                        // programPlot with the detailed flag set.
                        JSONObject screen = new JSONObject().put("route", route).put("back", true).put("state", "READY").put("hero", JsonBuilder.of("key", target).put("title", channel.title).put("kicker", heroKicker).put("plot", localizer.programPlot(entries, true)).putOpt("backdrop", TmdbImages.imageUrl("w1280", entries)).putOpt("progress", heroProgress).put("buttons", buttons).put("more", moreMenu)).put("rows", rows);
                        sink.show(screen.toString());
                    }
                    return;
                }
                // List mode: one landscape card per channel of this type, each carrying its own
                // hero.
                default: {
                    LocalizedStrings localizer = module.screenUi;
                    ChannelStore channelRepository = module.loader;
                    // Each channel's program is loaded separately with entries(id), so the cost
                    // grows with the number of channels.
                    Iterable channels = channelRepository.channels(target);
                    ArrayList cards = new ArrayList(CollectionsKt.collectionSizeOrDefault(channels, 10));
                    for (Object element : channels) {
                        Channel channel = (Channel) element;
                        String id = channel.id;
                        String title = channel.title;
                        ArrayList entries = channelRepository.entries(id);
                        JSONObject firstEntry = (JSONObject) CollectionsKt.firstOrNull(entries);
                        // Backdrop falls back to findBackdropUrl on the channel when the program
                        // gives no image; the card image below follows the same rule at w780.
                        String backdrop = TmdbImages.imageUrl("w1280", entries);
                        if (backdrop == null) {
                            backdrop = MediaScreenSource.findBackdropUrl(channel, "w1280");
                        }
                        Integer progress = firstEntry != null && firstEntry.optInt("progress") > 0 ? Integer.valueOf(firstEntry.optInt("progress")) : null;
                        // The per-channel buttons use "live:<id>" and "program:<id>" ids, which
                        // the list branch of event strips back to the channel id.
                        JSONObject hero = new JSONObject().put("key", id).put("title", title).put("kicker", localizer.text(target.equals("tv") ? "channels.mytv" : "channels.mycinema", null) + " \u00b7 " + localizer.count(channel.entries.size(), target.equals("tv") ? "channels.series" : "channels.count")).put("plot", localizer.programPlot(entries, false)).putOpt("backdrop", backdrop).putOpt("progress", progress).put("buttons", new JSONArray().put(MediaScreenSource.buildItem("live:".concat(id), localizer.text("channels.live", null), "play", true, firstEntry == null)).put(MediaScreenSource.buildItemWithDefaults("program:".concat(id), localizer.text("channels.openProgram", null), "calendar_clock", false, 24)));
                        String image = TmdbImages.imageUrl("w780", entries);
                        if (image == null) {
                            image = MediaScreenSource.findBackdropUrl(channel, "w780");
                        }
                        Integer itemProgress = firstEntry != null && firstEntry.optInt("progress") > 0 ? Integer.valueOf(firstEntry.optInt("progress")) : null;
                        // The tail shows the title of the channel's first program entry and is
                        // omitted when the program is empty.
                        cards.add(new JSONObject().put("key", id).put("title", title).putOpt("tail", firstEntry != null ? LocalizedStrings.entryTitle(firstEntry) : null).putOpt("image", image).put("imageShape", "landscape").putOpt("progress", itemProgress).put("hero", hero));
                    }
                    // The page hero takes its backdrop from the first channel's hero; a missing or
                    // empty value becomes null so putOpt leaves it out.
                    JSONObject firstItem = (JSONObject) CollectionsKt.firstOrNull(cards);
                    JSONObject firstHero;
                    String firstBackdrop;
                    if (firstItem == null || (firstHero = firstItem.optJSONObject("hero")) == null
                            || (firstBackdrop = firstHero.optString("backdrop")) == null || firstBackdrop.length() == 0) {
                        firstBackdrop = null;
                    }
                    // With no channels the state is EMPTY, a type-specific message is set and rows
                    // are empty; otherwise message is JSON null and one landscape row lists all
                    // channels. back is false because this is the top-level list.
                    this.sink.show(new JSONObject().put("route", route).put("back", false).put("state", cards.isEmpty() ? "EMPTY" : "READY").put("message", cards.isEmpty() ? localizer.text(target.equals("tv") ? "channels.emptyText" : "channels.emptyCinemaText", null) : JSONObject.NULL).put("hero", JsonBuilder.of("key", route).put("title", module.screenUi.text(target.equals("tv") ? "channels.mytv" : "channels.mycinema", null)).put("kicker", localizer.text("app.brand", null)).put("plot", localizer.text(target.equals("tv") ? "channels.introTv" : "channels.introCinema", null)).putOpt("backdrop", firstBackdrop).put("buttons", new JSONArray().put(MediaScreenSource.buildItemWithDefaults("new", module.screenUi.text("channels.new", null), "plus", false, 16)))).put("rows", cards.isEmpty() ? new JSONArray() : new JSONArray().put(new JSONObject().put("uid", "channels").put("type", "list").put("title", module.screenUi.text(target.equals("tv") ? "channels.mytv" : "channels.mycinema", null)).put("style", "landscape").put("items", new JSONArray(cards)))).toString());
                    return;
                }
            }
        } catch (Throwable thrown) {
            // sneakyThrow never returns; the throw keyword here only ends the path.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Removes this screen from the module's openScreens; the fields stay set, so render still
     * works afterwards.
     */
    public final void close() {
        this.moduleAlias.openScreens.remove(this);
    }

    /**
     * The first argument is the event type ("open", "button", "menu", "menuItem") and the second
     * is a JSON payload. Malformed JSON throws and is rethrown through sneakyThrow.
     */
    public final void event(String type, String payload) {
        try {
            switch (mode) {
                case 0: {
                    JSONObject json = new JSONObject(payload);
                    ActionTask channelActions = module.settings;
                    ChannelMenu screenRouter = module.repository;
                    ChannelStore channelRepository = module.loader;
                    // The program is read again at event time, and the entry key is resolved
                    // against this current list.
                    ArrayList entries = channelRepository.entries(target);
                    String entryKey = json.optString("key");
                    if (!entryKey.startsWith("entry:")) {
                        entryKey = null;
                    }
                    Number entryIndex;
                    JSONObject selectedEntry;
                    // "entry:3" parses to 3 and picks entries[3]; a non-numeric suffix or an index
                    // out of range gives null through parseIntOrNull and getOrNull.
                    if (entryKey != null && (entryIndex = StringsKt.toIntOrNull(StringsKt.removePrefix(entryKey, "entry:"))) != null) {
                        selectedEntry = (JSONObject) CollectionsKt.getOrNull(entries, entryIndex.intValue());
                    } else {
                        selectedEntry = null;
                    }
                    // Switch on hashCode with an equals check in each case; an unmatched type
                    // falls through to the final return and does nothing.
                    switch (type.hashCode()) {
                        case -1377687758:
                            if (type.equals("button")) {
                                String buttonId = json.optString("id");
                                if (buttonId != null) {
                                    switch (buttonId) {
                                        case "random":
                                            channelActions.sendEvent(target, null, "random");
                                            return;
                                        case "shuffle": {
                                            ScreenRefresh refresh = new ScreenRefresh(this, (byte) 0);
                                            // Shuffle asks the channel endpoint for
                                            // "program?fresh=1" through an authenticated GET and
                                            // passes a ScreenRefresh bound to this screen to the
                                            // result callback.
                                            screenRouter.sendAuthenticated(target, "GET", "program?fresh=1", null, new ProgramCallback(screenRouter, target, refresh, (byte) 1));
                                            return;
                                        }
                                        case "live":
                                            channelActions.sendEvent(target, null, null);
                                            return;
                                        // Add maps a cinema channel to "movie" and any other type
                                        // to "tv", and opens a search text dialog whose
                                        // SearchAction carries the channel, media type and id. It
                                        // does nothing if the channel no longer exists.
                                        case "add": {
                                            LocalizedStrings localizer = (LocalizedStrings) screenRouter.strings;
                                            Channel channel = ((ChannelStore) screenRouter.accounts).find(target);
                                            if (channel != null) {
                                                String mediaType = channel.type.equals("cinema") ? "movie" : "tv";
                                                screenRouter.showTextDialog(localizer.text(mediaType.equals("movie") ? "channels.addMovie" : "channels.addSeries", null), localizer.text("channels.searchPlaceholder", null), "", localizer.text("common.next", null), new SearchAction(screenRouter, channel, mediaType, target, (byte) 1));
                                                return;
                                            }
                                            return;
                                        }
                                        default:
                                            break;
                                    }
                                }
                                break;
                            }
                            break;
                        case -604095214:
                            if (type.equals("menuItem")) {
                                String itemId = json.optString("id");
                                // Rename opens a text dialog prefilled with the current title.
                                // Delete asks for confirmation first, and only the confirmed path
                                // reaches the ContinuationTask that runs the module's after-delete
                                // callback.
                                if (!Intrinsics.areEqual(itemId, "rename")) {
                                    if (Intrinsics.areEqual(itemId, "delete")) {
                                        WebShareActions afterDelete = new WebShareActions(module, (byte) 1);
                                        Ui ui = ((PluginHost) screenRouter.host).ui();
                                        LocalizedStrings localizer = (LocalizedStrings) screenRouter.strings;
                                        String dialog = new JSONObject().put("title", localizer.text("channels.delete", null)).put("text", localizer.text("channels.deleteConfirm", null)).put("yes", localizer.text("channels.delete", null)).put("danger", true).toString();
                                        ContinuationTask onConfirm = new ContinuationTask(screenRouter, target, afterDelete, (byte) 2);
                                        ui.dialogConfirm(dialog, new DialogAdapter(screenRouter, onConfirm, (byte) 0));
                                        return;
                                    }
                                    return;
                                }
                                LocalizedStrings localizer = (LocalizedStrings) screenRouter.strings;
                                Channel channel = ((ChannelStore) screenRouter.accounts).find(target);
                                if (channel != null) {
                                    screenRouter.showTextDialog(localizer.text("channels.rename", null), localizer.text("channels.name", null), channel.title, localizer.text("common.save", null), new ActionDispatcher(screenRouter, target, (byte) 0));
                                    return;
                                }
                                return;
                            }
                            break;
                        case 3347807:
                            // A menu event only acts on a resolved program entry; keys from the
                            // items row resolve to null and are ignored.
                            if (type.equals("menu") && selectedEntry != null) {
                                int index = entries.indexOf(selectedEntry);
                                ContinuationTask onAction = new ContinuationTask(module, this, selectedEntry, (byte) 5);
                                ScreenRefresh refresh = new ScreenRefresh(this, (byte) 1);
                                JSONObject entry = (JSONObject) entries.get(index);
                                boolean isEpisode = Intrinsics.areEqual(entry.optString("kind"), "episode");
                                // Play and watched are always offered, set-progress only for
                                // episodes, and move up/down only away from the ends; e.g. index 0
                                // of 3 entries gets play, watched and down.
                                JSONArray array = new JSONArray().put(screenRouter.buildOption("play", "channels.playEntry"))
                                        .put(screenRouter.buildOption("watched", "channels.markWatched"));
                                if (isEpisode) {
                                    array.put(screenRouter.buildOption("progress", "channels.setProgress"));
                                }
                                if (index > 0) {
                                    array.put(screenRouter.buildOption("up", "channels.moveUp"));
                                }
                                if (index < entries.size() - 1) {
                                    array.put(screenRouter.buildOption("down", "channels.moveDown"));
                                }
                                Ui ui = ((PluginHost) screenRouter.host).ui();
                                String dialog = new JSONObject().put("title", LocalizedStrings.entryTitle(entry)).put("items", array).toString();
                                // The selection callback gets the entry, its index and the entries
                                // list, together with a refresh bound to this screen.
                                EntryMenuCallback onSelect = new EntryMenuCallback(onAction, screenRouter, target, entry, refresh, entries, index);
                                ui.dialogList(dialog, new DialogAdapter(screenRouter, onSelect, (byte) 0));
                                return;
                            }
                            break;
                        case 3417674:
                            // open plays a program entry directly; for an item key such as
                            // "item:movie:42" it navigates to "title/movie/42".
                            if (type.equals("open")) {
                                if (selectedEntry != null) {
                                    channelActions.sendEvent(target, selectedEntry, null);
                                    return;
                                }
                                String key = json.optString("key");
                                if (key.startsWith("item:")) {
                                    List parts = StringsKt.split(json.optString("key"), new char[]{':'}, false, 0);
                                    Ui ui = module.host.ui();
                                    ui.navigate("title/" + parts.get(1) + "/" + parts.get(2));
                                    return;
                                }
                                return;
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                }
                // List mode events: open navigates to the channel's detail route from the card
                // key, and buttons handle "new" or the live:/program: ids built in render.
                default: {
                    PluginHost pluginHost = module.host;
                    JSONObject json = new JSONObject(payload);
                    if (type.equals("open")) {
                        pluginHost.ui().navigate("plugin/webshare/channel/" + json.optString("key"));
                        return;
                    }
                    if (type.equals("button")) {
                        String buttonId = json.optString("id");
                        if (!Intrinsics.areEqual(buttonId, "new")) {
                            if (buttonId.startsWith("live:")) {
                                module.settings.sendEvent(StringsKt.removePrefix(buttonId, "live:"), null, null);
                                return;
                            } else {
                                if (buttonId.startsWith("program:")) {
                                    pluginHost.ui().navigate("plugin/webshare/channel/".concat(StringsKt.removePrefix(buttonId, "program:")));
                                    return;
                                }
                                return;
                            }
                        }
                        ChannelMenu screenRouter = module.repository;
                        WebShareActions onCreated = new WebShareActions(module, (byte) 2);
                        // Prompts for a new channel of this screen's type; WebShareActions receives
                        // the result.
                        screenRouter.promptNewChannel(this.target, onCreated);
                        return;
                    }
                    return;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Rethrows any Throwable unchanged without declaring it; the RuntimeException return type only
     * lets callers write "throw sneakyThrow(...)".
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
