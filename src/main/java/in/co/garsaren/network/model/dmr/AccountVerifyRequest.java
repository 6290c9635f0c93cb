/*
 * Carries the fields of an account verification call: sender mobile number and id, beneficiary id
 * and mobile, merchant user id, transfer type, reference number and account number. The accessors
 * only store and return values, with no validation, so blank or null entries pass through
 * unchanged.
 */
package in.co.garsaren.network.model.dmr;

public class AccountVerifyRequest {
    private String senderMobileNo;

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

    public String getBeneficiaryMobile() {
        return beneficiaryMobile;
    }

    public void setBeneficiaryMobile(String beneficiaryMobile) {
        this.beneficiaryMobile = beneficiaryMobile;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getMerchantUserId() {
        return merchantUserId;
    }

    public void setMerchantUserId(String merchantUserId) {
        this.merchantUserId = merchantUserId;
    }

    public String getTransferType() {
        return transferType;
    }

    public void setTransferType(String transferType) {
        this.transferType = transferType;
    }

    public String getReferenceNumber() {
        return referenceNumber;
    }

    public void setReferenceNumber(String referenceNumber) {
        this.referenceNumber = referenceNumber;
    }

    public String getAccountNo() {
        return AccountNo;
    }

    public void setAccountNo(String accountNo) {
        AccountNo = accountNo;
    }

    /**
     * Except for senderMobileNo, the fields are declared after the accessors; AccountNo alone
     * starts with a capital letter, and a field-name based mapper would use that case as the key.
     */
    private String beneficiaryId;
    private String beneficiaryMobile;
    private String senderId;
    private String merchantUserId;
    private String transferType;
    private String referenceNumber;
    private String AccountNo;
}
