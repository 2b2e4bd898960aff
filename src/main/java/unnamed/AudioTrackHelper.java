/*
 * Ranks audio tracks held as JSON objects and tests whether a track is in a wanted language.
 * parseTrackObjects unpacks a JSON array into track objects, and buildTrackFlags turns one track
 * into numeric ranking keys. selectBestTrack keeps the track whose keys, supplied by a callback,
 * compare highest. matchesLanguage checks the language field against the shared alias table and
 * falls back to words in the track name.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function1;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlin.sequences.Sequence;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public final class AudioTrackHelper {
    public static final AudioTrackHelper INSTANCE = new AudioTrackHelper();
    /**
     * Each canonical code maps to all accepted spellings, itself included. matchesLanguage looks
     * the wanted language up here; a language that is not one of these keys matches nothing.
     */
    public static final Map languageAliases = MapsKt.mapOf(
            new Pair("cs", SetsKt.setOf(new String[]{"cs", "cz", "cze", "ces", "czech", "čeština", "cestina", "česky", "český"})),
            new Pair("en", SetsKt.setOf(new String[]{"en", "eng", "english", "angličtina", "anglictina"})),
            new Pair("sk", SetsKt.setOf(new String[]{"sk", "slo", "slk", "slovak", "slovenčina", "slovencina"}))
    );
    public static final Regex wordPattern = new Regex("[\\p{L}\\p{N}_]+");

    public static long boolToLong(boolean value) {
        return value ? 1L : 0L;
    }

    // Ranking keys: regular (non-commentary) track, channel count, default flag, lower index first
    public static List buildTrackFlags(JSONObject track) {
        String name = track.optString("name");
        name.getClass();
        String lowerName = name.toLowerCase(Locale.ROOT);

        // These are plain substring tests on the lower-cased name, so "Director's Commentary"
        // matches comment and "komentář" matches koment.
        List<String> artifactKeywords = CollectionsKt.listOf("comment", "koment", "audiopopis", "audio description", "descriptive");
        boolean containsArtifactKeyword = !artifactKeywords.isEmpty();
        if (containsArtifactKeyword) {
            Iterator it = artifactKeywords.iterator();
            while (true) {
                if (!it.hasNext()) {
                    containsArtifactKeyword = false;
                    break;
                }
                String keyword = (String) it.next();
                if (StringsKt.contains(lowerName, keyword, false)) {
                    containsArtifactKeyword = true;
                    break;
                }
            }
        }

        // Example: a default stereo track at index 0 gives [1, 2, 1, 0], while a six-channel
        // commentary at index 1 gives [0, 6, 0, -1]. The first key already differs, so the
        // commentary ranks lower despite having more channels.
        return CollectionsKt.listOf(boolToLong(track.optBoolean("isimpaired") || containsArtifactKeyword ? false : true),
                track.optLong("channels"),
                boolToLong(track.optBoolean("isdefault")),
                -track.optLong("index"));
    }

    public static boolean matchesLanguage(String language, JSONObject track) {
        language.getClass();
        String rawLanguage = track.optString("language");
        rawLanguage.getClass();
        // Normalises the code, e.g. " cs_CZ " becomes "cs-cz" and then its primary part "cs".
        String trimmed = StringsKt.trim(rawLanguage).toString();
        Locale locale = Locale.ROOT;
        String lowerLanguage = trimmed.toLowerCase(locale);
        String sanitized = lowerLanguage.replace('_', '-');
        String primaryLanguage = StringsKt.split(sanitized, new char[]{'-'}, false, 0).get(0);
        // An empty code, "und" or "unknown" falls through to the name search instead of failing
        // the match.
        if (primaryLanguage.length() > 0 && !primaryLanguage.equals("und") && !primaryLanguage.equals("unknown")) {
            return ((Set) languageAliases.getOrDefault(language, SetsKt.emptySet())).contains(primaryLanguage);
        }

        // No usable language code: look for a language word in the track name
        String name = track.optString("name");
        name.getClass();
        String lowerName = name.toLowerCase(locale);

        // The first word of the name found among the aliases gives true; a name with no such word
        // gives false.
        Sequence words = wordPattern.findAll(lowerName, 0);
        Iterator it = words.iterator();
        while (it.hasNext()) {
            MatchResult word = (MatchResult) it.next();
            Set aliases = (Set) languageAliases.getOrDefault(language, SetsKt.emptySet());
            String wordText = word.getValue();
            wordText.getClass();
            if (aliases.contains(wordText)) {
                return true;
            }
        }
        return false;
    }

    public static ArrayList parseTrackObjects(JSONArray tracksArray) throws JSONException {
        // A null array gives an empty range, so nothing is read and an empty list is returned. An
        // element that is not an object makes getJSONObject throw JSONException.
        IntRange range = RangesKt.until(0, tracksArray != null ? tracksArray.length() : 0);
        ArrayList parsedTracks = new ArrayList(CollectionsKt.collectionSizeOrDefault(range, 10));
        IntIterator it = range.iterator();
        while (it.hasNext()) {
            int index = it.nextInt();

            JSONObject track = tracksArray.getJSONObject(index);
            parsedTracks.add(track);
        }
        return parsedTracks;
    }

    // Picks the track whose flag list is lexicographically greatest; earlier tracks win ties
    public static JSONObject selectBestTrack(ArrayList tracks, Function1 flagsOf) {
        // The list must be non-empty because its first element seeds the best track, and the
        // callback must return equally long lists of Numbers.
        Iterable remaining = CollectionsKt.drop(tracks, 1);
        Object bestTrack = tracks.get(0);
        Iterator remainingIterator = remaining.iterator();
        while (remainingIterator.hasNext()) {
            JSONObject candidate = (JSONObject) remainingIterator.next();
            List candidateFlags = (List) flagsOf.invoke(candidate);
            // Both key lists are recomputed on every pass, so the callback runs twice per
            // remaining track.
            List bestTrackFlags = (List) flagsOf.invoke((JSONObject) bestTrack);
            IntRange flagRange = CollectionsKt.getIndices(candidateFlags);
            IntIterator flagRangeIterator = flagRange.iterator();
            while (true) {
                boolean hasMore = flagRangeIterator.hasNext();
                Integer cmpResult = null;
                if (hasMore) {
                    int flagIndex = flagRangeIterator.nextInt();
                    Number candidateFlag = (Number) candidateFlags.get(flagIndex);
                    long candidateValue = candidateFlag.longValue();

                    Number bestFlag = (Number) bestTrackFlags.get(flagIndex);
                    long bestValue = bestFlag.longValue();

                    Integer compareResult = candidateValue < bestValue ? -1
                            : (candidateValue == bestValue ? 0 : 1);
                    cmpResult = compareResult != 0 ? compareResult : null;
                    if (cmpResult == null)
                        continue;
                }
                // If all keys are equal the result is 0 and the earlier track is kept. Only a
                // strictly greater key at the first difference replaces it, e.g. [1, 6, 0, -2]
                // beats [1, 2, 1, 0].
                int cmp = cmpResult != null ? cmpResult.intValue() : 0;
                if (cmp > 0) {
                    bestTrack = candidate;
                }
                break;
            }
        }
        return (JSONObject) bestTrack;
    }
}
