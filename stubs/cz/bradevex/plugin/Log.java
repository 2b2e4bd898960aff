// Stand-in for the plug-in host API (cz.bradevex.plugin), which the host supplies at run time: only the members the plug-in uses.
package cz.bradevex.plugin;

public interface Log {
    void info(String text);
    void warn(String text);
    void report(String reason, String text);
}
