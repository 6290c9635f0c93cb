/*
 * Carries an agent id, a transaction key and a settlement bank's name, account, beneficiary name
 * and IFSC as the body of addAepsSettlementBank. The accessors only store and return values, with
 * no validation or trimming.
 */
package in.co.garsaren.network.model.aeps;

public class AepsAddSettlementBankRequest {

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

    public String getBank_name() {
        return bank_name;
    }

    public void setBank_name(String bank_name) {
        this.bank_name = bank_name;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getBeneficiary_name() {
        return beneficiary_name;
    }

    public void setBeneficiary_name(String beneficiary_name) {
        this.beneficiary_name = beneficiary_name;
    }

    public String getIfsc() {
        return ifsc;
    }

    public void setIfsc(String ifsc) {
        this.ifsc = ifsc;
    }

    /**
     * The fields come after the accessors; a field-name based JSON mapper would use their names,
     * mixed case and underscores included, as keys.
     */
    private String AgentId;
    private String TxnKey;
    private String bank_name;
    private String account;
    private String beneficiary_name;
    private String ifsc;
}
