/*
 * A server reply whose data is a plain list of strings, alongside the inherited code and message.
 */
package in.co.garsaren.network.model.aeps;

import in.co.garsaren.network.model.MainResponse;
import java.util.List;

public class BankListResponse extends MainResponse {
    private List<String> data;

    public List<String> getData() {
        return data;
    }

    public void setData(List<String> data) {
        this.data = data;
    }
}
