/*
 * Lets a user request a password reset by mobile number. A click on submit checks the field, shows
 * a blocking progress dialog and runs AsyncCallWS, which sends the number as "mobileNo" to the
 * "ForgetPass" service off the main thread. onPostExecute parses the JSON reply and, for response
 * codes "0" or "1", opens forgetPasswordDialog with the server's message. On success its button
 * also finishes the activity; on failure it only closes the dialog. The pd field is shared between
 * the click handler and the task, so it must be assigned before execute is called.
 */
package in.co.garsaren.auth;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;

import in.co.garsaren.R;
import in.co.garsaren.network.WebserviceCall;
import in.co.garsaren.util.BaseActivity;
import in.co.garsaren.util.L;

import java.util.HashMap;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPassword extends BaseActivity {

    private Button submit;
    private TextInputEditText mob;
    private String TAG = "Response";
    private ProgressDialog pd;
    private Context context;
    private Dialog dialog_status;


    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auth_forgot_password_activity);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        setTitle("Forgot Password");
        context = this;

        mob = findViewById(R.id.email_edit);
        submit = findViewById(R.id.id_forgotpassword_submit);

        submit.setOnClickListener(v -> {
            // The number is rejected when it is blank after trimming or longer than 10 characters;
            // shorter input such as "12345" passes, so only the upper bound is enforced here.
            if (TextUtils.isEmpty(mob.getText().toString().trim()) || mob.getText().toString().trim().length() > 10) {
               L.toast(context,"Enter Mobile Number !!!");
            } else {
                //Calling Async Task
                pd = new ProgressDialog(context);
                // The show call replaces the instance built on the line above. pd must hold a
                // dialog before the task starts because onPostExecute dismisses it.
                pd = ProgressDialog.show(context, "", "Loading. Please wait...", true);
                pd.setProgress(1);
                // A touch outside dismisses only the dialog, not the running task, so the reply
                // still arrives and shows its status dialog.
                pd.setCanceledOnTouchOutside(true);
                AsyncCallWS task = new AsyncCallWS();
                task.execute();

            }
        });
    }
    /**
     * Builds a title-less status dialog from the alert layout. A responseCode of 0 picks the
     * success image and a button that also finishes this activity. Any other code shows the
     * failure image and a button that only dismisses.
     */
    private void forgetPasswordDialog(String msg,
                                      int responseCode) {
        dialog_status = new Dialog(context);

        dialog_status.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_status.setContentView(R.layout.alert);
        dialog_status.setCancelable(true);
        ImageView statusImage = dialog_status.findViewById(R.id.statusImage);
        TextView text = dialog_status.findViewById(R.id.TextView01);
        Button trans_status = dialog_status.findViewById(R.id.trans_status_button);

        text.setText(msg);

        if (responseCode == 0) {
            statusImage.setImageResource(R.drawable.trnsuccess);
            trans_status.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                   dialog_status.dismiss();
                   finish();
                }
            });
        } else {
            statusImage.setImageResource(R.drawable.failed);
            trans_status.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    dialog_status.dismiss();
                }
            });
        }
        dialog_status.show();
    }



    //Async task
    private class AsyncCallWS extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            Log.i(TAG, "onPreExecute");
        }

        @Override
        protected String doInBackground( Void... params) {
            Log.i(TAG, "doInBackground");
            HashMap<String, String> hashMap = new HashMap<>();

            hashMap.put("mobileNo", mob.getText().toString().trim());

            L.m2("hashMap--->",hashMap.toString());

           // The service name and the parameter map go to serviceRequest, and its returned string
           // is handed to onPostExecute on the UI thread.
           return new WebserviceCall().serviceRequest("ForgetPass", hashMap);
        }

        @Override
        protected void onPostExecute( String result) {
            Log.i(TAG, "onPostExecute");
            L.m2("forget_success-->",result);
            pd.dismiss();

            try {
                pd.dismiss();
                // If the reply is not valid JSON, the JSONException is only printed, so the
                // progress dialog closes but no message is shown.
                JSONObject fdata = new JSONObject(result);

                // getString throws when the key is absent, so a reply without response_code lands
                // in the catch rather than reaching the toast. getString also turns a numeric 0
                // into "0", so both forms match here.
                if (fdata.getString("response_code") != null
                        && fdata.getString("response_code").equals("0")) {
                    L.m2("data-forget", fdata.toString());

                    forgetPasswordDialog(
                            fdata.getString("response_message"),
                            Integer.parseInt(fdata.getString("response_code")));

                } else if (fdata.get("response_code") != null
                        && fdata.get("response_code").equals("1")) {

                    forgetPasswordDialog(
                            fdata.getString("response_message"),
                            Integer.parseInt(fdata.getString("response_code")));
                } else {
                   L.toast(context,"Something went wrong !!!");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Up in the action bar behaves the same as the Back button.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
