/*
 * Wraps Secrets so that reads never return null and empty or null writes delete the entry. Every
 * method locks the instance, so login changes user, password and token as one step.
 */
package cz.bradevex.tv.direct;

import cz.bradevex.plugin.Secrets;

/** Plugin secrets with one atomic login state change. */
public final class SecretStore {

  private final Secrets secrets;

  public SecretStore(Secrets secrets) {
    this.secrets = secrets;
  }

  public synchronized String get(String id) {
    String value = secrets.get(id);
    return value == null ? "" : value;
  }

  /** Stores an explicit or cleared login without leaving a half-updated pair behind. */
  public synchronized void login(String user, String pass, String token) {
    // sameLogin is taken before the writes. A blank token keeps the stored one only when user and
    // password are unchanged and the user is non-empty; otherwise the token entry is removed. All
    // three arguments must be non-null.
    boolean sameLogin = user.equals(get("wsuser")) && pass.equals(get("wspass"));
    put("wsuser", user);
    put("wspass", pass);
    if (!token.isEmpty()) {
      put("token", token);
    } else if (!sameLogin || user.isEmpty()) {
      put("token", "");
    }
  }

  public synchronized void put(String id, String value) {
    if (value == null || value.isEmpty()) {
      secrets.remove(id);
    } else {
      secrets.put(id, value);
    }
  }
}
