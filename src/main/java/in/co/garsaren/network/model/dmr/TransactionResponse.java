/*
 * Transaction list reply: MainResponse's fields plus the DMTTxn list of TransactionModel entries,
 * null when unset.
 */
package in.co.garsaren.network.model.dmr;

import in.co.garsaren.network.model.MainResponse;
import java.util.List;

public class TransactionResponse extends MainResponse {
    private List<TransactionModel> DMTTxn;

    public List<TransactionModel> getDMTTxn() {
        return DMTTxn;
    }

    public void setDMTTxn(List<TransactionModel> dMTTxn) {
        DMTTxn = dMTTxn;
    }
}
