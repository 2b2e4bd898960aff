/*
 * The player's on-screen state: what the controller, the request handler and the loader write, and
 * what HudJsonBuilder turns into the HUD JSON. A plain mutable holder.
 */
package unnamed;

import org.json.JSONObject;

public final class ContentInfo {
    public String title;
    public String originalTitle;
    public String overview;
    /** The line under the title: the hero card's text the title was started from. */
    public String subtitle;
    public String episodeTitle;
    public String episodeLabel;
    public String year;
    public String meta;
    public String posterUrl;
    public String fanartUrl;
    public String heroTitle;
    public String runtimeText;
    public String noteText;
    /** The busy line ("sources.loading", "sources.starting"); null when idle. */
    public String status;
    public Integer season;
    public Integer episode;
    public boolean direct;
    public boolean playing;
    public int subtitleSize;
    public int subtitleDelay;
    public int audioDelay;
    public String aspect;
    public Integer selectedAudio;
    public Integer selectedSubtitle;
    public JSONObject tracks;
    public boolean showStartPrompt;
    /** Seconds of the start card's countdown; 0 shows no start card timer. */
    public int timer;
    public double resumePosition;
    public NextCard nextCard;
    public boolean showFacts;
    public boolean reportOpen;
    public Object extra;
}
