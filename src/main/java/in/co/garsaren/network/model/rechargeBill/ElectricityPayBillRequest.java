/*
 * Holds the values for paying an electricity bill. These are the operator, consumer, sub-division
 * and mobile fields of the fetch request plus amount, login id, order id and an Obronex service
 * request id. Every value is a plain String stored as given, so the amount is not parsed or
 * range-checked here and null or empty values pass through.
 */
package in.co.garsaren.network.model.rechargeBill;

public class ElectricityPayBillRequest {

    private String OperatorCode;
    private String ConsumerId;

    private String SubDiv;
    private String ConsumerMobileNo;
    private String Amount;
    private String LoginId;
    private String OrderId;

    public String getOperatorCode() {
        return OperatorCode;
    }

    public void setOperatorCode(String operatorCode) {
        OperatorCode = operatorCode;
    }

    public String getConsumerId() {
        return ConsumerId;
    }

    public void setConsumerId(String consumerId) {
        ConsumerId = consumerId;
    }

    public String getSubDiv() {
        return SubDiv;
    }

    public void setSubDiv(String subDiv) {
        SubDiv = subDiv;
    }

    public String getConsumerMobileNo() {
        return ConsumerMobileNo;
    }

    public void setConsumerMobileNo(String consumerMobileNo) {
        ConsumerMobileNo = consumerMobileNo;
    }

    public String getAmount() {
        return Amount;
    }

    public void setAmount(String amount) {
        Amount = amount;
    }

    public String getLoginId() {
        return LoginId;
    }

    public void setLoginId(String loginId) {
        LoginId = loginId;
    }

    public String getOrderId() {
        return OrderId;
    }

    public void setOrderId(String orderId) {
        OrderId = orderId;
    }

    public String getObronexServiceRequestId() {
        return obronexServiceRequestId;
    }

    public void setObronexServiceRequestId(String obronexServiceRequestId) {
        this.obronexServiceRequestId = obronexServiceRequestId;
    }

    /**
     * Declared after its accessors; field order has no effect on how the getters and setters
     * behave.
     */
    private String obronexServiceRequestId;

}
