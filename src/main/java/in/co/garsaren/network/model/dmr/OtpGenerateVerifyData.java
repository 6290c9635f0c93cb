/*
 * Payload of an OTP generate or verify reply, holding only its msg text.
 */
package in.co.garsaren.network.model.dmr;

public class OtpGenerateVerifyData {
    private String msg;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
