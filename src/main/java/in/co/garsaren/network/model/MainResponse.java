/*
 * Base reply of the server calls: subclasses add their data, and the shown callers treat
 * responseCode 0 as success and report responseMessage otherwise.
 */
package in.co.garsaren.network.model;

public class MainResponse {
    private int responseCode;
    private String responseMessage;

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }
}
