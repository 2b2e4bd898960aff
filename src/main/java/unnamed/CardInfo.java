/*
 * The next-up card's episode: season, number, title, air date, poster, genre, rating and plot.
 */
package unnamed;

import java.util.Objects;

/**
 * Equality and hashing cover every constructor field but not runtime, so cards that differ only in
 * runtime compare equal.
 */
public final class CardInfo {
    public final int seasonNo;
    public final int episodeNo;
    public final String episodeTitle;
    public final String airDate;
    public final String posterPath;
    public final String genre;
    public final double rating;
    public final String plot;
    /** Minutes; 0 when unknown (set by EpisodeListing). */
    public double runtime;

    /**
     * runtime is not a constructor argument; it stays 0 until it is assigned afterwards.
     */
    public CardInfo(int seasonNo, int episodeNo, String episodeTitle, String airDate, String posterPath, String genre, double rating, String plot) {
        this.seasonNo = seasonNo;
        this.episodeNo = episodeNo;
        this.episodeTitle = episodeTitle;
        this.airDate = airDate;
        this.posterPath = posterPath;
        this.genre = genre;
        this.rating = rating;
        this.plot = plot;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof CardInfo)) return false;
        CardInfo c = (CardInfo) other;
        return seasonNo == c.seasonNo && episodeNo == c.episodeNo && Objects.equals(episodeTitle, c.episodeTitle)
                && Objects.equals(airDate, c.airDate) && Objects.equals(posterPath, c.posterPath) && Objects.equals(genre, c.genre)
                && rating == c.rating && Objects.equals(plot, c.plot);
    }

    @Override
    public final int hashCode() {
        // The fields match those of equals, so equal cards always hash alike when used as map keys
        // or set members.
        return Objects.hash(seasonNo, episodeNo, episodeTitle, airDate, posterPath, genre, rating, plot);
    }
}
