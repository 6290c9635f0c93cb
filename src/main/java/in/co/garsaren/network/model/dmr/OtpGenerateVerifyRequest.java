/*
 * Request body with the sender id and mobile number, a beneficiary id, a requestFor value and an
 * otp, all plain Strings that stay null until set. The caller's requestFor value is the only field
 * here that can tell one kind of call from another. A default Gson, like the one Utils keeps,
 * omits null fields, so an unset otp is simply absent.
 */
package in.co.garsaren.network.model.dmr;

public class OtpGenerateVerifyRequest {
    private String senderId;
    private String senderMobileNo;
    private String beneficiaryId;
    private String requestFor;
    private String otp;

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

    public String getRequestFor() {
        return requestFor;
    }

    public void setRequestFor(String requestFor) {
        this.requestFor = requestFor;
    }

    public String getOtp() {
        return otp;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }
}
