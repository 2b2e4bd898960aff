/*
 * Config option whose default is the given string, with its other settings fixed.
 */
package unnamed;

public final class DefaultStringOption extends ConfigOption {
    public DefaultStringOption(String defaultValue) {
        super(defaultValue, null, false, 1);
    }
}
