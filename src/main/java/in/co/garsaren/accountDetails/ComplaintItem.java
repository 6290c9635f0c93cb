/*
 * Immutable ticket record whose only behaviour is toString. The list shows it as four lines:
 * ticket id with status, transaction id, opened and closed dates, and solution. A null field
 * appears as the text "null".
 */
package in.co.garsaren.accountDetails;

/**
 * One ticket of the agent; the list shows its toString.
 */
public class ComplaintItem {
    private final String ticketId, openedDate, closedDate, status, solutionMessage, txnId;

    public ComplaintItem(String ticketId, String openedDate, String closedDate, String status, String solutionMessage, String txnId) {
        this.ticketId = ticketId;
        this.openedDate = openedDate;
        this.closedDate = closedDate;
        this.status = status;
        this.solutionMessage = solutionMessage;
        this.txnId = txnId;
    }

    @Override
    public String toString() {
        return "Ticket Id : " + ticketId + "   " + status + "\nTxn Id : " + txnId + "\nOpened : " + openedDate
                + "   Closed : " + closedDate + "\nSolution : " + solutionMessage;
    }
}
