/*
 * Sender lookup reply: MainResponse's fields plus data, the Sender record, null until set.
 */
package in.co.garsaren.network.model.dmr;

import in.co.garsaren.network.model.MainResponse;

public class SenderDetailsResponse extends MainResponse {
    private Sender data;

    public Sender getData() {
        return data;
    }

    public void setData(Sender data) {
        this.data = data;
    }
}
