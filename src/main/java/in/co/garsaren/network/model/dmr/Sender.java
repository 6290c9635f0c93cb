/*
 * Holds one sender's record as read from JSON: identity, activation flag, the monthly, consumed
 * and total limits, and the list of beneficiaries. The limits are kept as strings, so any
 * arithmetic must parse them first and handle null or non-numeric values.
 */
package in.co.garsaren.network.model.dmr;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Sender {
    /**
     * This is a boxed Boolean, so an absent key leaves null, and unboxing it into a boolean throws
     * NullPointerException.
     */
    private Boolean senderActivationRequired;
    private String senderName;
    private String senderId;
    private String senderMobileNo;
    private String senderMonthlyLimit;
    private String senderConsumedLimit;
    private String senderTotalLimit;
    @SerializedName("senderBeneficiary")
    @Expose
    private List<SenderBeneficiary> beneficiaryList = null;

    public Boolean getSenderActivationRequired() {
        return senderActivationRequired;
    }

    public void setSenderActivationRequired(Boolean senderActivationRequired) {
        this.senderActivationRequired = senderActivationRequired;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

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

    public String getSenderMonthlyLimit() {
        return senderMonthlyLimit;
    }

    public void setSenderMonthlyLimit(String senderMonthlyLimit) {
        this.senderMonthlyLimit = senderMonthlyLimit;
    }

    public String getSenderConsumedLimit() {
        return senderConsumedLimit;
    }

    public void setSenderConsumedLimit(String senderConsumedLimit) {
        this.senderConsumedLimit = senderConsumedLimit;
    }

    public String getSenderTotalLimit() {
        return senderTotalLimit;
    }

    public void setSenderTotalLimit(String senderTotalLimit) {
        this.senderTotalLimit = senderTotalLimit;
    }

    public List<SenderBeneficiary> getSenderBeneficiary() {
        return beneficiaryList;
    }

    public void setSenderBeneficiary(List<SenderBeneficiary> beneficiaryList) {
        this.beneficiaryList = beneficiaryList;
    }
}
