/*
 * Lets an agent change their password. The agent id and transaction key are read from stored data
 * when the screen opens. The submit button trims the three fields, checks them in a fixed order
 * and stops at the first failure with a toast and focus on that field. When every check passes it
 * shows a progress dialog and sends the old and new passwords to the "ChangePass" web service on a
 * background task. The JSON reply is shown in a status dialog, and closing the success dialog also
 * closes the screen.
 */
package in.co.garsaren.accountDetails;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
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
import in.co.garsaren.util.Utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassword extends BaseActivity {
	private Context context;
	private ProgressDialog pd;
	private String agentID,txn_key;
	private TextInputEditText oldpass, newpass, confermpass;
	private String new_pass_text, old_pass_text, con_pass_text,url;
	private JSONObject data = null;
	private  String TAG="Response";
	private Dialog dialog_status;
	private Button submit;
	private SharedPreferences sharedPreferences;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_change_password_activity);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle("Change Password");
		context=this;

		sharedPreferences = getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
		
		agentID = Utils.getData(getApplicationContext(), "agent_id");
		txn_key = Utils.getData(getApplicationContext(), "txn_key");
		L.m2("agentID--", agentID);
		oldpass = findViewById(R.id.old_pass_edit);
		newpass = findViewById(R.id.new_pass_edit);
		confermpass = findViewById(R.id.confirm_pass_edit);
		submit = findViewById(R.id.id_changepassword_submit);
		

		// The click handler stores the trimmed texts in fields, and AsyncCallWS reads them later
		// on its worker thread, so the task must be started only after they are set.
		submit.setOnClickListener(v -> {
			old_pass_text = oldpass.getText().toString().trim();
			new_pass_text = newpass.getText().toString().trim();
			con_pass_text = confermpass.getText().toString().trim();

			// The old password needs at least 5 characters, so "abcd" fails here and "abcde"
			// passes.
			if (TextUtils.isEmpty(old_pass_text)
					|| old_pass_text.length() < 5) {
				oldpass.requestFocus();
				L.toast(context, "Please enter old password !!!");
			} else if (TextUtils.isEmpty(new_pass_text)
					|| new_pass_text.equals(old_pass_text)) {
				newpass.requestFocus();
				L.toast(context,
						"New and old password must not be same !!!");
			} else if (TextUtils.isEmpty(con_pass_text)) {
				confermpass.requestFocus();
				L.toast(context, "Enter Confirm Password !!!");
			} else if (!new_pass_text.equals(con_pass_text)) {
				confermpass.requestFocus();
				L.toast(context,
						"New Password did not match with confirm password !!!");
			} else {
				pd = new ProgressDialog(context);
				// The dialog created on the line before is replaced at once by the one that show()
				// returns.
				pd = ProgressDialog.show(context, "",
						"Loading. Please wait...", true);
				pd.setProgress(1);
				// A touch outside closes only the dialog; the request already started keeps
				// running and its result is still handled.
				pd.setCanceledOnTouchOutside(true);
					AsyncCallWS task = new AsyncCallWS();
					task.execute();
				
			}
		});

	}
	
	/**
	 * The value i is the response code from the server; 0 shows the success icon and makes the
	 * button close the screen, and any other value only closes the dialog.
	 */
	private void changePasswordDialog(String msg, final int i)
	{
		dialog_status = new Dialog(context); 
		dialog_status.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog_status.setContentView(R.layout.alert);
		dialog_status.setCancelable(true);
		
		ImageView image = dialog_status.findViewById(R.id.statusImage);
		TextView text = dialog_status.findViewById(R.id.TextView01);
		Button trans_status = dialog_status.findViewById(R.id.trans_status_button);
		
		text.setText(msg);
		 
		if(i==0)
		{
			image.setImageResource(R.drawable.trnsuccess);
			
			trans_status.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The screen is finished before the dialog is dismissed.
					ChangePassword.this.finish();
					 dialog_status.dismiss();
				}
			});
		}else {
			
			image.setImageResource(R.drawable.failed);
			trans_status.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog_status.dismiss();
				}
			});
		}
		
		dialog_status.show();
	}

	private class AsyncCallWS extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			Log.i(TAG, "onPreExecute");

		}

		@Override
		protected String doInBackground(Void... params) {
			Log.i(TAG, "doInBackground");
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("agent_id", agentID);
			hashMap.put("oldpass", old_pass_text);
			hashMap.put("newpass", new_pass_text);
			hashMap.put("txn_key", txn_key);
			// only the keys are logged; the values are credentials
			L.m2("hashMap--->",hashMap.keySet().toString());
			// The result string is used directly by onPostExecute, which calls startsWith on it
			// straight away.
			return new WebserviceCall().serviceRequest("ChangePass", hashMap);
		}

		@Override
		protected void onPostExecute(String result_changePass) {
			Log.i(TAG, "onPostExecute");
			L.m2("result_changePass-->", result_changePass);
			pd.dismiss();
			// Only a reply starting with "{" is parsed; any other text is reported as "Not Found".
			if(result_changePass.startsWith("{"))
			{
				
				try {
					pd.dismiss();
					JSONObject jsonObject =new JSONObject(result_changePass);
						// Code "0" opens the success dialog. The "1" branch compares the raw value
						// with a String, so it matches only when the code is sent as a JSON
						// string, and any other code gets a generic toast.
						if(jsonObject.getString("response_code")!=null && jsonObject.getString("response_code").equals("0")){
							L.m2("data-changePass",jsonObject.toString());
							changePasswordDialog(jsonObject.getString("response_message")
									, Integer.parseInt(jsonObject.getString("response_code")));
							
						}else if(jsonObject.get("response_code")!=null && jsonObject.get("response_code").equals("1")){
							changePasswordDialog(jsonObject.getString("response_message")
									, Integer.parseInt(jsonObject.getString("response_code")));
							
						}else{
							L.toast(context, "Something went wrong !!!");
						}
				} catch (JSONException e) {
					 
					e.printStackTrace();
				} 
			}else {
				pd.dismiss();
				L.toast(context, "Not Found !!!");
			}
			 
		}
	}

	@Override
	public boolean onSupportNavigateUp() {
		finish();
		return true;
	}

	@Override
	public void onBackPressed() {
		// finish() after super.onBackPressed() ends the screen even if the parent class handles
		// back in another way.
		super.onBackPressed();
		finish();
	}

}
