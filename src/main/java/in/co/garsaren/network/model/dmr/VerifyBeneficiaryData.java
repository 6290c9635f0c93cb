/*
 * Result of a beneficiary account check: the account holder name it reports and a remarks text,
 * both null until set.
 */
package in.co.garsaren.network.model.dmr;

public class VerifyBeneficiaryData {
    private String name;
    private String remarks;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
