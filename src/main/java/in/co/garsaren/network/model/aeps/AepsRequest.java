/*
 * Pairs a transaction key with an agent id as the body that getAepsAccessKeys sends.
 */
package in.co.garsaren.network.model.aeps;

public class AepsRequest {
    public String getTxnKey() {
        return TxnKey;
    }

    public void setTxnKey(String txnKey) {
        TxnKey = txnKey;
    }

    public String getAgentId() {
        return AgentId;
    }

    public void setAgentId(String agentId) {
        AgentId = agentId;
    }

    private String TxnKey;
    private String AgentId;
}
