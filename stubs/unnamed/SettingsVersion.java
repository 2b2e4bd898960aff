// Stand-in for the unidentified library version value that VersionInfo wraps (of(major, minor,
// patch), compared by value) and for the builder whose value field carries it.
package unnamed;

import java.util.Objects;

public final class SettingsVersion {
    public final int major;
    public final int minor;
    public final int patch;

    private SettingsVersion(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }

    public static SettingsVersion of(int major, int minor, int patch) {
        return new SettingsVersion(major, minor, patch);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof SettingsVersion && ((SettingsVersion) other).major == major
                && ((SettingsVersion) other).minor == minor && ((SettingsVersion) other).patch == patch;
    }

    @Override
    public int hashCode() {
        return Objects.hash(major, minor, patch);
    }

    public static final class Builder {
        public Object value;
    }
}
