/*
 * Declares shared string constants; as interface fields they are implicitly public, static, final
 * compile-time constants.
 */
package in.co.garsaren.network;

public interface WebMethods {

    String RECHARGE ="Recharge";
    String TURN_OVER_URL ="turnover-url";
    String BALANCE_REQ_URL ="Balancereq-url";
    String TICKET_URL ="ticket-url";
    String TICKET_DETAILS_URL ="ticketdetails-url";
    String BILL_PAY_URL ="billpay-url";
    String W2W_URL ="w2w-url";
}
