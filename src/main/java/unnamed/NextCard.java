/*
 * The next-episode card's data: the kind of the next episode ("next" or "upcoming"), its season,
 * number and title, the meta line, image and plot, the air date label, the seconds left on the
 * autoplay countdown (null without one) and the countdown's elapsed fraction (null without one).
 */
package unnamed;

public final class NextCard {
    public final String kind;
    public final int season;
    public final int episodeNumber;
    public final String episodeTitle;
    public final String meta;
    public final String image;
    public final String plot;
    public final String date;
    public final Integer countdown;
    public final Number progress;

    public NextCard(String kind, int season, int episodeNumber, String episodeTitle, String meta, String image, String plot,
            String date, Integer countdown, Double progress) {
        this.kind = kind;
        this.season = season;
        this.episodeNumber = episodeNumber;
        this.episodeTitle = episodeTitle;
        this.meta = meta;
        this.image = image;
        this.plot = plot;
        this.date = date;
        this.countdown = countdown;
        this.progress = progress;
    }
}
