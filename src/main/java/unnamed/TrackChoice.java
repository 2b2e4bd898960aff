/*
 * The saved track choice of a title: the audio and subtitle track descriptions to look for, and
 * whether subtitles were turned off.
 */
package unnamed;

public final class TrackChoice {
    public TrackSpec audioQuery;
    public TrackSpec subtitleQuery;
    public boolean subtitlesOff;
}
