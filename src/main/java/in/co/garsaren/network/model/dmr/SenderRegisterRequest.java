/*
 * Request body that registers a new sender by mobile number, gender and name, tagged with a
 * merchant code and carrying one SenderBeneficiary to register with the sender. The merchant field
 * is named mechantCode, as in its accessors, and a default Gson, like the one Utils keeps, writes
 * that exact spelling as the JSON key and omits fields that are still null.
 */
package in.co.garsaren.network.model.dmr;

public class SenderRegisterRequest {
    private String senderMobileNo;
    private String senderGender;
    private String senderName;
    private String mechantCode;
    private SenderBeneficiary senderBeneficiary;

    public String getSenderMobileNo() {
        return senderMobileNo;
    }

    public void setSenderMobileNo(String senderMobileNo) {
        this.senderMobileNo = senderMobileNo;
    }

    public String getSenderGender() {
        return senderGender;
    }

    public void setSenderGender(String senderGender) {
        this.senderGender = senderGender;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getMechantCode() {
        return mechantCode;
    }

    public void setMechantCode(String mechantCode) {
        this.mechantCode = mechantCode;
    }

    public SenderBeneficiary getSenderBeneficiary() {
        return senderBeneficiary;
    }

    public void setSenderBeneficiary(SenderBeneficiary senderBeneficiary) {
        this.senderBeneficiary = senderBeneficiary;
    }
}
