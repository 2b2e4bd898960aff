// Stand-in for an unidentified library option base class that DefaultStringOption extends: only its constructor.
package unnamed;

public class ConfigOption {
    public ConfigOption(String defaultValue, Object other, boolean flag, int kind) {
    }
}
