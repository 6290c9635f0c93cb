/*
 * Screen for recharging a data card. It loads operators from the "OperatorList" web call into a
 * dropdown, checks the chosen operator, connection number and amount, asks for confirmation in a
 * dialog, and then sends a "Recharge" call. Two AsyncTask inner classes run these calls off the
 * main thread and share the activity's fields. AsyncOperator fills OperatorList and the adapter,
 * the dropdown listener sets listModel and spinnerselected, the submit handler stores mob and amt,
 * and AsyncCallWS reads all of them. The recharge can only go out after an operator is picked,
 * since the submit handler checks spinnerselected first.
 */
package in.co.garsaren.rechargeBill;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;

import in.co.garsaren.R;
import in.co.garsaren.network.WebserviceCall;
import in.co.garsaren.network.model.rechargeBill.OperatorListModel;
import in.co.garsaren.util.BaseActivity;
import in.co.garsaren.util.CustomAdaptorClass;
import in.co.garsaren.util.L;
import in.co.garsaren.util.Service;
import in.co.garsaren.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Datacard_recharge extends BaseActivity {

    private static final int OBRONEX_REQUEST = 101;
    private Context context;
    /**
     * Agent id and transaction key are read from stored data in onCreate; agent_id goes with both
     * web calls, txn_key only with the recharge.
     */
    private String agent_id;
    /**
     * Shared by both tasks: each onPreExecute stores a new dialog here, and its onPostExecute
     * dismisses whatever this field then holds.
     */
    private ProgressDialog pd;
    private String txn_key = "";
    private TextInputEditText custmer_id, amount;
    private Button submit_datacard;
    private MaterialAutoCompleteTextView data_dropdown;
    private CustomAdaptorClass operatorAdaptor;
    private ArrayList<OperatorListModel> OperatorList = null;
    /**
     * Operator chosen in the dropdown; AsyncCallWS reads its code, type and name, and
     * spinnerselected mirrors its name for the checks and the confirmation dialog.
     */
    private OperatorListModel listModel = null;
    /**
     * mob and amt are captured from the text fields on submit, and the recharge task sends these
     * captured values.
     */
    private String mob, amt, spinnerselected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_datacard_recharge_activity);

        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        setTitle("Datacard Recharge");
        context = this;
        agent_id = Utils.getData(getApplicationContext(), "agent_id");
        txn_key = Utils.getData(getApplicationContext(), "txn_key");
        custmer_id = findViewById(R.id.et_number);
        amount = findViewById(R.id.et_amount);
        data_dropdown = findViewById(R.id.mactv_operator);
        submit_datacard = findViewById(R.id.btn_recharge);

        // The operator list request starts as soon as the screen opens; the dropdown stays empty
        // until its reply is parsed.
        AsyncOperator task = new AsyncOperator();
        task.execute();
        data_dropdown.setOnItemClickListener((adapterView, view, i, l) -> {
            // The position counts within the adapter's list, which typing in the field filters, so
            // the model is read from the adapter.
            if (i > -1) {
                listModel = (OperatorListModel) adapterView.getItemAtPosition(i);
                spinnerselected = listModel.getOperatorName();
                L.m2("Spinner dth", listModel.getOperatorName());
            } else {
                listModel = null;
                spinnerselected = "";
                L.m2("Spinner dth", "Empty");
            }
        });
        submit_datacard.setOnClickListener(v -> {
            mob = custmer_id.getText().toString();
            amt = amount.getText().toString();

            // spinnerselected is null until an item is clicked, so submitting before choosing an
            // operator stops here.
            if (spinnerselected == null || spinnerselected.isEmpty()) {
                L.toast(getApplicationContext(), "Select Operator");
            } else if ("".equals(mob) || (mob.length() < 10)) {
                custmer_id.requestFocus();
                L.toast(getApplicationContext(), "Enter Valid Connection Number");
            } else if (!Service.isAmount(amt) || (Double.parseDouble(amt) < 10)) {
                amount.requestFocus();
                L.toast(getApplicationContext(), "Enter Valid Amount");
            } else {

                hideKeyBoard(amount);
                // The shared confirmation layout is relabelled for data cards: its number caption
                // becomes "Datacard No" and the wallet button reads "Proceed".
                Dialog dialog = Utils.getDialog(context, R.layout.activity_sure_ask);
                TextView btn_wallet = dialog.findViewById(R.id.btn_wallet);
                TextView btn_obronex = dialog.findViewById(R.id.btn_obronex);
                TextView tv_close = dialog.findViewById(R.id.tv_close);
                TextView amtt = dialog.findViewById(R.id.id_sure_ask_amount);
                TextView operatorr = dialog.findViewById(R.id.id_sure_ask_operator);
                TextView mobb = dialog.findViewById(R.id.id_sure_ask_mobileno);
                TextView rs = dialog.findViewById(R.id.id_sure_ask_mobileno_text);
                rs.setText("Datacard No");
                mobb.setText(mob);
                amtt.setText(amt);
                operatorr.setText(spinnerselected);
                btn_wallet.setText("Proceed");
                btn_wallet.setOnClickListener(view -> {

                    // execute runs onPreExecute at once on the main thread, so the loading dialog
                    // is up before this confirmation dialog is cancelled.
                    Datacard_recharge.AsyncCallWS callWS = new Datacard_recharge.AsyncCallWS();
                    callWS.execute();
                    dialog.cancel();
                });
                // The Obronex option is hidden here, so wallet "Proceed" is the only way to pay.
                Utils.hideView(btn_obronex);
                // Closing only dismisses the dialog; the form keeps its values, so the user can
                // edit and submit again.
                tv_close.setOnClickListener(view -> {
                    dialog.cancel();
                });
                dialog.show();
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;

    }

    /**
     * Sends the recharge using the values set by the submit handler and the dropdown, then opens
     * the success screen or shows the server's message.
     */
    private class AsyncCallWS extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(context);
            // ProgressDialog.show creates and shows an indeterminate dialog, which replaces the
            // instance built on the line before.
            pd = ProgressDialog.show(context, "", "Loading. Please wait...", true);
            pd.setProgress(1);
            // The dialog stays until the reply, so the form cannot send the recharge a second time.
            pd.setCanceledOnTouchOutside(false);

        }

        @Override
        protected String doInBackground(Void... contacts) {
            // service carries the operator type exactly as received in the list, which matched
            // "Data Card" ignoring case.
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("agent_id", agent_id);
            hashMap.put("txn_key", txn_key);
            hashMap.put("OperatorCode", listModel.getOperatorCode());
            hashMap.put("service", listModel.getOperatorType());
            hashMap.put("amount", amt);
            hashMap.put("mobile_no", mob);
            L.m2("hashMap-->", hashMap.toString());
            WebserviceCall webserviceCall = new WebserviceCall();
            return webserviceCall.serviceRequest("Recharge", hashMap);
        }

        @Override
        protected void onPostExecute(String data_success) {
            L.m2("data_success-->", data_success);
            pd.dismiss();
            {
                try {
                    JSONObject jsonObject = new JSONObject(data_success);
                    // Opens the success screen when getString gives "0", or when the raw value
                    // equals the String "1"; any other code shows response_message as a toast.
                    if (jsonObject.getString("response_code") != null && jsonObject.getString("response_code").equals("0") || jsonObject.get("response_code").equals("1")) {
                        L.m2("data_enter-->", jsonObject.toString());
                        // The details screen gets the message, number, operator name and amount,
                        // with requesttype "datacard"; finish removes this form so back does not
                        // return to it.
                        Intent in1 = new Intent(context, SuccessfulDetails.class);
                        in1.putExtra("responce", jsonObject.getString("response_message"));
                        in1.putExtra("mobileno", mob);
                        in1.putExtra("requesttype", "datacard");
                        in1.putExtra("operator", listModel.getOperatorName());
                        in1.putExtra("amount", amt);
                        L.m2("intent--", mob + "--" + listModel.getOperatorName() + "--" + amt + "--" + jsonObject.getString("response_message"));
                        startActivity(in1);
                        finish();
                    } else {
                        L.toast(context, (String) jsonObject.get("response_message"));
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON or lacks an expected key is only printed as a stack
                    // trace; the loading dialog is already dismissed and no message is shown.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Loads the operator list, keeps only data card operators, sorts them by name and puts them in
     * the dropdown.
     */
    private class AsyncOperator extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(context);
            pd = ProgressDialog.show(context, "", "Loading. Please wait...", true);
            pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Unlike the recharge dialog, this one can be dismissed by a tap outside; the dropdown
            // is still filled when the reply arrives.
            pd.setCanceledOnTouchOutside(true);

        }

        @Override
        protected String doInBackground(Void... connection) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("agent_id", agent_id);
            L.m2("hashMap-->", hashMap.toString());
            WebserviceCall webserviceCall = new WebserviceCall();
            return webserviceCall.serviceRequest("OperatorList", hashMap);
        }

        @Override
        protected void onPostExecute(String operatorList_success) {
            L.m2("operatorList_success-->", operatorList_success);
            pd.dismiss();
            {
                try {
                    JSONObject jsonObject = new JSONObject(operatorList_success);
                    // "0" fills the list, "1" shows the server's message, and any other code shows
                    // a generic error.
                    if (jsonObject.getString("response_code") != null && jsonObject.getString("response_code").equals("0")) {
                        L.m2("Resp--operator", jsonObject.toString());
                        JSONArray operatorJsonArray = jsonObject.getJSONArray("OperatorList");
                        // The list is rebuilt from scratch on each successful reply.
                        OperatorList = new ArrayList<>();
                        for (int i = 0; i < operatorJsonArray.length(); i++) {
                            JSONObject obj = operatorJsonArray.getJSONObject(i);
                            // Only entries whose OperatorType equals "Data Card" ignoring case are
                            // kept, so "DATA CARD" passes and "Prepaid" is skipped.
                            if (obj.getString("OperatorType").equalsIgnoreCase("Data Card")) {
                                OperatorListModel operatorListModel = new OperatorListModel();
                                operatorListModel.setOperatorType(obj.getString("OperatorType"));
                                operatorListModel.setOperatorCode(obj.getString("OperatorCode"));
                                operatorListModel.setOperatorName(obj.getString("OperatorName"));
                                OperatorList.add(operatorListModel);
                            }
                        }
                        // String.compareTo orders by character code, so capitals come first:
                        // "Zoom" sorts before "airtel".
                        Collections.sort(OperatorList, (model1, model2) -> model1.getOperatorName().compareTo(model2.getOperatorName()));
                        ArrayAdapter<OperatorListModel> adapter = new ArrayAdapter<>(Datacard_recharge.this, R.layout.spinner_item, OperatorList);
                        adapter.setDropDownViewResource(R.layout.spinner_textview_layout);
                        // The adapter shows the sorted list; the click listener reads the picked
                        // model back from this adapter.
                        data_dropdown.setAdapter(adapter);
                    } else if (jsonObject.get("response_code") != null && jsonObject.get("response_code").equals("1")) {
                        L.toast(context, (String) jsonObject.get("response_message"));
                    } else {
                        L.toast(context, "Something went wrong !!!");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }
}
