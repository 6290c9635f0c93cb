/*
 * Holds the fields of an electricity bill reply: status and description, the consumer's id and
 * name, due amount, due date and bill date. It also holds transaction ids from the merchant and
 * the operator, plus an order id. Every field is a String with a plain getter and setter and no
 * checks, so dates and amounts keep whatever text was set and null passes through.
 */
package in.co.garsaren.network.model.rechargeBill;

public class ElectricityResponse {
    private String Description;
    private String ResponseStatus;
    private String DueDate;
    private String MerTxnID;
    private String ConsumerID;
    private String ConsumerName;
    private String DueAmount;
    private String OrderId;
    private String BillDate;

    public String getOperatorTxnId() {
        return OperatorTxnId;
    }

    public void setOperatorTxnId(String operatorTxnId) {
        OperatorTxnId = operatorTxnId;
    }

    /**
     * Declared among the accessors rather than with the other fields; its position changes nothing
     * about how it is stored or read.
     */
    private String OperatorTxnId;

    public String getResponseStatus() {
        return ResponseStatus;
    }

    public void setResponseStatus(String responseStatus) {
        ResponseStatus = responseStatus;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getMerTxnID() {
        return MerTxnID;
    }

    public void setMerTxnID(String merTxnID) {
        MerTxnID = merTxnID;
    }

    public String getConsumerID() {
        return ConsumerID;
    }

    public void setConsumerID(String consumerID) {
        ConsumerID = consumerID;
    }

    public String getOrderId() {
        return OrderId;
    }

    public void setOrderId(String orderId) {
        OrderId = orderId;
    }

    public String getConsumerName() {
        return ConsumerName;
    }

    public void setConsumerName(String consumerName) {
        ConsumerName = consumerName;
    }

    public String getDueAmount() {
        return DueAmount;
    }

    public void setDueAmount(String dueAmount) {
        DueAmount = dueAmount;
    }

    public String getDueDate() {
        return DueDate;
    }

    public void setDueDate(String dueDate) {
        DueDate = dueDate;
    }

    public String getBillDate() {
        return BillDate;
    }

    public void setBillDate(String billDate) {
        BillDate = billDate;
    }


}
