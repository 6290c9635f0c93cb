/*
 * Plain holder for one transaction list entry; the constructor stores its seven arguments in
 * package-visible fields, and pos is the only int.
 */
package in.co.garsaren.walletServices;

class TransactionItems {
    int pos;
    String ac;
    String amt;
    String status;
    String date;

    String txnId;

    String aType;

    public TransactionItems(int pos, String ac, String amt, String status, String date, String txnId, String aType) {
        this.pos = pos;
        this.ac = ac;
        this.amt =amt;
        this.status = status;
        this.date = date;
        this.txnId = txnId;
        this.aType = aType;

    }
}
