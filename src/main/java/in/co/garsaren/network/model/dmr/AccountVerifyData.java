/*
 * Holds the payload of a beneficiary account check: one VerifyBeneficiaryData with a name and
 * remarks, null until set.
 */
package in.co.garsaren.network.model.dmr;

public class AccountVerifyData {
    private VerifyBeneficiaryData verifyBeneficiaryData;

    public VerifyBeneficiaryData getVerifyBeneficiaryData() {
        return verifyBeneficiaryData;
    }

    public void setVerifyBeneficiaryData(VerifyBeneficiaryData verifyBeneficiaryData) {
        this.verifyBeneficiaryData = verifyBeneficiaryData;
    }
}
