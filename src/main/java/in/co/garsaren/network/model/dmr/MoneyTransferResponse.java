/*
 * Transfer reply: MainResponse's fields plus data, the resulting TransactionModel, null until set.
 */
package in.co.garsaren.network.model.dmr;

import in.co.garsaren.network.model.MainResponse;

public class MoneyTransferResponse extends MainResponse {
    private TransactionModel data;

    public TransactionModel getData() {
        return data;
    }

    public void setData(TransactionModel data) {
        this.data = data;
    }
}
