// Stand-in for the plug-in host API (cz.bradevex.plugin), which the host supplies at run time: only the members the plug-in uses.
package cz.bradevex.plugin;

public interface Catalogue {
    void title(String media, int tmdbId, Reply reply);
    void season(int tmdbId, int season, Reply reply);
    void search(String query, Reply reply);
}
