/*
 * What the hero panel shows for a series: the progress percent of the episode (or null), its
 * status and subtitle lines, its season, and the episode card (null when there is no episode).
 */
package unnamed;

public final class HeroModel {
    public final Integer progress;
    public final String status;
    public final String subtitle;
    public final Integer season;
    public final EpisodeCard card;

    public HeroModel(Integer progress, String status, String subtitle, Integer season, EpisodeCard card) {
        this.progress = progress;
        this.status = status;
        this.subtitle = subtitle;
        this.season = season;
        this.card = card;
    }
}
