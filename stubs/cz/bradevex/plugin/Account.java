// Stand-in for the plug-in host API (cz.bradevex.plugin), which the host supplies at run time: only the members the plug-in uses.
package cz.bradevex.plugin;

public interface Account {
    /** The row as JSON, or null. */
    String row(String entity, String key);
    void push(String op, String key, String json);
    /** Runs onChange whenever a row of the entity changes. */
    Handle observe(String entity, Runnable onChange);
    /** The account settings as JSON. */
    String settings();
}
