/*
 * Wraps a SettingsVersion read from a builder's value field and compares instances by
 * that version alone. DEFAULT_VERSION is built once from SettingsVersion.of(2, 1, 5).
 */
package unnamed;

import java.util.Objects;

public final class VersionInfo {

  public static final VersionInfo DEFAULT_VERSION;

  public final SettingsVersion version;

  static {
    SettingsVersion.Builder builder = new SettingsVersion.Builder();
    builder.value = SettingsVersion.of(2, 1, 5);
    DEFAULT_VERSION = new VersionInfo(builder);
  }

  public VersionInfo(SettingsVersion.Builder builder) {
    // builder.value must hold a SettingsVersion, or the cast throws ClassCastException.
    this.version = (SettingsVersion) builder.value;
  }

  @Override
  public final boolean equals(Object other) {
    if (other instanceof VersionInfo) {
      VersionInfo that = (VersionInfo) other;
      if (version.equals(that.version)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public final int hashCode() {
    // Every argument after version is a constant, so the hash depends only on version and stays
    // consistent with equals.
    return Objects.hash(
        version, null, null, Boolean.TRUE, Boolean.TRUE, Boolean.TRUE, Boolean.TRUE, Boolean.TRUE);
  }
}
