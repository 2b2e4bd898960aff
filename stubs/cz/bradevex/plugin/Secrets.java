// Stand-in for the plug-in host API (cz.bradevex.plugin), which the host supplies at run time: only the members the plug-in uses.
package cz.bradevex.plugin;

public interface Secrets {
    String get(String id);
    void put(String id, String value);
    void remove(String id);
    /** The account-wide secrets as JSON. */
    String accountSecrets();
}
