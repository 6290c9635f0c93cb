/*
 * Carries one statement entry as plain text values, covering both a wallet transaction (amounts,
 * charges, operator, recharge number, status, time) and a fund request (deposit, bank, cheque,
 * approval and decline details). Every field is a String that is set and read through a matching
 * getter and setter pair, with no constructor arguments, validation or conversion. Callers fill an
 * empty object field by field and must parse any amount or date they need. A field that is never
 * set stays null.
 */
package in.co.garsaren.walletServices;

/**
 * Package-private, so only classes in walletServices can name this type; the implicit no-argument
 * constructor leaves every field null.
 */
class StatementModelClass {
    /**
     * Transaction fields use capitalized names. Amounts such as Amount, DeductAmt, BalanceAmt and
     * FinalAmount are kept as text, and no relation between them, such as the balance after a
     * deduction, is computed or checked here.
     */
    private String Amount;
    private String BalanceAmt;
    private String DeductAmt;
    private String FinalAmount;
    private String Margin;
    private String NetAmount;
    private String Operator;
    private String RechargeNo;
    private String SerCharge;
    private String Service;
    private String Status;
    private String TxnDateTime;
    private String TxnId;
    private String TxnType;

    /**
     * Fund request fields carry a fund prefix and sit in the same object as the transaction
     * fields; nothing ties the two groups together or stops both from being filled on one
     * instance.
     */
    private String fundAccountNo;
    private String fundAmount;
    private String fundApprovedBy;
    private String fundApprovedDate;
    private String fundBankName;
    private String fundBankTxnId;
    private String fundBranchCity;
    private String fundBranchName;
    private String fundChequeDDDate;
    private String fundChequeDDNo;
    private String fundDeclineReason;
    private String fundDepositDate;
    private String fundModeofPayment;
    private String fundRemark;
    private String fundStatus;
    private String fundTransactionId;

    /**
     * Each accessor returns or replaces the stored reference as it is, with no trimming or format
     * check, so empty strings and nulls pass straight through.
     */
    public String getFundTransactionId() {
        return fundTransactionId;
    }

    public void setFundTransactionId(String fundTransactionId) {
        this.fundTransactionId = fundTransactionId;
    }

    public String getFundModeofPayment() {
        return fundModeofPayment;
    }

    public void setFundModeofPayment(String fundModeofPayment) {
        this.fundModeofPayment = fundModeofPayment;
    }

    public String getFundAmount() {
        return fundAmount;
    }

    public void setFundAmount(String fundAmount) {
        this.fundAmount = fundAmount;
    }

    public String getFundBankName() {
        return fundBankName;
    }

    public void setFundBankName(String fundBankName) {
        this.fundBankName = fundBankName;
    }

    public String getFundAccountNo() {
        return fundAccountNo;
    }

    public void setFundAccountNo(String fundAccountNo) {
        this.fundAccountNo = fundAccountNo;
    }

    public String getFundBranchName() {
        return fundBranchName;
    }

    public void setFundBranchName(String fundBranchName) {
        this.fundBranchName = fundBranchName;
    }

    public String getFundBranchCity() {
        return fundBranchCity;
    }

    public void setFundBranchCity(String fundBranchCity) {
        this.fundBranchCity = fundBranchCity;
    }

    public String getFundChequeDDDate() {
        return fundChequeDDDate;
    }

    public void setFundChequeDDDate(String fundChequeDDDate) {
        this.fundChequeDDDate = fundChequeDDDate;
    }

    public String getFundChequeDDNo() {
        return fundChequeDDNo;
    }

    public void setFundChequeDDNo(String fundChequeDDNo) {
        this.fundChequeDDNo = fundChequeDDNo;
    }

    public String getFundDepositDate() {
        return fundDepositDate;
    }

    public void setFundDepositDate(String fundDepositDate) {
        this.fundDepositDate = fundDepositDate;
    }

    public String getFundRemark() {
        return fundRemark;
    }

    public void setFundRemark(String fundRemark) {
        this.fundRemark = fundRemark;
    }

    public String getFundApprovedBy() {
        return fundApprovedBy;
    }

    public void setFundApprovedBy(String fundApprovedBy) {
        this.fundApprovedBy = fundApprovedBy;
    }

    public String getFundApprovedDate() {
        return fundApprovedDate;
    }

    public void setFundApprovedDate(String fundApprovedDate) {
        this.fundApprovedDate = fundApprovedDate;
    }

    public String getFundStatus() {
        return fundStatus;
    }

    /**
     * The fund request status is kept apart from the transaction Status field, so setting one
     * never changes the other.
     */
    public void setFundStatus(String fundStatus) {
        this.fundStatus = fundStatus;
    }

    public String getFundBankTxnId() {
        return fundBankTxnId;
    }

    public void setFundBankTxnId(String fundBankTxnId) {
        this.fundBankTxnId = fundBankTxnId;
    }

    public String getFundDeclineReason() {
        return fundDeclineReason;
    }

    public void setFundDeclineReason(String fundDeclineReason) {
        this.fundDeclineReason = fundDeclineReason;
    }

    public String getMargin() {
        return Margin;
    }

    /**
     * The field name starts with a capital letter and the parameter name does not, so this bare
     * assignment reaches the field. If the parameter were renamed to match the field exactly, the
     * line would assign the parameter to itself and leave the field unchanged.
     */
    public void setMargin(String margin) {
        Margin = margin;
    }

    public String getSerCharge() {
        return SerCharge;
    }

    public void setSerCharge(String serCharge) {
        SerCharge = serCharge;
    }

    public String getNetAmount() {
        return NetAmount;
    }

    public void setNetAmount(String netAmount) {
        NetAmount = netAmount;
    }

    public String getTxnType() {
        return TxnType;
    }

    public void setTxnType(String txnType) {
        TxnType = txnType;
    }

    public String getFinalAmount() {
        return FinalAmount;
    }

    /**
     * FinalAmount is stored separately from Amount and NetAmount; callers must set each one, since
     * none is derived from the others.
     */
    public void setFinalAmount(String finalAmount) {
        FinalAmount = finalAmount;
    }

    public String getTxnId() {
        return TxnId;
    }

    public void setTxnId(String txnId) {
        TxnId = txnId;
    }

    public String getService() {
        return Service;
    }

    public void setService(String service) {
        Service = service;
    }

    public String getOperator() {
        return Operator;
    }

    public void setOperator(String operator) {
        Operator = operator;
    }

    public String getRechargeNo() {
        return RechargeNo;
    }

    public void setRechargeNo(String rechargeNo) {
        RechargeNo = rechargeNo;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getAmount() {
        return Amount;
    }

    public void setAmount(String amount) {
        Amount = amount;
    }

    public String getDeductAmt() {
        return DeductAmt;
    }

    public void setDeductAmt(String deductAmt) {
        DeductAmt = deductAmt;
    }

    public String getBalanceAmt() {
        return BalanceAmt;
    }

    public void setBalanceAmt(String balanceAmt) {
        BalanceAmt = balanceAmt;
    }

    public String getTxnDateTime() {
        return TxnDateTime;
    }

    /**
     * The date and time stay in whatever text format the caller passes, so sorting or comparing
     * entries needs parsing first.
     */
    public void setTxnDateTime(String txnDateTime) {
        TxnDateTime = txnDateTime;
    }
}
