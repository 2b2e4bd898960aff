/*
 * The next-up state of one playing episode: the settings, the metadata client that schedules the
 * lookup of the next episode, the episode found (nextState), the countdown and whether the card
 * was dismissed or the next episode already started (through navigator.playEpisode).
 */
package unnamed;

import kotlin.Pair;

public final class AutoplayState {
    public final PlayerPrefs prefs;
    public final PlaybackHelper client;
    public final PlaybackHelper scheduler;
    public final int tmdbId;
    public final Integer season;
    public final Integer episode;
    public final String labels;
    public final ContinuationTask navigator;
    /** How long the lookup waits once scheduled, in ms. */
    public final long delay;
    public NextEpisodeState nextState;
    public Pair countdown;
    public boolean scheduled;
    public boolean dismissed;
    public boolean nextFired;

    public AutoplayState(PlayerPrefs prefs, PlaybackHelper client, int tmdbId, Integer season, Integer episode, String labels, ContinuationTask navigator) {
        this.prefs = prefs;
        this.client = client;
        this.scheduler = client;
        this.tmdbId = tmdbId;
        this.season = season;
        this.episode = episode;
        this.labels = labels;
        this.navigator = navigator;
        this.delay = 0L;
    }
}
