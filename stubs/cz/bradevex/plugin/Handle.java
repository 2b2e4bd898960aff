// Stand-in for the plug-in host API (cz.bradevex.plugin), which the host supplies at run time: only the members the plug-in uses.
package cz.bradevex.plugin;

public interface Handle {
    void update(String json);
    void close();
}
