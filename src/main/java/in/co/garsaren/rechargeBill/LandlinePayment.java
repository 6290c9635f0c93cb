/*
 * Collects a landline number, amount and contact number, shows them in a confirmation dialog, and
 * then either pays from the wallet through a request URL or hands the details to
 * ObroNexPaymentActivity. The wallet path stores the finished URL in url and starts this activity
 * as a Runnable on a new thread. run() puts the parsed reply in data and signals handler, which
 * reads it on the main thread, so url must be set before the thread starts. Both paths end on
 * SuccessfulDetails through showSuccess, which reads mob, amt and spinnerselected from the last
 * submit.
 */
package in.co.garsaren.rechargeBill;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;

import in.co.garsaren.R;
import in.co.garsaren.obronex.ObroNexPaymentActivity;
import in.co.garsaren.network.NetworkConnection;
import in.co.garsaren.util.BaseActivity;
import in.co.garsaren.util.L;
import in.co.garsaren.util.Utils;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class LandlinePayment extends BaseActivity implements Runnable{
	TextInputEditText account_no, contact, amount;
	/**
	 * url is written by the wallet button on the main thread and read by run() on the worker
	 * thread started right after it is set.
	 */
	private String url,response,operator,billpay_Url, mob, amt, agent_id,contactno;
    private String user_Credential="user_Credential";

	public static String[] bill_landline_key = {"BSNL Landline",
		"Airtel Landline",
		"MTNL Delhi Landline",
		"Tikona Broadband",
		"Reliance Landline"};

	/**
	 * Written by the worker thread in run() and read by handler only after that thread has sent
	 * its message.
	 */
	private JSONObject data=null;
	MaterialAutoCompleteTextView landline_spiner;
	Button landline_submit;
	NetworkConnection netcon = null;
	/**
	 * Sent as the ST parameter of every wallet request from this screen.
	 */
	private String ser_sel="MobileBill";
	private ProgressDialog pd;
	private String spinnerselected = "";
	private String txn_key = "";
	private static final int OBRONEX_REQUEST = 101;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_landline_payment_activity);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle("Landline Bill Payment");
		response = Utils.getData(getApplicationContext(), user_Credential);
		billpay_Url = Utils.getData(getApplicationContext(), "billpay-url");
		// The stored address has "~" in place of each "/", and this restores the slashes. The
		// request below appends "param=..." directly to it, so the stored value must already end
		// where a query parameter can begin.
		billpay_Url = billpay_Url.replaceAll("~","/");
		agent_id = Utils.getData(getApplicationContext(), "agent_id");

		txn_key = Utils.getData(getApplicationContext(), "txn_key");

		account_no=findViewById(R.id.et_landline_no);
		amount = findViewById(R.id.et_amount);
		contact=findViewById(R.id.et_contact_no);


        landline_spiner=findViewById(R.id.mactv_operator);
        // Sorts the shared static array in place, so the dropdown lists the names alphabetically.
        Arrays.sort(OperatorCode.bill_landline_key);
		ArrayAdapter adapter = new ArrayAdapter(this, R.layout.spinner_item,OperatorCode.bill_landline_key);
        adapter.setDropDownViewResource(R.layout.spinner_textview_layout);
        landline_spiner.setAdapter(adapter);

		landline_submit=findViewById(R.id.btn_paybill);
		landline_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                mob = account_no.getText().toString();
                amt = amount.getText().toString();
                contactno = contact.getText().toString();

				// Each field is checked only for being empty, in the order number, amount,
				// contact, and only the first failure is shown.
				if ("".equals(mob)) {
					L.toast(LandlinePayment.this, "Enter Valid LandLine Number");
				} else if (amt.equals("")) {
					L.toast(LandlinePayment.this, "Enter Valid Amount");
				} else if ("".equals(contactno)) {
					L.toast(LandlinePayment.this, "Enter Valid Contact Number");
				} else {
                    // The operator code is looked up by the dropdown's current text, which is also
                    // what the confirmation and success screens show.
                    operator = OperatorCode.operator_value.get(landline_spiner.getText().toString());
					spinnerselected = landline_spiner.getText().toString();

					final Dialog dialog = Utils.getDialog(LandlinePayment.this, R.layout.activity_sure_ask);
					TextView btn_wallet = dialog.findViewById(R.id.btn_wallet);
					TextView btn_obronex = dialog.findViewById(R.id.btn_obronex);
					TextView tv_close = dialog.findViewById(R.id.tv_close);
					TextView amtt = dialog.findViewById(R.id.id_sure_ask_amount);
					TextView operatorr = dialog.findViewById(R.id.id_sure_ask_operator);
					TextView mobb = dialog.findViewById(R.id.id_sure_ask_mobileno);
					TextView mobileText = dialog.findViewById(R.id.id_sure_ask_mobileno_text);
					// The confirmation layout is shared, so its number label is renamed for a
					// landline.
					mobileText.setText("Landline No");
					mobb.setText(mob);
					amtt.setText(amt);
					operatorr.setText(spinnerselected);


					btn_wallet.setOnClickListener(view -> {
						pd = new ProgressDialog(LandlinePayment.this);
						// pd stays on screen until handler dismisses it after the worker thread
						// finishes.
						pd = ProgressDialog.show(LandlinePayment.this, "", "Loading. Please wait...", true);
						pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						// txn_key must stay the last parameter because the log line below cuts the
						// URL at the last "&txn_key=". Typed values are encoded, so an "&" or "=" in
						// them stays inside their own parameter.
						url = billpay_Url + "param=MobileLandline&agent_id=" + agent_id + "&OP=" + operator + "&ST=" + ser_sel + "&AMT=" + Uri.encode(amt) + "&CN=" + Uri.encode(mob) + "&CIR=ALL&AD1=" + Uri.encode(contactno)+"&txn_key="+txn_key;

						// log the request without the transaction key
						L.m2("LandlinePayment", url.substring(0, url.lastIndexOf("&txn_key=")));
						// run() does the network call off the main thread, and handler takes the
						// result back to it.
						Thread thread = new Thread(LandlinePayment.this);
						thread.start();
						dialog.cancel();
					});
					btn_obronex.setOnClickListener(v1 -> {
						Intent intent = new Intent(getApplicationContext(), ObroNexPaymentActivity.class);
						intent.putExtra("amount", amt);
						intent.putExtra("operator", spinnerselected);
						intent.putExtra("consumer_mob", mob);
						intent.putExtra("pay_key", "landline");
						startActivityForResult(intent, OBRONEX_REQUEST);
						dialog.cancel();
					});
					tv_close.setOnClickListener(view -> dialog.cancel());
					dialog.show();
				}
			}
		});
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * the UI. Codes are compared as strings: "0" or "1" saves the returned balance and opens the
	 * success screen, "2" shows the server's message, and anything else shows a generic toast. For
	 * example, {"response-code":"1","balance":"250.00","response-message":"Done"} stores "250.00"
	 * under "balance". A missing key throws a JSONException, which is only printed, after pd has
	 * already been dismissed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				pd.dismiss();
				L.m2("LandlinePayment",String.valueOf(data));
					if ((data.get("response-code") != null) &&((data.get("response-code").equals("0")) || (data.get("response-code").equals("1"))))
					{
						SharedPreferences.Editor prefsEditor = getSharedPreferences("myPrefs",MODE_PRIVATE).edit();
						prefsEditor.putString("balance",data.get("balance").toString());
						// commit() writes synchronously before the success screen opens.
						prefsEditor.commit();

						showSuccess(data.get("response-message").toString());
					}
						else if((data.get("response-code")!=null)&&(data.get("response-code").equals("2")))
						{
							L.toast(LandlinePayment.this,(String) data.get("response-message"));
						}
						else
						{
							L.toast(LandlinePayment.this,"Unable To Process Your Request. Please try later.");
                        }
            } catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A card payment's result: success opens the wallet path's screen, any other result shows msg.
		if (requestCode == OBRONEX_REQUEST) {
			if (resultCode == RESULT_OK) showSuccess(data.getStringExtra("msg"));
			else if (data != null) L.showDialog(LandlinePayment.this, "Status", data.getStringExtra("msg"));
		}
	}

	/**
	 * The activity is not finished here, so Back from the success screen returns to this form.
	 */
	private void showSuccess(String responce) {
		Intent in1 = new Intent();
		in1.setClass(LandlinePayment.this, SuccessfulDetails.class);
		in1.putExtra("responce", responce);
		in1.putExtra("mobileno", mob);
		in1.putExtra("requesttype", "landline");
		in1.putExtra("operator", spinnerselected);
		in1.putExtra("amount", amt);
		startActivity(in1);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

			case android.R.id.home:
				// The action bar's up arrow behaves like Back.
				super.onBackPressed();
				break;
		}
		return super.onOptionsItemSelected(item);

	}


	@Override
	public void run() {
		// Runs on the worker thread started by the wallet button and builds a new connection for
		// each request.
		netcon=new NetworkConnection();

		try
		{
			// If this throws, data keeps its earlier value, which is null on the first attempt.
			data=netcon.getResponse(url);


		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Sent whether or not the request succeeded, so the progress dialog is always dismissed.
		handler.sendEmptyMessage(0);
	}
	
	

}
