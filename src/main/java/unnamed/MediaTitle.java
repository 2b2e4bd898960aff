/*
 * A title to display: its name, type (any, episode, ...), label, season and episode numbers,
 * detail text and original name.
 */
package unnamed;

public final class MediaTitle {
    public final String name;
    public final String type;
    public final String label;
    public final int season;
    public final int episode;
    public final String detail;
    public final String originalName;

    public MediaTitle(String name, String type, String label, int season, int episode, String detail, String originalName) {
        this.name = name;
        this.type = type;
        this.label = label;
        this.season = season;
        this.episode = episode;
        this.detail = detail;
        this.originalName = originalName;
    }
}
