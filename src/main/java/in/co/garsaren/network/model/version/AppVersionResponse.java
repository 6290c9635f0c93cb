/*
 * Holds an app version's code, file and name as Strings that Gson fills from a JSON object.
 */
package in.co.garsaren.network.model.version;

import com.google.gson.annotations.SerializedName;

public class AppVersionResponse {

    @SerializedName("version_code")
    private String version_code;
    @SerializedName("version_file")
    private String version_file;
    @SerializedName("version_name")
    private String version_name;

    public String getVersion_code() {
        return version_code;
    }

    public void setVersion_code(String version_code) {
        this.version_code = version_code;
    }

    public String getVersion_file() {
        return version_file;
    }

    public void setVersion_file(String version_file) {
        this.version_file = version_file;
    }

    public String getVersion_name() {
        return version_name;
    }

    public void setVersion_name(String version_name) {
        this.version_name = version_name;
    }


}
