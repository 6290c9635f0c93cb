/*
 * Sends one encrypted request to a server as an AsyncTask and hands the decrypted reply to the
 * calling context. The constructor stores the encrypted header and parameters, and casts the
 * context to OnFinish, so callers must implement that interface. doInBackground POSTs them as JSON
 * together with fixed library version fields. onPostExecute then picks a branch from the reply's
 * "error" or "success" flag: it shows a dialog or message, or decrypts "data" with Utility.bodyKey
 * and passes it on with the request's TAG. A progress dialog covers the request only when the
 * device was online at start.
 */
package misavia.com.aeps_lib;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerVerification extends AsyncTask<String, Void, String> {
    private String body, header;
    /**
     * TAG is passed back through OnFinish.serverResponse so one callback can tell apart replies to
     * different requests.
     */
    private String reqUrl, TAG;
    public Context context;
    private OnFinish onFinish;
    private ProgressDialog ringProgressDialog;

    ServerVerification(Context context, String enc_header, String enc_parameters, String reqUrl, String TAG) {
        // Set also when offline, since the task still runs and reports its failure.
        this.header = enc_header;
        this.body = enc_parameters;
        this.context = context;
        this.reqUrl = reqUrl;
        this.TAG = TAG;
        onFinish = (OnFinish) context;
        if (!Utility.isNetworkConnected(context)) {
            return;
        }
        Log.e(TAG, "ServerVerification: " + this.reqUrl);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            // When offline no dialog is created, so ringProgressDialog stays null.
            if (!Utility.isNetworkConnected(context)) {
                return;
            }
            ringProgressDialog = Utility.getProgressDialog(context);
            ringProgressDialog.setMessage("Getting Information...");
            ringProgressDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
            AepsHome.showMessage(context, "Some error occurred.");
        }
    }

    @Override
    protected String doInBackground(String... params) {
        URL url;
        StringBuilder sb = new StringBuilder();
        HttpURLConnection httpConn = null;
        try {
            url = new URL(reqUrl);
            httpConn = (HttpURLConnection) url.openConnection();
            httpConn.setRequestMethod("POST");
            httpConn.setDoOutput(true);
            // Connecting and reading each wait up to 30000 ms, which is 30 seconds.
            httpConn.setConnectTimeout(30000);
            httpConn.setReadTimeout(30000);
            httpConn.setRequestProperty("Content-Type", "application/json");

            //Data
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("enc_header", header);
            jsonObject.put("enc_parameters", body);
            jsonObject.put("lib_version_code", 24);
            jsonObject.put("lib_version_name", "2.4");
            //Send request
            OutputStreamWriter wr = new OutputStreamWriter(httpConn.getOutputStream());
            wr.write(jsonObject.toString());
            Log.d("request: ", "url:: " + reqUrl);
            Log.d("request: ", "data:: " + jsonObject.toString());
            wr.flush();
            // For HTTP 200 the body lines are joined with no line breaks. Any other status returns
            // a fixed text that is not JSON, so onPostExecute shows it in the "Error..." dialog.
            if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) //success
            {
                BufferedReader br = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));

                String line;

                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                return sb.toString();
            } else {
                return "Failed to connect to server";
            }
        } catch (MalformedURLException ex) {
            Log.e("Wrong URL", ex.getMessage(), ex);
        } catch (IOException ex) {
            Log.e("Connection Issue", ex.getMessage(), ex);
        } catch (JSONException e) {
            Log.e("Json Exception", e.getMessage(), e);
        } finally {
            if (httpConn != null) {
                httpConn.disconnect();
            }
        }
        // Reached only after an exception was logged; the null result makes onPostExecute show
        // "Empty Response!".
        return null;
    }

    @Override
    protected void onPostExecute(String apiResp) {
        Log.d("response: ", "api:: " + apiResp);
        // No dialog was shown when offline.
        if (ringProgressDialog != null) ringProgressDialog.dismiss();
        if (apiResp == null || apiResp.isEmpty()) {
            AepsHome.showMessage(context, "Empty Response!");
        } else //Valid Server Response
            try {
                JSONObject jsonObj = new JSONObject(apiResp.trim());//Convert server response to json object
                // The "error" key is checked first. When it is present but false, nothing is shown
                // and "success" is not looked at.
                if (jsonObj.has("error")) {
                    if (jsonObj.getBoolean("error")) {

                        // Parses the untrimmed response a second time to read "message" for the
                        // dialog.
                        JSONObject jsonObject = new JSONObject(apiResp);
                        String msg = jsonObject.getString("message");
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

                        // set title
                        alertDialogBuilder.setTitle("Message");


                        // set dialog message
                        alertDialogBuilder
                                .setMessage(msg)
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });

                        // create alert dialog
                        AlertDialog alertDialog = alertDialogBuilder.create();

                        // show it
                        alertDialog.show();
                    }
                } else if (jsonObj.has("success")) {
                    // When "success" is false, no message is shown.
                    if (jsonObj.getBoolean("success")) {//if server success
                        String encData = jsonObj.getString("data");
                        Utility utility = Utility.getInstance();
                        // An empty decrypted result shows the server's "message" instead of
                        // calling the callback.
                        String message = utility.decrypt(encData, Utility.bodyKey);
                        if (message.length() > 0) {
                            onFinish.serverResponse(TAG, message);
                        } else {
                            AepsHome.showMessage(context, jsonObj.getString("message"));
                        }
                    }
                } else {
                    AepsHome.showMessage(context, context.getResources().getString(R.string.improper_response));
                }
            } catch (JSONException e) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

                // set title
                alertDialogBuilder.setTitle("Error...");

                // set dialog message
                alertDialogBuilder
                        .setMessage(apiResp)
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();

                // show it
                alertDialog.show();
                Log.e("Server Error", "server Exp message: " + e.getMessage());
                Log.e("Server Error", "server Exp response: " + apiResp);
                e.printStackTrace();
            }

    }

    /**
     * Implemented by the context passed to the constructor; it receives the request's TAG and the
     * decrypted response text.
     */
    public interface OnFinish {
        void serverResponse(String TAG, String message);
    }
}
