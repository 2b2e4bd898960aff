/*
 * Decides whether a Webshare login is on hand and, if not, offers to reuse the account-wide
 * credentials or asks for a username. Credentials live in a SecretStore built on the host's
 * secrets. Dialog results reach the caller as Boolean TRUE or FALSE through a Function1. getToken
 * logs in lazily and caches the token, so other code should call it rather than read the store.
 */
package unnamed;

import cz.bradevex.plugin.PluginHost;
import cz.bradevex.plugin.Ui;
import cz.bradevex.tv.direct.SecretStore;
import cz.bradevex.tv.direct.WebshareApi;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

/** Webshare token and username/password handling. */
public final class WebshareSession {
  public final PluginHost host;
  public final WebshareApi webshare;
  public final TaskExecutor executor;
  public final SecretStore secrets;

  public WebshareSession(PluginHost host, WebshareApi webshare, TaskExecutor executor) {
    this.host = host;
    this.webshare = webshare;
    this.executor = executor;
    this.secrets = new SecretStore(host.secrets());
  }

  /**
   * A stored username alone counts as logged in; the password is not checked here.
   */
  public final boolean isLoggedIn() {
    String user = secrets.get("wsuser");
    if (user.length() > 0) return true;
    String token = secrets.get("token");
    return token.length() > 0;
  }

  public final void checkConnection(Function1 callback) {
    try {
      if (isLoggedIn()) {
        callback.invoke(Boolean.TRUE);
        return;
      }
      // optString returns "" for missing keys, so an absent username or token counts as empty
      // below.
      JSONObject account = new JSONObject(host.secrets().accountSecrets());
      String username = account.optString("wsuser");
      boolean hasUser = username.length() != 0;
      String token = account.optString("token");
      boolean hasToken = token.length() != 0;
      // With no account credentials there is nothing to take over, so the user goes straight to
      // the username prompt.
      if (!hasUser && !hasToken) {
        promptUsername(callback);
        return;
      }
      JSONObject dialog =
          new JSONObject()
              .put("title", host.ui().text("tvapp.webshare.takeoverTitle", null))
              .put(
                  "text",
                  host.ui()
                      .text(
                          "tvapp.webshare.takeover",
                          new JSONObject().put("user", hasUser ? username : "Webshare").toString()));
      // Declining falls back to the username prompt; accepting copies username, password and token
      // into the session store and reports TRUE.
      host.ui()
          .dialogConfirm(
              dialog.toString(),
              new DialogAdapter(
                  () -> {
                    promptUsername(callback);
                    return Unit.INSTANCE;
                  },
                  accept -> {
                    // Take over the account's stored Webshare login.
                    secrets.put("wsuser", username);
                    secrets.put("wspass", account.optString("wspass"));
                    secrets.put("token", account.optString("token"));
                    return callback.invoke(Boolean.TRUE);
                  },
                  (byte) 1));
    } catch (Throwable thrown) {
      // Checked exceptions such as JSONException pass through as they are, not wrapped.
      throw rethrow(thrown);
    }
  }

  public final void promptUsername(Function1 callback) {
    try {
      Ui ui = host.ui();
      // The field is prefilled with the stored username; cancelling reports FALSE.
      ui.dialogText(
          new JSONObject()
              .put("title", "Webshare")
              .put("text", ui.text("tvapp.webshare.user", null))
              .put("value", secrets.get("wsuser"))
              .put("ok", ui.text("common.next", null))
              .toString(),
          new DialogAdapter(
              () -> callback.invoke(Boolean.FALSE),
              // The username goes on to the password dialog (the ContinuationTask kind-7 login chain),
              // which stores it with the password and token only once the login succeeds.
              username -> new ContinuationTask(ui, this, callback, (byte) 7).invoke(username),
              (byte) 1));
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  /**
   * Synchronized so that parallel callers without a cached token do not both log in. An empty
   * username throws Failure "not_connected".
   */
  public final synchronized String getToken() {
    try {
      String token = secrets.get("token");
      if (token.length() > 0) return token;
      String username = secrets.get("wsuser");
      if (username.isEmpty()) {
        throw new WebshareApi.Failure("not_connected", "Webshare is not connected");
      }
      String password = secrets.get("wspass");
      token = webshare.login(username, password);
      // Caching the token makes later calls return it without logging in again.
      secrets.put("token", token);
      return token;
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  /** Rethrows any throwable, checked ones included, without wrapping it. */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The cast to T is unchecked and erased, so the original throwable is thrown unchanged; the
    // return type lets callers write "throw rethrow(...)".
    throw (T) thrown;
  }
}
