/*
 * Parses release file names into structured facts and ranks search results against a query.
 * normalizeName folds a raw name into lowercase ASCII words. parseRelease derives season, episode,
 * title, years, resolution, language, a source score and size from that text. rankReleases parses
 * each release, filters it by size and title match, and sorts the survivors by a list of keys,
 * while createQuery builds the normalized titles and year it matches against. All tables and
 * patterns are static and built once in the static initializer, so every method depends only on
 * its arguments and these shared constants.
 */
package unnamed;

import java.math.BigInteger;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptySet;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public final class ReleaseParser {
    /**
     * Ordered from lowest to highest. rankReleases uses the index as the resolution score, so SD
     * is 0 and 4K is 5, and parseRelease only ever produces these six values.
     */
    public static final List resolutions = CollectionsKt.listOf(new String[]{"SD", "360p", "480p", "720p", "1080p", "4K"});
    public static final Map languagePriority;
    public static final Map languageLabels;
    public static final Map minSizeByType;
    public static final Map minSizeByTypeAndResolution;
    public static final List episodePatterns;
    public static final Set czechTags;
    public static final Set slovakTags;
    public static final Regex dubPattern;
    public static final Regex subPattern;
    public static final Set englishTags;
    public static final Regex yearOnlyPattern;
    public static final Regex yearInTextPattern;
    public static final LinkedHashSet stopWords;
    public static final Set ignoredWords;
    public static final List videoExtensions;
    public static final Regex diacriticPattern;
    public static final Regex nonAlnumPattern;
    public static final Regex whitespacePattern;
    public static final Regex digitsPattern;
    public static final Regex signedIntPattern;

    static {
        // Czech dubbing and plain Czech score 5, Czech subtitles 4, Slovak dubbing 3, Slovak
        // subtitles 2, and English and everything else 0. rankReleases looks these up by the
        // language code that parseRelease sets.
        languagePriority = MapsKt.mapOf(
                new Pair("CZ_DUB", 5),
                new Pair("CZ", 5),
                new Pair("CZ_SUB", 4),
                new Pair("SK_DUB", 3),
                new Pair("SK_SUB", 2),
                new Pair("EN", 0),
                new Pair("OTHER", 0)
        );

        // Display labels for the same seven language codes, with OTHER mapped to an empty label.
        languageLabels = MapsKt.mapOf(
                new Pair("CZ_DUB", "CZ dabing"),
                new Pair("CZ", "CZ"),
                new Pair("CZ_SUB", "CZ titulky"),
                new Pair("SK_DUB", "SK dabing"),
                new Pair("SK_SUB", "SK titulky"),
                new Pair("EN", "EN"),
                new Pair("OTHER", "")
        );

        // Sizes in these tables are megabytes and are compared against ParsedRelease.sizeMb.
        // Any query type other than episode falls back to the movie minimum in rankReleases.
        minSizeByType = MapsKt.mapOf(new Pair("movie", 100), new Pair("episode", 60));

        // A release smaller than these per-resolution minimums is ranked as SD. Resolutions
        // without an entry (480p and below) are never downgraded.
        minSizeByTypeAndResolution = MapsKt.mapOf(
                new Pair("movie", MapsKt.mapOf(new Pair("4K", 1500), new Pair("1080p", 500), new Pair("720p", 300))),
                new Pair("episode", MapsKt.mapOf(new Pair("4K", 300), new Pair("1080p", 100), new Pair("720p", 60)))
        );

        // Tried in order, and only the first pattern that finds a match counts. Group 1 is the
        // season and group 2 the episode, for example s01e05, s1 e5 or 1x05.
        episodePatterns = CollectionsKt.listOf(new Regex[]{
                new Regex("\\bs(\\d{1,2}) ?e(\\d{1,3})\\b"),
                new Regex("\\b(\\d{1,2})x(\\d{2,3})\\b"),
                new Regex("\\bserie (\\d{1,2}) dil (\\d{1,3})\\b")
        });

        // Language tags are matched as whole words of the normalized name, so they must be
        // lowercase ASCII without separators.
        czechTags = SetsKt.setOf(new String[]{
                "cz", "czech", "cesky", "cestina", "czaudio",
                "czdab", "czdabing", "czdub", "cztit", "czsub",
                "czen", "czsk", "czeng", "cze"
        });

        slovakTags = SetsKt.setOf(new String[]{
                "sk", "slovak", "slovensky", "skdab", "skdabing",
                "skdub", "sktit", "sksub"
        });

        // Both patterns run against the normalized, space-separated name, so word boundaries fall
        // between the words that normalizeName produced.
        dubPattern = new Regex("\\b(dab|dabing|dabingem|dabovane|dub|dubbing|audio|czaudio|czdab|czdabing|czdub|skdab|skdabing|skdub)\\b");
        subPattern = new Regex("\\b(tit|titulky|titulkama|titulek|sub|subs|subti|subtitle|subtitles|cztit|czsub|sktit|sksub)\\b");
        englishTags = SetsKt.setOf(new String[]{"en", "eng", "english"});
        // Both accept years 1920 to 2049. The first needs the whole string to be a year; the
        // second finds years as separate words.
        yearOnlyPattern = new Regex("^(19[2-9]\\d|20[0-4]\\d)$");
        yearInTextPattern = new Regex("\\b(19[2-9]\\d|20[0-4]\\d)\\b");

        // Words that end a title in extractTitle: all language tags plus quality, source, codec,
        // container and edition markers.
        stopWords = (LinkedHashSet) SetsKt.plus(
                SetsKt.plus(
                        SetsKt.plus(czechTags, slovakTags),
                        englishTags
                ),
                SetsKt.setOf(new String[]{
                        "2160p", "1080p", "1080i", "720p", "576p", "480p", "360p",
                        "4k", "uhd", "uhdr", "fhd", "fullhd", "hd", "sd",
                        "bluray", "bdrip", "brrip", "bd", "web", "webrip", "webdl", "dl",
                        "hdtv", "tvrip", "dvdrip", "dvd", "dvb",
                        "x264", "x265", "h264", "h265", "hevc", "avc", "xvid", "divx", "remux",
                        "hdr", "hdr10", "dv", "hlg",
                        "ac3", "dts", "aac", "mkv", "avi", "mp4",
                        "dab", "dabing", "tit", "titulky", "sub",
                        "dub", "multi", "multidub",
                        "extended", "remastered", "unrated", "directors", "proper", "complete"
                })
        );

        // Extra words that may be left over after removing a query title and still count as a full
        // title match in rankReleases.
        ignoredWords = SetsKt.setOf(new String[]{
                "the", "a", "aka", "serial", "film", "movie", "tv",
                "open", "matte", "edition", "cut", "uncut",
                "verze", "verzia", "rozsirena", "prodlouzena", "predlzena",
                "special", "final", "theatrical", "imax"
        });

        // Only these extensions are reported in the parsed result, upper-cased; any other
        // extension yields an empty string.
        videoExtensions = CollectionsKt.listOf(new String[]{"mkv", "mp4", "avi", "mov", "wmv", "ts", "m4v"});
        // \p{Mn} matches nonspacing marks, which NFKD decomposition splits off accented letters.
        diacriticPattern = new Regex("\\p{Mn}+");
        nonAlnumPattern = new Regex("[^a-z0-9]+");
        whitespacePattern = new Regex("\\s+");
        // digitsPattern accepts only unsigned digits, while signedIntPattern also allows one
        // leading sign and gates every numeric parse.
        digitsPattern = new Regex("^[0-9]+$");
        signedIntPattern = new Regex("^[+-]?\\d+$");
    }

    /**
     * Keeps the words before the first stop word or year-only word, scanning from the second word
     * so the first word is always kept. For example, 1917 cz 1080p yields 1917, and matrix 1999
     * 1080p yields matrix. When end is given, only the text before that index is used, which cuts
     * off the episode marker and everything after it.
     */
    public static String extractTitle(String cleaned, Integer end) {
        ArrayList words = splitWords(end != null ? cleaned.substring(0, end.intValue()) : cleaned);
        List limited = words;
        int size = words.size();
        int index = 1;
        while(index < size) {
            if (!stopWords.contains(words.get(index))) {
                CharSequence word = (CharSequence)words.get(index);
                if (!yearOnlyPattern.matches(word)) {
                    ++index;
                    continue;
                }
            }

            // If the loop ends without stopping, limited stays the full word list.
            limited = words.subList(0, index);
            break;
        }

        // Drop short leading numbers such as track numbers
        while(!limited.isEmpty()) {
            String first = (String)limited.get(0);
            // Only numbers of at most three digits are dropped, so 01 intro becomes intro, while
            // 2001 a space odyssey 1968 keeps 2001 and stops at 1968.
            if (!digitsPattern.matches(first) || first.length() > 3) {
                break;
            }

            limited = CollectionsKt.drop(limited, 1);
        }

        return CollectionsKt.joinToString(limited, " ", "", "", -1, "...", null);
    }

    /**
     * Returns true as soon as one tag is in words. An empty tag collection returns false without
     * looking at words.
     */
    public static boolean containsAny(Set words, Collection tags) {
        if (tags != null && tags.isEmpty()) {
            return false;
        } else {
            Iterator iterator = tags.iterator();

            String tag;
            do {
                if (!iterator.hasNext()) {
                    return false;
                }

                tag = (String)iterator.next();
            } while(!words.contains(tag));

            return true;
        }
    }

    /**
     * Folds a name to lowercase ASCII words: NFKD splits accents from letters, the marks are
     * removed, and every run of other characters becomes one space before trimming. For example,
     * Café Noir (1999).CZ.mkv becomes cafe noir 1999 cz mkv. A null name gives an empty string.
     */
    public static String normalizeName(String name) {
        String noDiacritics = diacriticPattern.toPattern().matcher(Normalizer.normalize(name != null ? name : "", Normalizer.Form.NFKD)).replaceAll("");
        String lowered = noDiacritics.toLowerCase(Locale.ROOT);
        return StringsKt.trim(nonAlnumPattern.toPattern().matcher(lowered).replaceAll(" ")).toString();
    }

    /**
     * Works on the normalized text throughout, except that the extension is read from the raw name
     * because normalization turns dots into spaces.
     */
    public static ParsedRelease parseRelease(Object size, String name) {
        String cleaned = normalizeName(name);
        ArrayList words = splitWords(cleaned);
        // wordSet keeps the distinct words in first-seen order and serves all whole-word tag
        // lookups below.
        Set wordSet;
        int wordCount = words.size();
        if (wordCount != 0) {
            if (wordCount != 1) {
                int capacity = MapsKt.mapCapacity(words.size());
                LinkedHashSet destination = new LinkedHashSet(capacity);
                CollectionsKt.toCollection(words, destination);
                wordSet = destination;
            } else {
                wordSet = Collections.singleton(words.get(0));
            }
        } else {
            wordSet = EmptySet.INSTANCE;
        }

        String safeName = name != null ? name : "";
        // When a dot is found, the extension is the lower-cased text after the last dot, so
        // Film.Name.MKV gives mkv; otherwise it is empty.
        int dotPosition = StringsKt.indexOf(safeName, '.', 0, false);
        String extension;
        if (dotPosition >= 0) {
            extension = safeName.substring(StringsKt.lastIndexOf(safeName, '.', safeName.length() - 1, false) + 1).toLowerCase(Locale.ROOT);
        } else {
            extension = "";
        }

        Iterator patternIterator = episodePatterns.iterator();

        Integer season;
        Integer episode;
        Integer episodeStart;
        Integer episodeEnd;
        while(true) {
            if (!patternIterator.hasNext()) {
                season = null;
                episode = null;
                episodeStart = null;
                episodeEnd = null;
                break;
            }

            Regex pattern = (Regex)patternIterator.next();
            // The first pattern with a match wins, so s01e02 is preferred over 1x02 when both
            // appear.
            MatchResult result = pattern.find(cleaned, 0);
            if (result != null) {
                IntRange range = result.getRange();
                season = Integer.parseInt((String) result.getGroupValues().get(1));
                episode = Integer.parseInt((String) result.getGroupValues().get(2));
                // episodeStart and episodeEnd bound the matched marker, so for show s01e02 pilot
                // the title comes from show and the episode title from pilot.
                episodeStart = range.getFirst();
                episodeEnd = range.getLast() + 1;
                break;
            }
        }

        long sizeBytes;
        // Null, numeric zero and an empty string all mean unknown size and give 0, which later
        // passes every size filter.
        if (size != null && !size.equals(0) && !size.equals("")) {
            sizeBytes = parseLong(size);
        } else {
            sizeBytes = 0L;
        }

        // Without an episode marker, end is null, the title is taken from the whole name, and the
        // subtitle stays empty.
        String title = extractTitle(cleaned, episodeStart);
        String subtitle = episodeEnd != null ? extractTitle(cleaned.substring(episodeEnd.intValue()), null) : "";
        Sequence yearMatches = yearInTextPattern.findAll(cleaned, 0);
        // rankReleases later reads this year list as numbers when comparing against the query
        // year.
        List years = SequencesKt.toList(SequencesKt.map(yearMatches, new StaticFunction((byte) 9)));
        String resolution;
        // Resolution checks run from highest to lowest and the first hit wins. 2160 and 1080 are
        // matched as word prefixes, so 1080i also counts as 1080p.
        Pattern pattern = Pattern.compile("\\b2160|\\b(4k|uhd|uhdr|uhdtv)\\b");
        if (pattern.matcher(cleaned).find()) {
            resolution = "4K";
        } else {
            pattern = Pattern.compile("\\b1080|\\b(fhd|fullhd|full hd)\\b");
            if (pattern.matcher(cleaned).find()) {
                resolution = "1080p";
            } else {
                pattern = Pattern.compile("\\b720 ?p");
                // Falls to the low resolutions unless 720p appears, or the words hd or hdtv are
                // present without xvid or divx and the file is not an avi. So hdtv x264 with an
                // mkv extension gives 720p, but hdtv xvid avi gives 480p, 360p or SD.
                if (!pattern.matcher(cleaned).find()
                        && (!containsAny(wordSet, CollectionsKt.listOf(new String[]{"hd", "hdtv"}))
                        || containsAny(wordSet, CollectionsKt.listOf(new String[]{"xvid", "divx"}))
                        || extension.equals("avi"))) {
                    pattern = Pattern.compile("\\b(480|576) ?p");
                    if (pattern.matcher(cleaned).find()) {
                        resolution = "480p";
                    } else {
                        pattern = Pattern.compile("\\b360 ?p");
                        if (pattern.matcher(cleaned).find()) {
                            resolution = "360p";
                        } else {
                            resolution = "SD";
                        }
                    }
                } else {
                    resolution = "720p";
                }
            }
        }

        // Removing spaces lets cz audio, written with any separator, still be recognized as
        // czaudio.
        String compactCleaned = StringsKt.replace(cleaned, " ", "", false);
        boolean hasCzech = containsAny(wordSet, czechTags) || StringsKt.contains(compactCleaned, "czaudio", false);

        boolean hasSlovak = containsAny(wordSet, slovakTags);
        boolean hasDub = dubPattern.toPattern().matcher(cleaned).find() || StringsKt.contains(compactCleaned, "czaudio", false);

        boolean hasSubtitles = subPattern.toPattern().matcher(cleaned).find();
        String language;
        // Czech wins over Slovak, and both win over English. Within Czech a dub marker beats
        // subtitles, while Slovak without any marker counts as dubbed.
        if (hasCzech) {
            if (hasDub) {
                language = "CZ_DUB";
            } else if (hasSubtitles) {
                language = "CZ_SUB";
            } else {
                language = "CZ";
            }
        } else if (hasSlovak) {
            if (hasSubtitles && !hasDub) {
                language = "SK_SUB";
            } else {
                language = "SK_DUB";
            }
        } else if (containsAny(wordSet, englishTags)) {
            language = "EN";
        } else {
            language = "OTHER";
        }

        // Source score is +1 for mkv or mp4, -1 for broadcast capture tags and -3 for camera or
        // telesync tags, giving a range of -4 to +1.
        int score = 0;
        if (extension.equals("mkv") || extension.equals("mp4")) {
            ++score;
        }

        if (containsAny(wordSet, CollectionsKt.listOf(new String[]{"tvrip", "dvb", "1080i", "hdtv", "satrip"}))) {
            --score;
        }

        if (containsAny(wordSet, CollectionsKt.listOf(new String[]{"cam", "camrip", "ts", "telesync", "hdcam", "tc"}))) {
            score -= 3;
        }

        // Size in megabytes is the byte count shifted right by 20, which divides by 1,048,576 and
        // rounds down, so 734003200 bytes gives 700.
        return new ParsedRelease(cleaned, season, episode, title, subtitle,
                years, resolution, language, wordSet.contains("remux"), score, sizeBytes, sizeBytes >> 20,
                videoExtensions.contains(extension) ? extension.toUpperCase(Locale.ROOT) : "");
    }

    /**
     * Parses every release once, keeps those that pass the size and title filters, and returns
     * them sorted by RankComparator over a per-release key list.
     */
    public static ArrayList rankReleases(List releases, SearchQuery query, String preferredQuality) {
        String type = query.type;
        // Category 1 (movie or episode) keeps only releases whose final match level is 2. Any
        // other type keeps every release that passed the size check.
        int category = !type.equals("movie") && !type.equals("episode") ? 0 : 1;
        String minSizeKey = type.equals("episode") ? "episode" : "movie";
        int minSize = ((Number) MapsKt.getValue(minSizeByType, minSizeKey)).intValue();
        ArrayList scored = new ArrayList();
        HashSet seen = new HashSet();

        for (ReleaseFile release : (List<ReleaseFile>) releases) {
            // Duplicates are detected by ident, or by name when the ident is empty, and only the
            // first occurrence is parsed.
            String key = release.getIdent();
            if (key.length() == 0) {
                key = release.getName();
            }

            if (seen.add(key)) {
                String name = release.getName();
                ParsedRelease parsed = parseRelease(release.getSize(), name);
                String releaseTitle = parsed.title;
                long sizeMb = parsed.sizeMb;
                // Unknown size (0) always passes. For example, a 45 MB episode is dropped against
                // the 60 MB minimum.
                if (sizeMb == 0L || sizeMb >= minSize) {
                    List years = parsed.years;
                    Integer releaseSeason = parsed.season;
                    ArrayList titles = query.titles;
                    String episodeTitle = parsed.episodeTitle;
                    // Candidates are the parsed title and, when it starts with a year word, the
                    // title without that year.
                    ArrayList candidates = CollectionsKt.arrayListOf(new String[]{releaseTitle});
                    int spaceIndex = StringsKt.indexOf(releaseTitle, ' ', 0, false);
                    int candidateIndex = 0;
                    // Also try the title without a leading year
                    if (spaceIndex > 0 && yearOnlyPattern.matches(releaseTitle.substring(0, spaceIndex))) {
                        candidates.add(releaseTitle.substring(spaceIndex + 1));
                    }

                    // 2 = full title match, 1 = title found in the name, 0 = no match
                    int match;
                    titleMatch: {
                        fullMatch: {
                            if (!candidates.isEmpty()) {
                                int candidateCount = candidates.size();
                                candidateLoop:
                                while (candidateIndex < candidateCount) {
                                    Object candidateWord = candidates.get(candidateIndex);
                                    candidateIndex++;
                                    // Padding with spaces lets each query title be found as whole
                                    // words with a plain contains check, including at either end.
                                    String candidate = " " + (String) candidateWord + " ";
                                    boolean anyMatch = false;

                                    // Each query title present in the candidate is cut out. The
                                    // order comes from ItemComparator (mode 3), which decides
                                    // which of two overlapping titles is removed first.
                                    for (String queryTitle : (List<String>) CollectionsKt.sortedWith(titles, new ItemComparator((byte) 3))) {
                                        if (StringsKt.contains(candidate, " " + queryTitle + " ", false)) {
                                            candidate = StringsKt.replace(candidate, " " + queryTitle + " ", " ", false);
                                            anyMatch = true;
                                        }
                                    }

                                    // Leftover words may be any word of any query title or an
                                    // ignored word.
                                    ArrayList titleWords = new ArrayList();
                                    for (Object queryTitle : titles) {
                                        CollectionsKt.addAll(titleWords, splitWords((String) queryTitle));
                                    }

                                    Set allowedWords = SetsKt.plus(ignoredWords, titleWords);
                                    if (anyMatch) {
                                        ArrayList remaining = splitWords(candidate);
                                        for (Object remainingWord : remaining) {
                                            String word = (String) remainingWord;
                                            // A single leftover word that is not allowed, or a
                                            // number, rejects this candidate and moves on to the
                                            // next. For query matrix, matrix reloaded leaves
                                            // reloaded and fails, while the matrix leaves the,
                                            // which is ignored, and passes.
                                            if (!allowedWords.contains(word) || digitsPattern.matches(word)) {
                                                continue candidateLoop;
                                            }
                                        }

                                        break fullMatch;
                                    }
                                }
                            }

                            // An empty title with an episode title means the marker came first, as
                            // in s01e02 show name. The episode title then counts as a full match
                            // if it begins with a query title.
                            if (releaseTitle.length() == 0 && episodeTitle.length() > 0) {
                                String paddedEpisodeTitle = " " + episodeTitle + " ";
                                for (Object queryTitle : titles) {
                                    if (paddedEpisodeTitle.startsWith(" " + (String) queryTitle + " ")) {
                                        break fullMatch;
                                    }
                                }
                            }

                            // Weaker match: a query title appears as whole words anywhere in the
                            // normalized name, including after episode markers or among tags.
                            for (Object queryTitle : titles) {
                                Pattern titlePattern = Pattern.compile("\\b" + Pattern.quote((String) queryTitle) + "\\b");
                                if (titlePattern.matcher(parsed.normalized).find()) {
                                    match = 1;
                                    break titleMatch;
                                }
                            }

                            match = 0;
                            break titleMatch;
                        }

                        match = 2;
                    }

                    filter: {
                        noMatch: {
                            // For episodes, season and episode must both equal the query's, and
                            // then any level becomes at least 1. Otherwise the level drops to 0.
                            if (type.equals("episode")) {
                                if (Intrinsics.areEqual(releaseSeason, query.season) && Intrinsics.areEqual(parsed.episode, query.episode)) {
                                    match = match != 2 ? 1 : 2;
                                    break filter;
                                }
                            } else {
                                // Types other than movie and episode are lifted one step: 0
                                // becomes 1, and 1 or 2 becomes 2.
                                if (!type.equals("movie")) {
                                    match = match != 0 ? 2 : 1;
                                    break filter;
                                }

                                // A movie release with a season marker or no title match gets 0.
                                // Otherwise some release year must be within one of the query
                                // year, so query 2010 accepts 2009 to 2011. With no query year or
                                // no years in the name, the level stands.
                                if (releaseSeason == null && match != 0) {
                                    Integer queryYear = query.year;
                                    if (queryYear == null || years.isEmpty()) {
                                        break filter;
                                    }

                                    if (!years.isEmpty()) {
                                        Iterator yearIterator = years.iterator();
                                        do {
                                            if (!yearIterator.hasNext()) {
                                                break noMatch;
                                            }
                                        } while (Math.abs(((Number) yearIterator.next()).intValue() - queryYear.intValue()) > 1);
                                        break filter;
                                    }
                                }
                            }
                        }

                        match = 0;
                    }

                    ScoredRelease scoredRelease = new ScoredRelease(release, parsed, match);
                    if (category == 0 || match >= 2) {
                        scored.add(scoredRelease);
                    }
                }
            }
        }

        RankComparator comparator = new RankComparator((byte) 11);
        ArrayList entries = new ArrayList(CollectionsKt.collectionSizeOrDefault(scored, 10));

        for (Object item : scored) {
            ScoredRelease scoredRelease = (ScoredRelease) item;
            int score = scoredRelease.score;
            ParsedRelease parsedRelease = scoredRelease.info;
            // The language score comes from languagePriority, looked up by the language code that
            // parseRelease set.
            long languageScore = ((Number) MapsKt.getValue(languagePriority, parsedRelease.language)).intValue();
            String limitKey = type.equals("episode") ? "episode" : "movie";
            String resolutionKey = parsedRelease.quality;
            // A release below the size expected for its resolution and type is scored as SD. For
            // example, a 400 MB 1080p movie is under 500 and scores 0.
            Integer minSizeForResolution = (Integer) ((Map) MapsKt.getValue(minSizeByTypeAndResolution, limitKey)).get(resolutionKey);
            if (minSizeForResolution != null) {
                long sizeMb = parsedRelease.sizeMb;
                if (sizeMb != 0L && sizeMb < minSizeForResolution.intValue()) {
                    resolutionKey = "SD";
                }
            }

            long resolutionScore = resolutions.indexOf(resolutionKey);
            // With a valid preferred quality, an exact match scores 20, lower resolutions score
            // their index plus 10, and higher ones the negated index. For preferred 1080p: 1080p
            // gives 20, 720p 13, SD 10 and 4K -5.
            if (preferredQuality != null && preferredQuality.length() != 0 && resolutions.contains(preferredQuality)) {
                long preferredIndex = resolutions.indexOf(preferredQuality);
                if (resolutionScore == preferredIndex) {
                    resolutionScore = 20L;
                } else if (resolutionScore < preferredIndex) {
                    resolutionScore += 10L;
                } else {
                    resolutionScore = -resolutionScore;
                }
            }

            // Key order is match level, language, resolution, source score, remux flag, vote
            // balance, then size in bytes. The vote balance is positive minus negative votes
            // clamped to -3..3, with empty counts read as 0.
            entries.add(new Pair(
                    scoredRelease,
                    CollectionsKt.listOf(new Long[]{
                            (long)score,
                            languageScore,
                            resolutionScore,
                            (long)parsedRelease.sourceScore,
                            parsedRelease.remux ? 1L : 0L,
                            RangesKt.coerceIn(parseLong(scoredRelease.file.getPositiveVotes().length() == 0 ? "0" : scoredRelease.file.getPositiveVotes()) - parseLong(scoredRelease.file.getNegativeVotes().length() == 0 ? "0" : scoredRelease.file.getNegativeVotes()), -3L, 3L),
                            parsedRelease.size
                    })
            )
            );
        }

        // Only the ScoredRelease from each sorted entry is returned.
        Iterable sorted = CollectionsKt.sortedWith(entries, comparator);
        ArrayList destination = new ArrayList(CollectionsKt.collectionSizeOrDefault(sorted, 10));

        for (Object sortedItem : sorted) {
            Pair entry = (Pair) sortedItem;
            ScoredRelease scoredRelease = (ScoredRelease) entry.getFirst();
            destination.add(scoredRelease);
        }

        return destination;
    }

    /**
     * Builds the query titles from each name's normalized form plus, for names starting with the,
     * the form without that article. Empty and repeated forms are skipped, so The Matrix gives the
     * matrix and matrix.
     */
    public static SearchQuery createQuery(String type, List names, Object year, Integer season, Integer episode) {
        ArrayList normalizedTitles = new ArrayList();
        Iterator iterator = names.iterator();

        while(iterator.hasNext()) {
            String name = (String)iterator.next();
            String normalized = normalizeName(name);
            String withoutArticle = "";
            if (StringsKt.startsWith(normalized, "the ", false)) {
                withoutArticle = normalized.substring(4);
            }

            List variants = CollectionsKt.listOf(new String[]{normalized, withoutArticle});

            for (String variant : (List<String>) variants) {
                if (variant.length() > 0 && !normalizedTitles.contains(variant)) {
                    normalizedTitles.add(variant);
                }
            }
        }

        // The year comes from the first four characters of its text form, so 1999-05-01 gives
        // 1999. Null, empty, zero and non-numeric text give no year.
        String yearStr = (year != null && !year.equals("") && !year.equals(0)) ? StringsKt.trim(StringsKt.take(year.toString(), 4)).toString() : "";
        Integer yearInt = null;
        if (signedIntPattern.matches(yearStr)) {
            int parsed = Integer.parseInt(yearStr);
            // A parsed 0 is also treated as no year.
            yearInt = parsed != 0 ? parsed : null;
        }

        return new SearchQuery(type, normalizedTitles, yearInt, season, episode);
    }

    public static SearchQuery createQueryWithDefaults(String type, List names, Object year, int mask) {
        // When mask has the 4 bit set, the year is ignored; season and episode are always null
        // here.
        if ((mask & 4) != 0) {
            year = "";
        }

        return createQuery(type, names, year, null, null);
    }

    /**
     * Numbers are taken directly. Other values are trimmed text that must be an optionally signed
     * integer, otherwise the result is 0, so 12 with spaces gives 12 and 12k gives 0.
     * BigInteger.longValue keeps only the low 64 bits of larger values.
     */
    public static long parseLong(Object value) {
        if (value instanceof Number) {
            return ((Number)value).longValue();
        }
        String text = value.toString();
        if (text != null) {
            String digits = StringsKt.trim(text).toString();
            if (digits != null) {
                if (!signedIntPattern.matches(digits)) {
                    digits = null;
                }
                if (digits != null) {
                    return new BigInteger(digits).longValue();
                }
            }
        }

        return 0L;
    }

    /**
     * Splits on runs of whitespace and drops empty pieces, so leading or doubled spaces add
     * nothing and an empty string gives an empty list.
     */
    public static ArrayList splitWords(String text) {
        Iterable parts;
        Matcher matcher = whitespacePattern.toPattern().matcher(text);
        if (matcher.find()) {
            int searchFrom = 0;
            ArrayList pieces = new ArrayList(10);

            do {
                // Each piece runs from the end of the previous whitespace run to the start of the
                // next one.
                pieces.add(text.subSequence(searchFrom, matcher.start()).toString());
                searchFrom = matcher.end();
            } while(matcher.find());

            // The tail after the last whitespace run is added separately, since the loop only
            // records text ending at a match.
            pieces.add(text.subSequence(searchFrom, text.length()).toString());
            parts = pieces;
        } else {
            parts = CollectionsKt.listOf(text);
        }

        ArrayList words = new ArrayList();
        for (Object part : parts) {
            String word = (String) part;
            if (word.length() > 0) {
                words.add(part);
            }
        }

        return words;
    }
}
