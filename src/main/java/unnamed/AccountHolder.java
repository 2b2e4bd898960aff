/*
 * The host Account of the channel rows, with the Handle of their observation in store; close ends
 * the observation.
 */
package unnamed;

import cz.bradevex.plugin.Account;
import cz.bradevex.plugin.Handle;

public final class AccountHolder {
    public final Account account;
    public Handle store;

    public AccountHolder(Account account) {
        this.account = account;
    }

    public final void close() {
        Handle handle = this.store;
        if (handle != null) {
            handle.close();
        }
        this.store = null;
    }
}
