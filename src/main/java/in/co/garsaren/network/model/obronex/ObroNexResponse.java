/*
 * Holds a login id and a status string for an Obronex reply; both are stored exactly as given,
 * without checks.
 */
package in.co.garsaren.network.model.obronex;

public class ObroNexResponse {
    private String Loginid;

    public String getLoginid() {
        return Loginid;
    }

    public void setLoginid(String loginid) {
        Loginid = loginid;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    private String status;
}
