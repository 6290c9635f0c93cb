/*
 * Fetches the agent's AEPS configuration and hands it to the AEPS module's home screen, with no
 * screen of its own. onCreate builds a request from the stored transaction key and agent id, shows
 * a blocking progress dialog and enqueues getAepsAccessKeys. A reply with code 0 and data starts
 * AepsHome, with that data as JSON text in the "config" extra; any other reply reports the server
 * message, or a fixed fallback when there is no body. Both callbacks finish the activity, so it
 * lives only as long as one request.
 */
package in.co.garsaren.aeps;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import in.co.garsaren.network.RetrofitClient;
import in.co.garsaren.network.model.aeps.AepsRequest;
import in.co.garsaren.network.model.aeps.AepsResponse;
import in.co.garsaren.util.BaseActivity;
import in.co.garsaren.util.Keys;
import in.co.garsaren.util.L;
import in.co.garsaren.util.Utils;

import misavia.com.aeps_lib.AepsHome;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The AEPS tile: fetches the agent's AEPS keys and settings, then opens the AEPS module with them.
 */
public class AEPSActivity extends BaseActivity {
    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No layout is set and the action bar is hidden, so only the progress dialog is seen while
        // the request runs.
        getSupportActionBar().hide();
        AepsRequest request = new AepsRequest();
        request.setTxnKey(Utils.getData(this, Keys.TXN_KEY));
        request.setAgentId(Utils.getData(this, Keys.AGENT_ID));
        pd = ProgressDialog.show(this, "", "Loading. Please wait...", true);
        RetrofitClient.getClient(this).getAepsAccessKeys(request).enqueue(new Callback<AepsResponse>() {
            @Override
            public void onResponse(Call<AepsResponse> call, Response<AepsResponse> response) {
                pd.dismiss();
                AepsResponse res = response.body();
                if (res != null && res.getResponseCode() == 0 && res.getData() != null) {
                    // The JsonObject is passed as its toString text, because an Intent extra
                    // cannot carry the Gson object itself.
                    startActivity(new Intent(AEPSActivity.this, AepsHome.class).putExtra("config", res.getData().toString()));
                } else {
                    L.toast(AEPSActivity.this, res == null ? "Something went wrong !!!" : res.getResponseMessage());
                }
                finish();
            }

            @Override
            public void onFailure(Call<AepsResponse> call, Throwable t) {
                pd.dismiss();
                L.toast(AEPSActivity.this, "Something went wrong !!!");
                finish();
            }
        });
    }
}
