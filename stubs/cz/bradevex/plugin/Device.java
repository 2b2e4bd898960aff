// Stand-in for the plug-in host API (cz.bradevex.plugin), which the host supplies at run time: only the members the plug-in uses.
package cz.bradevex.plugin;

public interface Device {
    void keepScreenOn(boolean on);
    /** (0, 0, 0) resets to the default mode. */
    void displayMode(float refreshRate, int width, int height);
    /** Lifecycle events (e.g. "pause", "resume") arrive as ok(event). */
    Handle lifecycle(Reply callback);
}
