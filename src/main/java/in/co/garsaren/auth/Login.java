/*
 * Signs an agent in with a user id and password. On creation it reads a remember file; if that
 * holds a user id, the fields are prefilled. If a stored "txn_key" is also non-empty and
 * Utils.getPref returns non-null, it goes straight to MainActivity. Tapping login checks both
 * fields, can write the user id to the remember file, and runs AsyncCallWS, which posts
 * "LoginRequest" in the background. A success reply is copied key by key into stored data through
 * Utils.saveData before MainActivity opens. The txn_key saved there is what the next start checks
 * for automatic sign-in.
 */
package in.co.garsaren.auth;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import in.co.garsaren.R;
import in.co.garsaren.home.MainActivity;
import in.co.garsaren.network.WebMethods;
import in.co.garsaren.network.WebserviceCall;
import in.co.garsaren.util.BaseActivity;
import in.co.garsaren.util.L;
import in.co.garsaren.util.Utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends BaseActivity implements View.OnClickListener {

    private EditText mobileNo;
    private EditText password;
    private Button login;
    private CheckBox checkBox;
    private TextView tv;
    private Context context;
    /**
     * Both values are captured on the login click and read later by the background task, so they
     * must be set before execute.
     */
    private String mobileNumber, pass;
    private String TAG = "Response";
    private String loginDetails = null;
    private String loginCredentials = null;
    private String user_Credential = "user_Credential";
    private ProgressDialog pd;


    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auth_login_activity);
        getSupportActionBar().hide();
        context = this;

        mobileNo = findViewById(R.id.id_email);
        password = findViewById(R.id.id_password);
        login = findViewById(R.id.id_login_btn);
        checkBox = findViewById(R.id.checkbox);
        tv = findViewById(R.id.forgot);

        login.setOnClickListener(this);
        tv.setOnClickListener(this);

        // Null or an empty string means no user was remembered, and the screen stays blank.
        loginDetails = readSourceFile(context, "venusrecharge.txt");

        if (loginDetails != null && !loginDetails.equalsIgnoreCase("")) {
            // A remembered sign-in is stored as the user id alone; a file written as
            // "user&password" is still read.
            String[] cred = loginDetails.split("&");
            // For the split above, the length is 0 only when the text consists solely of '&'
            // characters, such as "&&", because split drops trailing empty strings. In that case
            // the file is reset to empty.
            if (cred.length >= 1) {
                String savedUser = cred[0];
                // "user&secret" gives savedPass "secret", while a plain "user" leaves the password
                // field blank.
                String savedPass = cred.length >= 2 ? cred[1] : "";
                mobileNo.setText(savedUser);
                password.setText(savedPass);

                String response = Utils.getData(context,"txn_key");

                // Automatic sign-in needs both a non-null preference object and a non-empty
                // txn_key. Otherwise the user stays here with the fields already filled.
                if (Utils.getPref(getApplicationContext()) != null) {
                    if(!response.isEmpty()) {
                        Intent loginIntent = new Intent(context, MainActivity.class);
                        startActivity(loginIntent);
                        // finishAffinity closes this activity and those beneath it in the task, so
                        // Back from MainActivity does not return to the login screen.
                        finishAffinity();
                    }else
                        L.toast(context,"Data is not stored in xml");
                }

            } else {
                createSourceFile(context, "", "venusrecharge.txt");
            }
        }
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.forgot) {
            Intent bookIntent = new Intent(getApplicationContext(), ForgotPassword.class);
            startActivity(bookIntent);

        }else if (view.getId() == R.id.id_login_btn) {
            mobileNumber = mobileNo.getText().toString().trim();
            pass = password.getText().toString().trim();

            // The trimmed values are checked in order, so a blank id is reported before a blank
            // password.
            if (TextUtils.isEmpty(mobileNumber)) {
                L.toast(context,"Enter Userid !!!");
            } else if (TextUtils.isEmpty(pass)) {
                L.toast(context,"Enter Password !!!");
            } else {
                // The file is written only when the box is checked. Unchecking it does not clear
                // an id saved earlier.
                if (checkBox.isChecked()) {
                    Log.v("create remember file ", "");
                    // The password is not kept; the saved session key signs in at the next start.
                    loginCredentials = mobileNumber;
                    createSourceFile(context, loginCredentials, "venusrecharge.txt");
                    L.m2("check-->",mobileNumber);
                }
                //Calling Async Task
                AsyncCallWS task = new AsyncCallWS();
                task.execute();

            }
        }
    }
    //Async task

    private class AsyncCallWS extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the UI thread before doInBackground, so the dialog stays up for
            // the whole request.
            pd = new ProgressDialog(context);
            pd = ProgressDialog.show(context, "", "Loading. Please wait...", true);
            pd.setProgress(1);
            pd.setCanceledOnTouchOutside(true);
            Log.i(TAG, "onPreExecute");
        }

        @Override
        protected String doInBackground( Void... params) {
            Log.i(TAG, "doInBackground");
            HashMap<String, String> hashMap = new HashMap<>();

            hashMap.put("mobileNo", mobileNumber);
            hashMap.put("password", pass);
            // The version is sent as a fixed string with every login request.
            hashMap.put("version", "5.0");

            // Only the key names are logged, not their values.
            L.m2("hasmap--->",hashMap.keySet().toString());

             return new WebserviceCall().serviceRequest("LoginRequest", hashMap);
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i(TAG, "onPostExecute");
            L.m2("result_success-->",result);
            pd.dismiss();


            // A reply that does not start with "{", such as an empty string, shows "Not Found !!!"
            // without any parsing.
            if (result.startsWith("{")) {
                try {
                    JSONObject data = new JSONObject(result);

                    if (data.getString("response_code") != null
                            && data.getString("response_code").equals("0")) {
                        L.m2("data-login", data.toString());

                        // Each getString throws if its key is missing. The exception then jumps to
                        // the catch, keeping the keys already saved, and the app does not move on
                        // to MainActivity.
                        Utils.saveData(context,"txn_key",data.getString("txn_key"));
                        Utils.saveData(context,"agent_initial",data.getString("agent_initial"));
                        Utils.saveData(context,"agent_dist_id",data.getString("agent_dist_id"));
                        Utils.saveData(context,"agent_id",data.getString("agent_id"));
                        Utils.saveData(context,"agentName",data.getString("agentName"));
                        Utils.saveData(context,"emailId",data.getString("emailId"));
                        Utils.saveData(context,"mobile_number",data.getString("mobile_number"));
                        Utils.saveData(context,"balance",data.getString("balance"));
                        Utils.saveData(context,"app_text",data.getString("app_text"));
                        Utils.saveData(context,"DMRUrl",data.getString("DMRUrl"));
                        Utils.saveData(context,"walletStatus",data.getString("walletStatus"));
                        Utils.saveData(context,"DMR",data.getString("DMR"));
                        Utils.saveData(context,"Status",data.getString("Status"));
                        Utils.saveData(context,"supportNo",data.getString("supportNo"));
                        Utils.saveData(context,"VenusAEPSID",data.getString("VenusAEPSID"));
                        Utils.saveData(context,"response_message",data.getString("response_message"));
                        // The WebMethods constants serve as both the JSON key and the storage key,
                        // so readers can look values up with the same constant.
                        Utils.saveData(context,WebMethods.BILL_PAY_URL,data.getString(WebMethods.BILL_PAY_URL));
                        Utils.saveData(context,WebMethods.TICKET_URL,data.getString(WebMethods.TICKET_URL));
                        Utils.saveData(context,WebMethods.TICKET_DETAILS_URL,data.getString(WebMethods.TICKET_DETAILS_URL));
                        Utils.saveData(context,WebMethods.BALANCE_REQ_URL,data.getString(WebMethods.BALANCE_REQ_URL));
                        Utils.saveData(context,WebMethods.W2W_URL,data.getString(WebMethods.W2W_URL));

                        Intent intent = new Intent(context, MainActivity.class);
                        startActivity(intent);
                        finishAffinity();

                    } else if (data.get("response_code") != null
                            && data.get("response_code").equals("1")) {
                        L.toast(context, (String) data.get("response_message"));

                    } else {
                        // Any other code, such as "2", gets this generic message instead of the
                        // server's text.
                        L.toast(context,"Wrong UserName or Password !!!");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
               L.toast(context,"Not Found !!!");
            }
        }

    }


}//End Class
