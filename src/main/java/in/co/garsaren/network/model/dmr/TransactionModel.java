/*
 * Holds one transfer transaction record: transaction number, bank reference, requested and
 * deducted amounts, status, mode, beneficiary name and account, order id and creation time. The
 * accessors only store and return values.
 */
package in.co.garsaren.network.model.dmr;

public class TransactionModel {

    /**
     * The field names carry no serialization annotations, so a mapper that matches by field name
     * reads keys exactly as spelled here, including case, underscores and Benificiary; renaming a
     * field changes the key it reads.
     */
    private String TransactionNo;
    private String BankRefID;
    /**
     * The amounts are boxed Double, so a missing value stays null and unboxing it throws
     * NullPointerException.
     */
    private Double RequestAmount;
    private Double DeductedAmount;
    private String Status;
    private String Transaction_Mode;
    private String Benificiary_Name;
    private String BeneAccount;
    private String OrderId;
    /**
     * CreatedOn is kept as raw text, and no date format is parsed here.
     */
    private String CreatedOn;

    public String getTransactionNo() {
        return TransactionNo;
    }

    public void setTransactionNo(String transactionNo) {
        TransactionNo = transactionNo;
    }

    public Double getRequestAmount() {
        return RequestAmount;
    }

    public void setRequestAmount(Double requestAmount) {
        RequestAmount = requestAmount;
    }

    public Double getDeductedAmount() {
        return DeductedAmount;
    }

    public void setDeductedAmount(Double deductedAmount) {
        DeductedAmount = deductedAmount;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getTransaction_Mode() {
        return Transaction_Mode;
    }

    public void setTransaction_Mode(String transaction_Mode) {
        Transaction_Mode = transaction_Mode;
    }

    public String getBenificiary_Name() {
        return Benificiary_Name;
    }

    public void setBenificiary_Name(String benificiary_Name) {
        Benificiary_Name = benificiary_Name;
    }

    public String getBeneAccount() {
        return BeneAccount;
    }

    public void setBeneAccount(String beneAccount) {
        BeneAccount = beneAccount;
    }

    public String getOrderId() {
        return OrderId;
    }

    public void setOrderId(String orderId) {
        OrderId = orderId;
    }

    public String getBankRefID() {
        return BankRefID;
    }

    public void setBankRefID(String bankRefID) {
        BankRefID = bankRefID;
    }

    public String getCreatedOn() {
        return CreatedOn;
    }

    public void setCreatedOn(String createdOn) {
        CreatedOn = createdOn;
    }


}
