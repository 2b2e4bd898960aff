// Stand-in for the plug-in host API (cz.bradevex.plugin), which the host supplies at run time: only the members the plug-in uses.
package cz.bradevex.plugin;

/** Requests to the app server; path is relative to serverUrl(). */
public interface Net {
    void request(String method, String path, String body, Reply reply);
    String serverUrl();
}
