/*
 * A saved audio or subtitle track choice: language, name and codec, and whether it is forced.
 */
package unnamed;

public final class TrackSpec {
    public final String language;
    public final String name;
    public final String codec;
    public final boolean forced;

    public TrackSpec(String language, String name, String codec, boolean forced) {
        this.language = language;
        this.name = name;
        this.codec = codec;
        this.forced = forced;
    }
}
