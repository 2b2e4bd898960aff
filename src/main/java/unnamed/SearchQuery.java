/*
 * A normalized search request: the query type (movie, episode or any), the normalized titles to
 * match, the year, and for episodes the season and episode numbers.
 */
package unnamed;

import java.util.ArrayList;

public final class SearchQuery {
    public final String type;
    public final ArrayList titles;
    public final Integer year;
    public final Integer season;
    public final Integer episode;

    public SearchQuery(String type, ArrayList titles, Integer year, Integer season, Integer episode) {
        this.type = type;
        this.titles = titles;
        this.year = year;
        this.season = season;
        this.episode = episode;
    }
}
