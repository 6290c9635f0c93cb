/*
 * Adds the account-check payload as data to MainResponse's fields; getData gives null until
 * setData runs.
 */
package in.co.garsaren.network.model.dmr;

import in.co.garsaren.network.model.MainResponse;

public class AccountVerifyResponse extends MainResponse {
    private AccountVerifyData data;

    public AccountVerifyData getData() {
        return data;
    }

    public void setData(AccountVerifyData data) {
        this.data = data;
    }
}
