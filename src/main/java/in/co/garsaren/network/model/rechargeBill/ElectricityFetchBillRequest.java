/*
 * Holds four String values for an electricity bill lookup: operator code, consumer id,
 * sub-division and consumer mobile number. Each is stored exactly as set, with no checks, so null
 * or empty values pass through unchanged.
 */
package in.co.garsaren.network.model.rechargeBill;

public class ElectricityFetchBillRequest {

    private String OperatorCode;
    private String ConsumerId;

    private String SubDiv;
    private String ConsumerMobileNo;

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

}
