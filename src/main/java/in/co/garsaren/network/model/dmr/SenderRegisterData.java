/*
 * Payload shared by sender registration and beneficiary add replies: the sender and beneficiary
 * ids, the sender's mobile number and a message. Each value is a String that stays null when the
 * reply lacks it.
 */
package in.co.garsaren.network.model.dmr;

public class SenderRegisterData {
    private String senderId;
    private String senderMobileNo;
    private String beneficiaryId;
    private String msg;

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getSenderMobileNo() {
        return senderMobileNo;
    }

    public void setSenderMobileNo(String senderMobileNo) {
        this.senderMobileNo = senderMobileNo;
    }

    public String getBeneficiaryId() {
        return beneficiaryId;
    }

    public void setBeneficiaryId(String beneficiaryId) {
        this.beneficiaryId = beneficiaryId;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
