/*
 * What to search Webshare for: the kind ("movie", "episode" or "any"), the title and the original
 * title, the year, and the season and episode (0 for a movie).
 */
package unnamed;

public final class SearchRequest {
    public final int season;
    public final int episode;
    public final String kind;
    public final String title;
    public final String originalTitle;
    public final String year;

    public SearchRequest(int season, int episode, String kind, String title, String originalTitle, String year) {
        this.season = season;
        this.episode = episode;
        this.kind = kind;
        this.title = title;
        this.originalTitle = originalTitle;
        this.year = year;
    }
}
