/*
 * Builds a fund-request form that collects a deposit amount, date, branch and bank, then shows
 * extra fields chosen by the payment mode and sends everything as a FundRequest web-service call.
 * onCreateView wires the views: the mode dropdown's listener switches which input layouts are
 * visible and relabels them, the two date fields open pickers, and the submit button validates in
 * a fixed order. Only when every check passes does it copy the mode-dependent inputs into fields
 * and start FundRequestAsync, which maps them to request keys off the main thread, then reads
 * response_code and either shows a success dialog or a toast.
 */
package in.co.garsaren.walletServices;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import in.co.garsaren.R;
import in.co.garsaren.home.MainActivity;
import in.co.garsaren.network.WebserviceCall;
import in.co.garsaren.util.BaseFragment;
import in.co.garsaren.util.L;
import in.co.garsaren.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * agent_id and txn_key are read from stored data in onCreateView and sent with every request;
 * selectedBank and selectedMode are set only by the dropdown listeners.
 */
public class FundRequestFragment extends BaseFragment {
	private Context context;
	private EditText edit_fund_depositor_name,edit_fund_account,edit_fund_customer_bank_name,edit_customer_branch_name,edit_cheque_date;
	private TextInputLayout hide_show_1,hide_show_2,hide_show_3,hide_show_4,hide_show_date;
	private Button brequest;
	private TextInputEditText remarks, damount, branchName, fromDateEtxt;
	private ImageView iv_qr_code;
	private MaterialAutoCompleteTextView bank_details, spinnerMode;
	/**
	 * Bank names offered in the bank dropdown; the chosen string is sent unchanged as BankName.
	 */
	private String[] details = {"SBI Bank","ICICI Bank","Bank of India"};
	/**
	 * These strings must match the case-insensitive comparisons in the mode listener, the submit
	 * checks and doInBackground; a mode added here without matching branches reaches the "Wrong
	 * mode selected!" toast and gets no mode-specific request keys.
	 */
	private String[] detail_type = {"CASH","CHEQUE/DD","E-TRANSFER","NEFT","QR Code"};
	private String agent_id;
	private Communication comm;
	/**
	 * Snapshot of the mode fields taken at submit time. NameTxnIdNumber holds whatever is in the
	 * shared first field: customer name for CASH, cheque/DD number for CHEQUE/DD, bank transaction
	 * id for E-TRANSFER and NEFT; doInBackground routes it to the matching key.
	 */
	private String NameTxnIdNumber,ChequeDDdate,CustomerBankName,AccountNumber,CustomerBranchName,Remark;
	private ProgressDialog pd;
	private SimpleDateFormat dateFormatter;
	private DatePickerDialog fromDatePickerDialog;
	private String selectedBank;
	/**
	 * Replaced by the stored value in onCreateView before any request can be sent.
	 */
	private String txn_key="";
	private String selectedMode;

	/** Must be implemented by the host activity. */
	public interface Communication {	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must implement Communication, otherwise this cast throws ClassCastException
		// when the fragment attaches.
		comm = (Communication) context;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.txn_balance_request_fund_request_fragment, container, false);
		// Keeps the soft keyboard hidden when the form first appears.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		context = getActivity();
		// Both values are read from stored app data once per view creation and reused by every
		// request from this view.
		agent_id = Utils.getData(context, "agent_id");
		txn_key = Utils.getData(context, "txn_key");
		// The fixed US locale keeps the digits and the yyyy-MM-dd shape stable whatever the device
		// language is.
		dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		iv_qr_code = view.findViewById(R.id.iv_qr_code);
		remarks = view.findViewById(R.id.id_balance_request_remarks);
		damount = view.findViewById(R.id.id_balance_request_amount);
		branchName = view.findViewById(R.id.id_balance_request_branchname);
		fromDateEtxt = view.findViewById(R.id.id_balance_request_ddate);
		bank_details = view.findViewById(R.id.id_balancerequest_bank);
		spinnerMode = view.findViewById(R.id.id_balancerequest_mode);
		brequest = view.findViewById(R.id.id_balance_request_submit);
		hide_show_1 = view.findViewById(R.id.hide_show_1);
		hide_show_2 = view.findViewById(R.id.hide_show_2);
		hide_show_3 = view.findViewById(R.id.hide_show_3);
		hide_show_4 = view.findViewById(R.id.hide_show_4);
		hide_show_date = view.findViewById(R.id.hide_show_date);
		edit_fund_depositor_name = view.findViewById(R.id.edit_fund_depositor_name);
		edit_fund_account = view.findViewById(R.id.edit_fund_account);
		edit_fund_customer_bank_name = view.findViewById(R.id.edit_fund_customer_bank_name);
		edit_customer_branch_name = view.findViewById(R.id.edit_customer_branch_name);
		edit_cheque_date = view.findViewById(R.id.edit_cheque_date);
		// Every mode-specific section starts hidden and appears only after a mode is picked;
		// submitting before that stops at the selectedMode null check.
		hide_show_1.setVisibility(View.GONE);
		hide_show_2.setVisibility(View.GONE);
		hide_show_3.setVisibility(View.GONE);
		hide_show_4.setVisibility(View.GONE);
		hide_show_date.setVisibility(View.GONE);
		iv_qr_code.setVisibility(View.GONE);
		// Date fields are filled only through the date picker
		fromDateEtxt.setInputType(InputType.TYPE_NULL);
		fromDateEtxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setDateTimeField();
			}
		});
		edit_cheque_date.setInputType(InputType.TYPE_NULL);
		edit_cheque_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setDateTimeCheque();
			}
		});
		// The same row layout serves both the closed field and its dropdown list.
		ArrayAdapter arrayAdapter = new ArrayAdapter(context, R.layout.spinner_textview_layout, details);
		arrayAdapter.setDropDownViewResource(R.layout.spinner_textview_layout);
		bank_details.setAdapter(arrayAdapter);
		ArrayAdapter arrayAdapter2 = new ArrayAdapter(context, R.layout.spinner_textview_layout, detail_type);
		arrayAdapter2.setDropDownViewResource(R.layout.spinner_textview_layout);
		spinnerMode.setAdapter(arrayAdapter2);
		// selectedBank stays null until a bank is picked, and submission refuses to go ahead
		// while it is null.
		bank_details.setOnItemClickListener((adapterView, view1, position, id) -> {
			if (position > -1){
				selectedBank = adapterView.getItemAtPosition(position).toString();
			}else {
				selectedBank = null;
			}
		});
		// Each mode shows its own set of layouts and rewrites their hints; the CASH, CHEQUE/DD,
		// E-TRANSFER and NEFT branches also clear all five mode inputs so a value typed under a
		// previous mode is not carried over. Example: switching from CASH to CHEQUE/DD hides the
		// account field, shows the bank, branch and date fields, and turns the first field
		// numeric.
		spinnerMode.setOnItemClickListener((adapterView, modeView, position, id) -> {
			if (position==-1){
				selectedMode = null;
			}else{
				selectedMode = adapterView.getItemAtPosition(position).toString();
				if (selectedMode.equalsIgnoreCase("CASH")){
					hide_show_1.setVisibility(View.VISIBLE);
					hide_show_2.setVisibility(View.VISIBLE);
					hide_show_3.setVisibility(View.GONE);
					hide_show_4.setVisibility(View.GONE);
					hide_show_date.setVisibility(View.GONE);
					iv_qr_code.setVisibility(View.GONE);
					hide_show_1.setHint("Customer Name");
					hide_show_2.setHint("Account Number");
					edit_fund_depositor_name.setInputType(InputType.TYPE_CLASS_TEXT);
					edit_fund_depositor_name.setText("");
					edit_fund_account.setText("");
					edit_fund_customer_bank_name.setText("");
					edit_customer_branch_name.setText("");
					edit_cheque_date.setText("");
				}else if (selectedMode.equalsIgnoreCase("CHEQUE/DD")){
					hide_show_1.setVisibility(View.VISIBLE);
					hide_show_2.setVisibility(View.GONE);
					hide_show_3.setVisibility(View.VISIBLE);
					hide_show_4.setVisibility(View.VISIBLE);
					hide_show_date.setVisibility(View.VISIBLE);
					iv_qr_code.setVisibility(View.GONE);
					hide_show_1.setHint("Cheque/DD Number");
					hide_show_date.setHint("Cheque/DD Date");
					hide_show_3.setHint("Customer Bank Name");
					hide_show_4.setHint("Customer Bank Branch Name");
					edit_fund_depositor_name.setText("");
					// Cheque/DD numbers are digits, so the shared first field switches to a number
					// keyboard here; CASH, E-TRANSFER and NEFT switch it back to text.
					edit_fund_depositor_name.setInputType(InputType.TYPE_CLASS_NUMBER);
					edit_fund_account.setText("");
					edit_fund_customer_bank_name.setText("");
					edit_customer_branch_name.setText("");
					edit_cheque_date.setText("");
				}else if (selectedMode.equalsIgnoreCase("E-TRANSFER")){
					hide_show_1.setVisibility(View.VISIBLE);
					hide_show_2.setVisibility(View.VISIBLE);
					hide_show_3.setVisibility(View.GONE);
					hide_show_4.setVisibility(View.GONE);
					hide_show_date.setVisibility(View.GONE);
					iv_qr_code.setVisibility(View.GONE);
					hide_show_1.setHint("Bank Transaction Id");
					hide_show_2.setHint("Customer A / c Number");
					edit_fund_depositor_name.setInputType(InputType.TYPE_CLASS_TEXT);
					edit_fund_depositor_name.setText("");
					edit_fund_account.setText("");
					edit_fund_customer_bank_name.setText("");
					edit_customer_branch_name.setText("");
					edit_cheque_date.setText("");
				}else if (selectedMode.equalsIgnoreCase("NEFT")){
					hide_show_1.setVisibility(View.VISIBLE);
					hide_show_2.setVisibility(View.VISIBLE);
					hide_show_3.setVisibility(View.GONE);
					hide_show_4.setVisibility(View.GONE);
					hide_show_date.setVisibility(View.GONE);
					iv_qr_code.setVisibility(View.GONE);
					hide_show_1.setHint("Bank Transaction Id");
					hide_show_2.setHint("Customer A / c Number");
					edit_fund_depositor_name.setInputType(InputType.TYPE_CLASS_TEXT);
					edit_fund_depositor_name.setText("");
					edit_fund_account.setText("");
					edit_fund_customer_bank_name.setText("");
					edit_customer_branch_name.setText("");
					edit_cheque_date.setText("");
				}else if("QR Code".equalsIgnoreCase(selectedMode)) {
					hide_show_1.setVisibility(View.GONE);
					hide_show_2.setVisibility(View.GONE);
					hide_show_3.setVisibility(View.GONE);
					hide_show_4.setVisibility(View.GONE);
					iv_qr_code.setVisibility(View.VISIBLE);
				}else{
					// Reached only for a string outside the expected modes; selectedMode still
					// keeps that value.
					L.toast(context,"Wrong mode selected!");
				}
			}
		});
		// Checks run in order and stop at the first failure, so the user sees one toast at a time.
		// The null check on selectedMode comes before any mode comparison, which keeps the
		// equalsIgnoreCase calls below from throwing.
		brequest.setOnClickListener(v -> {
			// Every check below runs only when a connection is available; otherwise the offline
			// toast is the only feedback.
			if (isConnectionAvailable()) {
				if (TextUtils.isEmpty(damount.getText().toString().trim())) {
					damount.requestFocus();
					L.toast(context,"Enter Deposit Amount!");
				} else if (fromDateEtxt.getText().toString().trim().length() <= 0) {
					fromDateEtxt.requestFocus();
					L.toast(context,"Select Deposit Date. ");
				} else if (TextUtils.isEmpty(branchName.getText().toString().trim())) {
					branchName.requestFocus();
					L.toast(context,"Enter Branch Name!");
				} else if (selectedBank==null) {
					L.toast(context,"Select Bank Name!");
				} else if (selectedMode==null) {
					L.toast(context,"Select Payment Mode!");
				} else if (selectedMode.equalsIgnoreCase("CASH") && TextUtils.isEmpty(edit_fund_depositor_name.getText().toString().trim())) {
					edit_fund_depositor_name.requestFocus();
					L.toast(context,"Enter Customer Name");
				} else if (selectedMode.equalsIgnoreCase("CASH") && TextUtils.isEmpty(edit_fund_account.getText().toString().trim())) {
					edit_fund_account.requestFocus();
					L.toast(context,"Enter Account Number");
				} else if (selectedMode.equalsIgnoreCase("CHEQUE/DD") && TextUtils.isEmpty(edit_fund_depositor_name.getText().toString().trim())) {
					edit_fund_depositor_name.requestFocus();
					L.toast(context,"Enter Cheque / DD Number");
				} else if (selectedMode.equalsIgnoreCase("CHEQUE/DD") && TextUtils.isEmpty(edit_cheque_date.getText().toString().trim())) {
					// No requestFocus here because the cheque date field takes no typed input and
					// is filled only through its picker.
					L.toast(context,"Enter Cheque / DD Date");
				} else if (selectedMode.equalsIgnoreCase("E-TRANSFER") && TextUtils.isEmpty(edit_fund_depositor_name.getText().toString().trim())) {
					edit_fund_depositor_name.requestFocus();
					L.toast(context,"Enter Transaction Id");
				} else if (selectedMode.equalsIgnoreCase("NEFT") && TextUtils.isEmpty(edit_fund_depositor_name.getText().toString().trim())) {
					edit_fund_depositor_name.requestFocus();
					L.toast(context, "Enter Transaction Id");
				} else if (selectedMode.equalsIgnoreCase("QR Code") && TextUtils.isEmpty(remarks.getText().toString().trim())) {
					remarks.requestFocus();
					L.toast(context, "Enter Remark With Transaction No.");
				} else {
					// Mode inputs are copied into fields on the main thread at submit, and
					// doInBackground maps these fields to request keys.
					Remark = remarks.getText().toString().trim();
					NameTxnIdNumber = edit_fund_depositor_name.getText().toString().trim();
					AccountNumber = edit_fund_account.getText().toString().trim();
					ChequeDDdate = edit_cheque_date.getText().toString().trim();
					CustomerBankName = edit_fund_customer_bank_name.getText().toString().trim();
					CustomerBranchName = edit_customer_branch_name.getText().toString().trim();
					// A fresh task per submit, since an AsyncTask instance can be executed only
					// once.
					FundRequestAsync fundRequestAsync = new FundRequestAsync();
					fundRequestAsync.execute();
				}
			} else {
				L.toast(context, "No Internet Connection!");
			}
		});
		return view;
	}
	/**
	 * Opens a picker on today's date and writes the chosen day as yyyy-MM-dd into the deposit date
	 * field. Calendar months are zero-based, so a picked monthOfYear of 0 with day 9 formats as
	 * yyyy-01-09.
	 */
	private void setDateTimeField() {
		Calendar newCalendar = Calendar.getInstance();
		fromDatePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				Calendar newDate = Calendar.getInstance();
				newDate.set(year, monthOfYear, dayOfMonth);
				fromDateEtxt.setText(dateFormatter.format(newDate.getTime()));
			}
		}, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
		// A max date one second before now caps the picker at today, so a deposit cannot be dated
		// in the future.
		fromDatePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000);
		fromDatePickerDialog.show();
	}
	/**
	 * Same picker as setDateTimeField but writing into the cheque/DD date field; both store their
	 * dialog in fromDatePickerDialog, which holds only the most recent one.
	 */
	private void setDateTimeCheque() {
		Calendar newCalendar = Calendar.getInstance();
		fromDatePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				Calendar newDate = Calendar.getInstance();
				newDate.set(year, monthOfYear, dayOfMonth);
				edit_cheque_date.setText(dateFormatter.format(newDate.getTime()));
			}
		}, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
		fromDatePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000);
		fromDatePickerDialog.show();
	}
	/**
	 * onPreExecute shows a progress dialog, doInBackground builds the parameter map and waits on
	 * the web call, and onPostExecute dismisses the dialog and interprets the JSON reply.
	 */
	private class FundRequestAsync extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(context);
			pd = ProgressDialog.show(context, "", "Loading. Please wait...", true);
			pd.setProgress(1);
			// Touching outside closes the progress dialog, but the request keeps running and
			// onPostExecute still handles the reply.
			pd.setCanceledOnTouchOutside(true);
		}
		@Override
		protected String doInBackground(Void... arg0) {
			HashMap<String, String> hashMap = new HashMap();
			hashMap.put("agent_id", agent_id);
			hashMap.put("txn_key", txn_key);
			hashMap.put("Amount", damount.getText().toString().trim());
			hashMap.put("PaymentDate", fromDateEtxt.getText().toString().trim());
			hashMap.put("BankName", selectedBank);
			hashMap.put("BranchName", branchName.getText().toString().trim());
			// PaymentMode is sent as the displayed mode string, for example CHEQUE/DD.
			hashMap.put("PaymentMode", selectedMode);

			// The CASH, CHEQUE/DD, E-TRANSFER and NEFT branches each fill all seven detail keys,
			// putting the shared first-field value under the key for that mode and empty strings
			// under the rest; for CASH, name and account go to DepositerName and AgentAccountNo.
			if (selectedMode.equalsIgnoreCase("CASH")) {
				hashMap.put("BankTxnId", "");
				hashMap.put("AgentAccountNo", AccountNumber);
				hashMap.put("DepositerName", NameTxnIdNumber);
				hashMap.put("ChequeDDNo", "");
				hashMap.put("ChequeDDDate", "");
				hashMap.put("ChequeDDIssueBank", "");
				hashMap.put("ChequeDDIssueBankBranch", "");
			} else if (selectedMode.equalsIgnoreCase("CHEQUE/DD")) {
				hashMap.put("BankTxnId", "");
				hashMap.put("AgentAccountNo", "");
				hashMap.put("DepositerName", "");
				hashMap.put("ChequeDDNo", NameTxnIdNumber);
				hashMap.put("ChequeDDDate", ChequeDDdate);
				hashMap.put("ChequeDDIssueBank", (CustomerBankName == null) ? "" : CustomerBankName);
				hashMap.put("ChequeDDIssueBankBranch", (CustomerBranchName == null) ? "" : CustomerBranchName);
			} else if (selectedMode.equalsIgnoreCase("E-TRANSFER")) {
				hashMap.put("BankTxnId", NameTxnIdNumber);
				hashMap.put("AgentAccountNo", (AccountNumber == null) ? "" : AccountNumber);
				hashMap.put("DepositerName", "");
				hashMap.put("ChequeDDNo", "");
				hashMap.put("ChequeDDDate", "");
				hashMap.put("ChequeDDIssueBank", "");
				hashMap.put("ChequeDDIssueBankBranch", "");
			} else if (selectedMode.equalsIgnoreCase("NEFT")) {
				hashMap.put("BankTxnId", NameTxnIdNumber);
				hashMap.put("AgentAccountNo", (AccountNumber == null) ? "" : AccountNumber);
				hashMap.put("DepositerName", "");
				hashMap.put("ChequeDDNo", "");
				hashMap.put("ChequeDDDate", "");
				hashMap.put("ChequeDDIssueBank", "");
				hashMap.put("ChequeDDIssueBankBranch", "");
			}
			// Remark is sent for every mode, as an empty string when not set; for QR Code it
			// carries the transaction number the submit check demanded.
			hashMap.put("Remark", (Remark != null) ? Remark : "");
			// Keep the transaction key out of the log
			HashMap<String, String> logMap = new HashMap<>(hashMap);
			logMap.put("txn_key", "***");
			L.m2("hashMap-->", logMap.toString());

			// serviceRequest returns the reply as a string on this background thread, and that
			// string is passed to onPostExecute.
			return new WebserviceCall().serviceRequest("FundRequest", hashMap);
		}
		@Override
		protected void onPostExecute(String result) {
			L.m2("FundRequest_success--", result);
			// Dismissed before parsing so the progress dialog closes whatever the reply holds.
			pd.dismiss();
			try {
				JSONObject jsonObject = new JSONObject(result);
				// response_code is compared as a string: "0" shows the success dialog with
				// response_message and TransactionId, "1" toasts the server's message, anything
				// else the generic toast. getString throws JSONException when a key is absent,
				// which lands in the catch and shows nothing to the user.
				if (jsonObject.getString("response_code") != null && jsonObject.getString("response_code").equals("0")) {
					L.m2("FundRequest_enter-->", jsonObject.toString());
					successDialogShow(jsonObject.getString("response_message"), jsonObject.getString("TransactionId"));
				} else if (jsonObject.getString("response_code") != null && jsonObject.get("response_code").equals("1")) {
					L.toast(context, (String) jsonObject.get("response_message"));
				} else {
					L.toast(context, "Something went wrong !!!");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		/**
		 * The dialog is not cancelable, so Done is the only way out; it starts MainActivity with
		 * CLEAR_TOP, which drops activities stacked above it in the task.
		 */
		private void successDialogShow(String response_message, String txn_id) {
			LayoutInflater inflater = getLayoutInflater();
			View alertLayout = inflater.inflate(R.layout.fund_request_success_dialog, null);
			TextView fund_success_msg = alertLayout.findViewById(R.id.fund_success_msg);
			TextView fund_txn_id = alertLayout.findViewById(R.id.fund_txn_id);
			fund_success_msg.setText(response_message);
			fund_txn_id.setText("Transaction Id : " + txn_id);
			AlertDialog.Builder alert = new AlertDialog.Builder(context);
			alert.setTitle("Success");
			alert.setView(alertLayout);
			alert.setCancelable(false);
			alert.setPositiveButton("Done", (dialogInterface, which) -> {
				Intent i = new Intent(context, MainActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			});
			AlertDialog dialog = alert.create();
			dialog.show();
		}
	}
}
