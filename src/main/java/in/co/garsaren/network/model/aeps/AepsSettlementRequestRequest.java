/*
 * Body of a settlement request: SettlementDetailsActivity fills in the stored agent id and
 * transaction key, the id of the picked SettlementBank and the trimmed amount text. The Gson
 * converter sends these fields under their names as written.
 */
package in.co.garsaren.network.model.aeps;

public class AepsSettlementRequestRequest {
    private String AgentId;
    private String TxnKey;
    private String SettlementBankId;
    private String amount;

    public String getAgentId() {
        return AgentId;
    }

    public void setAgentId(String agentId) {
        AgentId = agentId;
    }

    public String getTxnKey() {
        return TxnKey;
    }

    public void setTxnKey(String txnKey) {
        TxnKey = txnKey;
    }

    public String getSettlementBankId() {
        return SettlementBankId;
    }

    public void setSettlementBankId(String settlementBankId) {
        SettlementBankId = settlementBankId;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
