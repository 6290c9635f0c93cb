/*
 * Reply to adding a beneficiary, whose data reuses SenderRegisterData: sender id, mobile number,
 * beneficiary id and msg.
 */
package in.co.garsaren.network.model.dmr;

import in.co.garsaren.network.model.MainResponse;

public class AddBeneficiaryResponse extends MainResponse {
    private SenderRegisterData data;

    public SenderRegisterData getData() {
        return data;
    }

    public void setData(SenderRegisterData data) {
        this.data = data;
    }
}
