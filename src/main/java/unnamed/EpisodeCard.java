/*
 * The hero panel's card of one episode: season and episode, the code line (e.g. "S2 E5"), the
 * title, the status text and the image URL (or null).
 */
package unnamed;

public final class EpisodeCard {
    public final int season;
    public final int episode;
    public final String code;
    public final String title;
    public final String text;
    public final String image;

    public EpisodeCard(int season, int episode, String code, String title, String text, String image) {
        this.season = season;
        this.episode = episode;
        this.code = code;
        this.title = title;
        this.text = text;
        this.image = image;
    }
}
