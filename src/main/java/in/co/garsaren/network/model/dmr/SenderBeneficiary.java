/*
 * Beneficiary bank account record with the holder's name, account number, IFSC, bank name, account
 * type, transfer type, contact details and beneficiaryId. It is nested in SenderRegisterRequest
 * and is the base of AddBeneficiary, so a field added here appears in both request bodies.
 */
package in.co.garsaren.network.model.dmr;

public class SenderBeneficiary {
    /**
     * Null until set, and a default Gson, like the one Utils keeps, then leaves it out of the JSON
     * instead of sending null.
     */
    private String beneficiaryId;
    private String name;
    private String accountNumber;
    private String ifsc;
    private String bankName;
    private String accountType;
    /**
     * Plain text like MoneyTransferRequestData.transferType; nothing here checks it against a
     * fixed set of values.
     */
    private String transferType;
    private String mobileNo;
    private String emailId;

    public String getBeneficiaryId() {
        return beneficiaryId;
    }

    public void setBeneficiaryId(String beneficiaryId) {
        this.beneficiaryId = beneficiaryId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getIfsc() {
        return ifsc;
    }

    public void setIfsc(String ifsc) {
        this.ifsc = ifsc;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getTransferType() {
        return transferType;
    }

    public void setTransferType(String transferType) {
        this.transferType = transferType;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }
}
