/*
 * Request body that adds one beneficiary to an existing sender. The sender is named by mobile
 * number, name and id, and the new beneficiary's details travel in the nested AddBeneficiary.
 * Every field stays null until set, and a default Gson, like the one Utils keeps, leaves null
 * fields out of the JSON.
 */
package in.co.garsaren.network.model.dmr;

public class AddBeneficiaryRequest {
    private String senderMobileNo;
    private String senderName;
    private String senderId;
    private AddBeneficiary senderBeneficiary;

    public String getSenderMobileNo() {
        return senderMobileNo;
    }

    public void setSenderMobileNo(String senderMobileNo) {
        this.senderMobileNo = senderMobileNo;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public AddBeneficiary getSenderBeneficiary() {
        return senderBeneficiary;
    }

    public void setSenderBeneficiary(AddBeneficiary senderBeneficiary) {
        this.senderBeneficiary = senderBeneficiary;
    }
}
