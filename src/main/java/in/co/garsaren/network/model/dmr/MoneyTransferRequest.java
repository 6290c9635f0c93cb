/*
 * Wraps a login id and a nested MoneyTransferRequestData, so the transfer details travel as one
 * inner object under data in the moneyTransfer body.
 */
package in.co.garsaren.network.model.dmr;

public class MoneyTransferRequest {
    private String LoginID;

    public String getLoginID() {
        return LoginID;
    }

    public void setLoginID(String loginID) {
        LoginID = loginID;
    }

    public MoneyTransferRequestData getData() {
        return data;
    }

    public void setData(MoneyTransferRequestData data) {
        this.data = data;
    }

    private MoneyTransferRequestData data;
}
