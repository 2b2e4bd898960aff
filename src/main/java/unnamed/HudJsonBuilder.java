/*
 * Turns a ContentInfo snapshot of the player overlay, plus an accent colour, into one JSON object
 * for the HUD to render. toHudJson fills a single JSONObject in a fixed order: top-level fields,
 * button labels, the track picker, the "more" menu, fact labels, a card and a note. trackLabel,
 * stepItem, formatDelay, toObjectList and section build the pieces it embeds. The static tables
 * supply fact names, three-letter language code aliases and report categories. Display text comes
 * from Ui.text by key, and checked JSON exceptions are rethrown unchecked through sneakyThrow.
 */
package unnamed;

import cz.bradevex.plugin.Ui;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.IntIterator;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Převod overlejového stavu přehrávače na HUD JSON
 */
public final class HudJsonBuilder {

    /**
     * The Ui is the only instance state. It is used for every text lookup and, in trackLabel, for
     * the display locale.
     */
    public HudJsonBuilder(Ui ui) {
        this.ui = ui;
    }

    /**
     * Each put returns the same JSONObject, so hudPayload, hudPayload2 through facts, card and
     * note all name one object. The returned value is that object with every key filled in. A
     * missing track "index" or another JSONException aborts the whole build and propagates
     * unchecked.
     */
    public final JSONObject toHudJson(ContentInfo info, String accentHex) {
        try {
            // In org.json, putting a Java null removes the key, so JSONObject.NULL is used to keep
            // "busy" present as an explicit JSON null when there is no busy text.
            JSONObject hudPayload = new JSONObject().put("mode", "full").put("caption", JSONObject.NULL).put("focused", false).put("title", info.title).put("subtitle", info.subtitle).put("busy", info.status != null ? info.status : JSONObject.NULL).put("accent", accentHex);
            Ui ui = this.ui;
            JSONObject labels = new JSONObject().put("more", ui.text("watch.hud.title", null)).put("tracks", ui.text("watch.tracks", null)).put("back", ui.text("watch.back", null)).put("pip", ui.text("pip.shrink", null)).put("stop", ui.text("watch.stop", null)).put("play", ui.text("common.play", null)).put("pause", ui.text("common.pause", null));
            JSONObject hudPayload2 = hudPayload.put("labels", labels);
            JSONObject tracks = null;
            // tracks stays null unless a track list exists and offers a real choice. It is then
            // written as JSON null below.
            JSONObject trackList = info.tracks;
            if (trackList != null) {
                ArrayList<JSONObject> audioTracks = toObjectList(trackList.optJSONArray("audio"));
                ArrayList<JSONObject> subtitleTracks = toObjectList(trackList.optJSONArray("subtitles"));
                // A picker is shown only when there is a choice: two or more audio tracks, or any
                // subtitle. For example, 1 audio track and 0 subtitles give no picker. 1 audio
                // track and 1 subtitle give a picker with only the subtitle section, because the
                // audio section itself needs more than one track.
                if (audioTracks.size() >= 2 || !subtitleTracks.isEmpty()) {
                    JSONArray sections = new JSONArray();
                    if (audioTracks.size() > 1) {
                        JSONObject audioSection = new JSONObject().put("title", ui.text("watch.audio", null));
                        ArrayList<JSONObject> items = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(audioTracks, 10));
                        for (JSONObject track : audioTracks) {
                            // Ids use the track's own "index" field rather than its list position,
                            // so "audio:3" stays stable even if the array order changes.
                            JSONObject item = new JSONObject().put("id", "audio:" + track.getInt("index")).put("label", trackLabel(track));
                            Integer selected = info.selectedAudio;
                            int index = track.getInt("index");
                            // A track is active only when selectedAudio is non-null and equals its
                            // index. A null selection leaves every audio item inactive.
                            items.add(item.put("active", selected != null && selected.intValue() == index));
                        }
                        sections.put(audioSection.put("items", new JSONArray(items)));
                    }
                    if (!subtitleTracks.isEmpty()) {
                        JSONObject subtitleSection = new JSONObject().put("title", ui.text("watch.subtitles", null));
                        // The "off" entry is active exactly when no subtitle is selected. If
                        // selectedSubtitle matches no listed index, no entry in this section is
                        // active.
                        List offItems = CollectionsKt.listOf(JsonBuilder.of("id", "subtitle:off").put("label", ui.text("watch.subtitlesOff", null)).put("active", info.selectedSubtitle == null));
                        ArrayList<JSONObject> subtitleItems = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(subtitleTracks, 10));
                        for (JSONObject track : subtitleTracks) {
                            JSONObject item = new JSONObject().put("id", "subtitle:" + track.getInt("index")).put("label", trackLabel(track));
                            Integer selected = info.selectedSubtitle;
                            int index = track.getInt("index");
                            subtitleItems.add(item.put("active", selected != null && selected.intValue() == index));
                        }
                        // The "off" entry comes first, followed by the subtitle tracks in input
                        // order.
                        List allItems = CollectionsKt.plus(offItems, subtitleItems);
                        sections.put(subtitleSection.put("items", new JSONArray(allItems)));
                    }
                    tracks = new JSONObject().put("sections", sections);
                }
            }
            // The "tracks" key is always present, either as the section object or as JSON null.
            JSONObject hudPayload3 = hudPayload2.put("tracks", tracks == null ? JSONObject.NULL : tracks);
            JSONObject more;
            // While the report dialog is open, the report categories replace the usual settings
            // menu.
            if (info.reportOpen) {
                List<Pair> categories = reportCategories;
                ArrayList<JSONObject> categorySections = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(categories, 10));
                for (Pair category : categories) {
                    // Pair is used here: first is the category name and second is
                    // its list of detail names.
                    String name = (String) category.getFirst();
                    List<String> details = (List<String>) category.getSecond();
                    JSONObject item = new JSONObject().put("title", ui.text("report.category." + name, null));
                    ArrayList<JSONObject> items = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(details, 10));
                    for (String detail : details) {
                        // For category "playback" and detail "seek", this yields id
                        // "report:playback.seek" and label key "report.detail.playback.seek".
                        // Report items are never marked active.
                        items.add(new JSONObject().put("id", "report:" + name + "." + detail).put("label", ui.text("report.detail." + name + "." + detail, null)).put("active", false));
                    }
                    categorySections.add(item.put("items", new JSONArray(items)));
                }
                JSONArray reportSections = new JSONArray(categorySections);
                more = new JSONObject().put("title", ui.text("report.title", null)).put("sections", reportSections);
            } else {
                JSONArray moreSections = new JSONArray();
                // The audio delay step appears only while playing.
                if (info.playing) {
                    moreSections.put(section(ui.text("watch.audio", null), stepItem("audioDelay", formatDelay(info.audioDelay))));
                }
                // The subtitle steps also need playback. Unlike the track picker, they only
                // require the raw subtitles array to be non-empty, so a single subtitle track is
                // enough.
                if (info.playing) {
                    JSONObject trackLists = info.tracks;
                    JSONArray subtitleArray;
                    if (trackLists != null) {
                        subtitleArray = trackLists.optJSONArray("subtitles");
                    } else {
                        subtitleArray = null;
                    }
                    int subtitleCount = 0;
                    if (subtitleArray != null) {
                        subtitleCount = subtitleArray.length();
                    }
                    if (subtitleCount > 0) {
                        moreSections.put(section(ui.text("watch.subtitles", null), stepItem("subtitleDelay", formatDelay(info.subtitleDelay)), stepItem("subtitleSize", info.subtitleSize + " %")));
                    }
                }
                // The picture section is always present. Its value text key is built from
                // aspect, so "zoom" gives "watch.hud.aspect.zoom".
                moreSections.put(section(ui.text("watch.hud.picture", null), stepItem("aspect", ui.text("watch.hud.aspect." + info.aspect, null))));
                ArrayList<JSONObject> rows = new ArrayList<>();
                if (info.playing) {
                    // The facts toggle is offered only while playing, and its active flag mirrors
                    // showFacts.
                    rows.add(JsonBuilder.of("id", "hud.facts").put("label", ui.text("watch.hud.facts", null)).put("active", info.showFacts).put("stay", true));
                }
                // The report row is always added, so the "more" section is never empty.
                rows.add(JsonBuilder.of("id", "hud.report").put("label", ui.text("report.title", null)).put("active", false).put("stay", true));
                moreSections.put(section(ui.text("watch.hud.more", null), rows.toArray(new JSONObject[0])));
                more = new JSONObject().put("title", ui.text("watch.hud.title", null)).put("sections", moreSections);
            }
            JSONObject hudPayload4 = hudPayload3.put("more", more);
            Object factLabels;
            // When facts are shown, every name in factNames maps to its localized label. Otherwise
            // the whole "facts" value is JSON null.
            if (info.showFacts) {
                JSONObject labelsByFact = new JSONObject();
                factLabels = labelsByFact;
                for (String fact : factNames) {
                    labelsByFact.put(fact, ui.text("watch.hud.fact." + fact, null));
                }
            } else {
                factLabels = JSONObject.NULL;
            }
            JSONObject facts = hudPayload4.put("facts", factLabels);
            NextCard nextCard = info.nextCard;
            Object nextCardJson;
            // The next card takes precedence over the start card. If neither applies, "card" is
            // JSON null.
            if (nextCard != null) {
                JSONArray buttons = new JSONArray();
                String kind = nextCard.kind;
                int episodeNumber = nextCard.episodeNumber;
                int season = nextCard.season;
                Integer countdown = nextCard.countdown;
                // Only kind "next" gets a play button. The dismiss button is always added, and
                // reads as cancel while a countdown runs, otherwise as close.
                if ("next".equals(kind)) {
                    buttons.put(JsonBuilder.of("id", "next.play").put("label", ui.text("watch.playNext", null)).put("icon", "play"));
                }
                buttons.put(JsonBuilder.of("id", "next.dismiss").put("label", ui.text(countdown != null ? "common.cancel" : "watch.close", null)).put("icon", "close"));
                String label;
                // Text parameters are passed to Ui.text as a JSON string. For example, a countdown
                // of 5 sends {"n":5} with "watch.nextIn". An upcoming card sends its date instead.
                // Any other case leaves the note empty.
                if ("upcoming".equals(kind)) {
                    JSONObject params = new JSONObject().put("date", nextCard.date);
                    label = ui.text("watch.upcoming", params.toString());
                } else if (countdown != null) {
                    JSONObject params = new JSONObject().put("n", countdown.intValue());
                    label = ui.text("watch.nextIn", params.toString());
                } else {
                    label = "";
                }
                // With season 2 and episode 7, the id is "next:2:7". The card title reuses
                // info.title.
                JSONObject cardTop = new JSONObject().put("id", "next:" + season + ":" + episodeNumber).put("layout", "card").put("kicker", ui.text("watch.next", null)).put("title", info.title);
                String meta = nextCard.meta;
                // An empty meta falls back to "S" + pad(season) + "E" + pad(episode). meta must
                // not be null here, or length() throws.
                if (meta.length() == 0) {
                    meta = "S" + StringsKt.padStart(String.valueOf(season), 2, '0') + "E" + StringsKt.padStart(String.valueOf(episodeNumber), 2, '0');
                }
                JSONObject cardBody = cardTop.put("meta", meta).put("episode", nextCard.episodeTitle).put("plot", nextCard.plot).put("note", label).put("image", nextCard.image).put("poster", "");
                Number progress = nextCard.progress;
                // Progress is rounded to two decimals: 0.4567 becomes round(45.67) = 46, then
                // 0.46. A missing value becomes -1. Focus goes to play for a "next" card and to
                // dismiss otherwise.
                nextCardJson = cardBody.put("progress", progress != null ? (Object) Double.valueOf(Math.round(progress.doubleValue() * 100.0) / 100.0) : Integer.valueOf(-1)).put("timer", 0).put("timeout", "")
                        .put("focus", "next".equals(kind) ? "next.play" : "next.dismiss").put("back", "next.dismiss").put("buttons", buttons);
            } else if (info.showStartPrompt) {
                JSONArray startButtons = new JSONArray();
                // The restart button is offered only when there is a positive resume position. The
                // close button is always present.
                if (info.resumePosition > 0.0d) {
                    startButtons.put(JsonBuilder.of("id", "start.restart").put("label", ui.text("watch.fromStart", null)).put("icon", "restart"));
                }
                startButtons.put(JsonBuilder.of("id", "start.close").put("label", ui.text("watch.hideCard", null)).put("icon", "close"));
                // The start toast sends focus, back and timeout all to "start.close". When a
                // resume position exists, its note is the resume text followed by a space and the
                // position formatted by CardFormatter.
                nextCardJson = new JSONObject().put("id", "start").put("layout", "toast").put("kicker", "").put("title", info.title).put("meta", info.meta).put("episode", info.episodeLabel).put("plot", "").put("note", info.resumePosition > 0.0d ? ui.text("watch.resume", null) + " " + CardFormatter.formatPosition(info.resumePosition) : "").put("image", info.fanartUrl).put("poster", info.posterUrl).put("progress", 0).put("timer", info.timer).put("timeout", "start.close")
                        .put("focus", "start.close").put("back", "start.close").put("buttons", startButtons);
            } else {
                nextCardJson = JSONObject.NULL;
            }
            JSONObject card = facts.put("card", nextCardJson);
            String noteText = info.noteText;
            // "note" is JSON null when there is no note text, otherwise an object holding the text
            // and a null button.
            JSONObject note = card.put("note", noteText == null ? JSONObject.NULL : JsonBuilder.of("text", noteText).put("button", JSONObject.NULL));
            return note;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Builds a track label from the language display name, the track name and a channel suffix.
     * When all of these are empty it falls back to an index-based label.
     */
    public final String trackLabel(JSONObject track) {
        String text = track.optString("language");
        if (text.length() > 0) {
            // Language values "und" or "unknown", compared case-insensitively, count as no
            // language, just like an empty value.
            Set unknownCodes = SetsKt.setOf(new String[]{"und", "unknown"});
            String lowerCode = text.toLowerCase(Locale.ROOT);
            if (unknownCodes.contains(lowerCode)) {
                text = null;
            }
        } else {
            text = null;
        }
        String empty = "";
        if (text == null) {
            text = "";
        }
        Locale uiLocale = Locale.forLanguageTag(this.ui.language());
        if (text.length() == 0) {
            text = "";
        } else {
            // Three-letter bibliographic codes are mapped to two-letter tags before lookup, for
            // example "ger" to "de". Any other value goes to forLanguageTag unchanged.
            String isoCode = isoLanguageCodes.get(text.toLowerCase(Locale.ROOT));
            String displayLanguage = Locale.forLanguageTag(isoCode == null ? text : isoCode).getDisplayLanguage(uiLocale);
            if (displayLanguage.length() > 0) {
                String lowerDisplay = displayLanguage.toLowerCase(Locale.ROOT);
                String lowerText = text.toLowerCase(Locale.ROOT);
                // A display name that is empty, or just equals the raw code ignoring case, adds
                // nothing. In that case the raw language value is kept as the text.
                if (lowerDisplay.equals(lowerText)) {
                    displayLanguage = null;
                }
            } else {
                displayLanguage = null;
            }
            if (displayLanguage != null) {
                if (displayLanguage.length() > 0) {
                    // první písmeno velké podle jazyka UI
                    StringBuilder builder = new StringBuilder();
                    char first = displayLanguage.charAt(0);
                    String upper = String.valueOf(first).toUpperCase(uiLocale);
                    if (upper.length() > 1) {
                        if (first != '\u0149') {
                            char upperFirst = upper.charAt(0);
                            String rest = upper.substring(1).toLowerCase(Locale.ROOT);
                            upper = upperFirst + rest;
                        }
                    } else {
                        String rootUpper = String.valueOf(first).toUpperCase(Locale.ROOT);
                        if (upper.equals(rootUpper)) {
                            upper = String.valueOf(Character.toTitleCase(first));
                        }
                    }
                    text = builder.append(upper).append(displayLanguage.substring(1)).toString();
                } else {
                    text = displayLanguage;
                }
            }
        }
        String channels;
        String suffix;
        // Channel suffix rules: 6 gives " 5.1", 8 gives " 7.1", any other count above 2 gives e.g.
        // " 3ch". Two or fewer channels, or a missing value, give no suffix.
        int channelCount = track.optInt("channels");
        if (channelCount > 2) {
            if (channelCount == 6) {
                suffix = "5.1";
            } else if (channelCount == 8) {
                suffix = "7.1";
            } else {
                suffix = channelCount + "ch";
            }
            channels = " ".concat(suffix);
        } else {
            channels = "";
        }
        String name = track.optString("name");
        // The track name is dropped when it is empty or matches the language text ignoring case.
        // This avoids labels like "English · English".
        if (name.length() > 0) {
            String lowerName = name.toLowerCase(Locale.ROOT);
            String lowerText = text.toLowerCase(Locale.ROOT);
            if (lowerName.equals(lowerText)) {
                name = null;
            }
        } else {
            name = null;
        }
        if (name == null) {
            name = empty;
        }
        List parts = CollectionsKt.listOf(new String[]{text, name});
        ArrayList<String> nonEmptyParts = new ArrayList<>();
        for (Object part : parts) {
            if (((String) part).length() > 0) {
                nonEmptyParts.add((String) part);
            }
        }
        // Non-empty parts are joined with " · " and the channel suffix is appended. For example,
        // "Deutsch", "Commentary" and 6 channels give "Deutsch · Commentary 5.1". With no language
        // and no name, a 6-channel track still gets the non-empty label " 5.1". Only a fully empty
        // label falls back to one built by JsonBuilder.withPrefix from index + 1 and "#".
        String label = CollectionsKt.joinToString(nonEmptyParts, " \u00b7 ", "", "", -1, "...", null).concat(channels);
        return label.length() == 0 ? JsonBuilder.withPrefix(track.optInt("index") + 1, "#") : label;
    }

    /**
     * For key "audioDelay", this produces id "step:audioDelay" and label key
     * "watch.hud.audioDelay". The value is already formatted by the caller.
     */
    public final JSONObject stepItem(String key, String value) {
        try {
            JSONObject item = new JSONObject().put("id", "step:".concat(key));
            String labelKey = "watch.hud.".concat(key);
            return item.put("label", ui.text(labelKey, null)).put("value", value).put("active", false).put("stay", true);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Positive delays get "+", negative delays get the Unicode minus sign U+2212, and zero gets no
     * sign. The magnitude is shown in seconds with two decimals, and the "." is replaced by the
     * localized decimal text. For example, -1250 gives sign "−" and "1.25" with its separator
     * swapped, then the sign, the number and " s" are concatenated.
     */
    public final String formatDelay(int ms) {
        String sign;
        if (ms > 0) {
            sign = "+";
        } else {
            sign = ms < 0 ? "−" : "";
        }
        double abs = ((double) Math.abs(ms)) / 1000.0d;
        String format = String.format(Locale.ROOT, "%.2f", abs);
        String decimal = this.ui.text("watch.hud.decimal", null);
        return JsonBuilder.build(sign, format.replace(".", decimal), " s");
    }

    /**
     * A null array yields an empty list. Each element is read with getJSONObject, which throws
     * JSONException for a non-object entry and stops the conversion.
     */
    public static final ArrayList<JSONObject> toObjectList(JSONArray arr) throws JSONException {
        int n;
        if (arr != null) {
            n = arr.length();
        } else {
            n = 0;
        }
        IntRange intRange = RangesKt.until(0, n);
        ArrayList<JSONObject> list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(intRange, 10));
        Iterator it = intRange.iterator();
        while (true) {
            IntIterator intIterator = (IntIterator) it;
            if (!intIterator.hasNext()) {
                return list;
            }
            int index = intIterator.nextInt();
            list.add(arr.getJSONObject(index));
        }
    }

    /**
     * Builds {"title", "items"}. Zero items give an empty array, one item a single-element list,
     * and more than one a copied list, always in argument order.
     */
    public static final JSONObject section(String title, JSONObject... items) throws JSONException {
        int length;
        return JsonBuilder.of("title", title)
                .put("items", new JSONArray((length = items.length) != 0
                        ? length != 1 ? ArraysKt.toMutableList(items) : CollectionsKt.listOf(items[0])
                        : EmptyList.INSTANCE));
    }

    // Propaguje kontrolované výjimky bez deklarace throws
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable propagates unchanged. The
        // RuntimeException return type only lets callers write "throw sneakyThrow(...)" so the
        // compiler sees the branch end.
        throw (T) thrown;
    }

    /**
     * Maps error codes to Ui text keys. Both Webshare login codes share "sources.connect".
     */
    public static final Map<String, String> errorKeys = MapsKt.mapOf(new Pair("webshare_token_missing", "sources.connect"), new Pair("webshare_login", "sources.connect"), new Pair("webshare_limit", "watch.webshareLimit"), new Pair("file_unavailable", "watch.unreadable"), new Pair("network", "watch.directNetwork"), new Pair("sound", "watch.directSound"));
    /**
     * The order and content of this list decide exactly which keys appear under "facts" and their
     * label keys "watch.hud.fact.<name>".
     */
    public static final List<String> factNames = CollectionsKt.listOf(new String[]{"picture", "frames", "sound", "subtitles", "file", "network", "chip", "software", "dropped", "stalls", "buffer"});
    public static final Map<String, String> isoLanguageCodes = MapsKt.mapOf(new Pair("cze", "cs"), new Pair("slo", "sk"), new Pair("ger", "de"), new Pair("fre", "fr"), new Pair("dut", "nl"), new Pair("chi", "zh"), new Pair("gre", "el"), new Pair("rum", "ro"), new Pair("per", "fa"), new Pair("arm", "hy"), new Pair("alb", "sq"), new Pair("baq", "eu"), new Pair("bur", "my"), new Pair("geo", "ka"), new Pair("ice", "is"), new Pair("mac", "mk"), new Pair("mao", "mi"), new Pair("may", "ms"), new Pair("tib", "bo"), new Pair("wel", "cy"));
    public static final List<String> aspectModes = CollectionsKt.listOf(new String[]{"normal", "zoom", "stretch", "16:9", "4:3"});
    /**
     * Three report categories, each with detail names ending in "other". List order is the order
     * of the report sections.
     */
    public static final List<Pair> reportCategories = CollectionsKt.listOf(new Pair[]{new Pair("playback", CollectionsKt.listOf(new String[]{"start", "picture", "sound", "subtitles", "stutter", "seek", "source", "other"})), new Pair("look", CollectionsKt.listOf(new String[]{"overlap", "text", "colors", "picture", "missing", "other"})), new Pair("control", CollectionsKt.listOf(new String[]{"focus", "button", "back", "slow", "scroll", "other"}))});
    public final Ui ui;
}
