/*
 * Request body for one money transfer from a sender to a beneficiary, with transfer type, amount
 * and reference number. All six values are Strings, so the amount travels as the exact text set,
 * such as "500" or "500.00", with no rounding or number check here. Unset fields stay null, and a
 * default Gson, like the one Utils keeps, omits them from the JSON.
 */
package in.co.garsaren.network.model.dmr;

public class MoneyTransferRequestData {
    private String senderId;
    private String senderMobileNo;
    private String beneficiaryId;
    private String transferType;
    private String amount;
    private String referenceNumber;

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

    public String getTransferType() {
        return transferType;
    }

    public void setTransferType(String transferType) {
        this.transferType = transferType;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getReferenceNumber() {
        return referenceNumber;
    }

    public void setReferenceNumber(String referenceNumber) {
        this.referenceNumber = referenceNumber;
    }
}
