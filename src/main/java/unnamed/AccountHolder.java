/*
 * The host Account, with the Handle of the observation of its rows (channel or watch rows) in
 * observation; close ends the observation.
 */
package unnamed;

import cz.bradevex.plugin.Account;
import cz.bradevex.plugin.Handle;

public final class AccountHolder {
    public final Account account;
    public Handle observation;

    public AccountHolder(Account account) {
        this.account = account;
    }

    public final void close() {
        Handle handle = this.observation;
        if (handle != null) {
            handle.close();
        }
        this.observation = null;
    }
}
