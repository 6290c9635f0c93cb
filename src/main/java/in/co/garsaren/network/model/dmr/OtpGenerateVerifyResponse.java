/*
 * Reply to an OTP generate or verify call: MainResponse's fields plus data, which holds only a
 * message text.
 */
package in.co.garsaren.network.model.dmr;

import in.co.garsaren.network.model.MainResponse;

public class OtpGenerateVerifyResponse extends MainResponse {
    private OtpGenerateVerifyData data;

    public OtpGenerateVerifyData getData() {
        return data;
    }

    public void setData(OtpGenerateVerifyData data) {
        this.data = data;
    }
}
