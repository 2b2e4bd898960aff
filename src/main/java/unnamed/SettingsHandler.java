/*
 * The plug-in's settings (the schema is settings.json). The Webshare account items go to the
 * AccountManager: "webshare.login", "webshare.logout" and "webshare.account" (reads the account
 * status again). Any other id is a player preference: run stores the value ({"value": ...}) in the
 * account row player_prefs/user that PlayerPrefs reads, and state returns the current value.
 */
package unnamed;

import cz.bradevex.plugin.Account;
import cz.bradevex.plugin.ActionRunner;
import cz.bradevex.plugin.PluginHost;

import kotlin.Unit;

import org.json.JSONObject;

public final class SettingsHandler implements ActionRunner {
    public final PluginHost host;
    public final PlayerPrefs prefs;
    public final AccountManager accounts;

    public SettingsHandler(PluginHost host, PlayerPrefs prefs, AccountManager accounts) {
        this.host = host;
        this.prefs = prefs;
        this.accounts = accounts;
    }

    @Override
    public final void run(String id, String valueJson) {
        try {
            switch (id) {
                case "webshare.login":
                    accounts.login(result -> Unit.INSTANCE);
                    return;
                case "webshare.logout":
                    accounts.logout();
                    return;
                case "webshare.account":
                    accounts.refresh();
                    return;
                default: {
                    Object value = new JSONObject(valueJson).get("value");
                    JSONObject row = prefs.getPrefs().put(id, value);
                    Account account = host.account();
                    account.push("player_prefs", "user", new JSONObject().put(id, value).put("_entity", "player_prefs").put("_row", row).toString());
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public final String state(String id, String paramsJson) {
        try {
            if (id.startsWith("webshare.")) {
                return accounts.state().toString();
            }
            Object value = prefs.defaults.get(id);
            if (value instanceof Boolean) {
                value = prefs.getBoolean(id);
            } else if (value instanceof Number) {
                value = prefs.getInt(id);
            } else {
                value = prefs.getString(id);
            }
            return new JSONObject().put("value", value).toString();
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
