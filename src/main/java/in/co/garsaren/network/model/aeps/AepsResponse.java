package in.co.garsaren.network.model.aeps;

import com.google.gson.JsonObject;

import in.co.garsaren.network.model.MainResponse;

/**
 * Reply of getAepsAccessKeys: in data, the agent's AEPS keys and the settings of the AEPS module.
 */
public class AepsResponse extends MainResponse {
    private JsonObject data;

    public JsonObject getData() {
        return data;
    }
}
