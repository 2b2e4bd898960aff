/*
 * The facts ReleaseParser.parseRelease reads from one Webshare file name: the normalized name,
 * season and episode (null without a marker), title and episode title, the years found, the
 * resolution, the language code (CZ_DUB, CZ, CZ_SUB, SK_DUB, SK_SUB, EN or OTHER), the remux flag,
 * the source score, the size in bytes and in megabytes, and the upper-cased container extension.
 */
package unnamed;

import java.util.List;

public final class ParsedRelease {
    public final String normalized;
    public final Integer season;
    public final Integer episode;
    public final String title;
    public final String episodeTitle;
    public final List years;
    public final String quality;
    public final String language;
    public final boolean remux;
    public final int sourceScore;
    public final long size;
    public final long sizeMb;
    public final String container;

    public ParsedRelease(String normalized, Integer season, Integer episode, String title, String episodeTitle, List years, String quality, String language, boolean remux, int sourceScore, long size, long sizeMb, String container) {
        this.normalized = normalized;
        this.season = season;
        this.episode = episode;
        this.title = title;
        this.episodeTitle = episodeTitle;
        this.years = years;
        this.quality = quality;
        this.language = language;
        this.remux = remux;
        this.sourceScore = sourceScore;
        this.size = size;
        this.sizeMb = sizeMb;
        this.container = container;
    }
}
