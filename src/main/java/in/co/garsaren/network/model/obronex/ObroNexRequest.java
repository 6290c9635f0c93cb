package in.co.garsaren.network.model.obronex;

/**
 * Holder for an Obronex service exchange. All five values are plain Strings stored exactly as
 * given, with no checks, so null or empty values pass through unchanged.
 */
public class ObroNexRequest {
    private String Loginid;
    private String obronexForService;
    private String obronexResponse;

    public String getLoginid() {
        return Loginid;
    }

    /**
     * Writes the field spelled Loginid with a capital L; only the accessors use camel case.
     */
    public void setLoginid(String loginid) {
        Loginid = loginid;
    }

    public String getObronexForService() {
        return obronexForService;
    }

    public void setObronexForService(String obronexForService) {
        this.obronexForService = obronexForService;
    }

    public String getObronexResponse() {
        return obronexResponse;
    }

    public void setObronexResponse(String obronexResponse) {
        this.obronexResponse = obronexResponse;
    }

    public String getObronexStatus() {
        return obronexStatus;
    }

    public void setObronexStatus(String obronexStatus) {
        this.obronexStatus = obronexStatus;
    }

    public String getObronexServiceRequestId() {
        return obronexServiceRequestId;
    }

    public void setObronexServiceRequestId(String obronexServiceRequestId) {
        this.obronexServiceRequestId = obronexServiceRequestId;
    }

    private String obronexStatus;
    private String obronexServiceRequestId;
}
