/*
 * A SenderBeneficiary under its own type, used as AddBeneficiaryRequest's beneficiary.
 */
package in.co.garsaren.network.model.dmr;

public class AddBeneficiary extends SenderBeneficiary {
}
