/*
 * Runs a DTH recharge screen: it loads the operator list, lets the user pick one DTH operator,
 * checks the account number and amount, confirms in a dialog, then posts the recharge. Two
 * AsyncTasks do the network work, one at startup for the operator list and one after the user taps
 * Proceed. They share the agent credentials read in onCreate and one progress-dialog field. The
 * selected operator model is set by the dropdown listener and read later by the recharge task and
 * its result handler. A reply with code 0 or 1 opens SuccessfulDetails and closes this screen;
 * other replies only show a toast.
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

public class Dth_Recharge extends BaseActivity {
    private Context context;
    private ProgressDialog pd;
    private String agent_id, txn_key = "";
    /**
     * Empty means no operator has been chosen. The submit handler checks this field, not
     * listModel, to decide whether an operator is set.
     */
    private String spinnerselected = "";
    private MaterialAutoCompleteTextView dth_dropdown;
    /**
     * Stays null until an OperatorList reply with response_code "0" has been parsed.
     */
    private ArrayList<OperatorListModel> OperatorList = null;
    private OperatorListModel listModel = null;
    private TextInputEditText ac_no, amount;
    private String mob, amt;
    private Button submit_dth;
    private static final int OBRONEX_REQUEST = 101;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_dth__recharge_activity);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        setTitle("DTH Recharge");
        context = Dth_Recharge.this;
        // Both credentials are read once here and reused by every request this screen sends.
        agent_id = Utils.getData(getApplicationContext(), "agent_id");
        txn_key = Utils.getData(getApplicationContext(), "txn_key");
        ac_no = findViewById(R.id.et_number);
        amount = findViewById(R.id.et_amount);
        dth_dropdown = findViewById(R.id.mactv_operator);
        submit_dth = findViewById(R.id.btn_recharge);

        // The operator list loads as soon as the screen opens, so the dropdown stays empty until
        // this task's onPostExecute sets the adapter.
        AsyncOperator task = new AsyncOperator();
        task.execute();
        dth_dropdown.setOnItemClickListener((adapterView, view, i, l) -> {
            if (i > -1) {
                // Position i counts within the adapter's filtered list, so the model shown at that
                // row is read from the adapter.
                listModel = (OperatorListModel) adapterView.getItemAtPosition(i);
                spinnerselected = listModel.getOperatorName();
                L.m2("Spinner dth", listModel.getOperatorName());
            } else {
                listModel = null;
                spinnerselected = "";
                L.m2("Spinner dth", "Empty");
            }
        });

        submit_dth.setOnClickListener(v -> {
            mob = ac_no.getText().toString();
            amt = amount.getText().toString();
            if (spinnerselected.isEmpty()) {
                L.toast(Dth_Recharge.this, "Select Operator");
            } else if ("".equals(mob)) {
                L.toast(Dth_Recharge.this, "Enter Valid Connection Number");
            } else if (!Service.isAmount(amt) || Double.parseDouble(amt) < 10) {
                L.toast(Dth_Recharge.this, "Enter Valid Amount");
            } else {

                // Shows a confirmation dialog with the entered values. The shared layout's
                // mobile-number label is renamed for DTH account numbers.
                final Dialog dialog = Utils.getDialog(context, R.layout.activity_sure_ask);
                TextView btn_wallet = dialog.findViewById(R.id.btn_wallet);
                TextView btn_obronex = dialog.findViewById(R.id.btn_obronex);
                TextView tv_close = dialog.findViewById(R.id.tv_close);
                TextView amtt = dialog.findViewById(R.id.id_sure_ask_amount);
                TextView operatorr = dialog.findViewById(R.id.id_sure_ask_operator);
                TextView mobb = dialog.findViewById(R.id.id_sure_ask_mobileno);
                TextView mobileNoLabel = dialog.findViewById(R.id.id_sure_ask_mobileno_text);
                mobileNoLabel.setText("Account No");
                mobb.setText(mob);

                amtt.setText(amt);
                operatorr.setText(spinnerselected);
                btn_wallet.setText("Proceed");
                btn_wallet.setOnClickListener(view -> {
                    // execute returns at once, so the confirmation dialog closes while the
                    // recharge runs behind its own progress dialog.
                    AsyncCallWS callWS = new AsyncCallWS();
                    callWS.execute();
                    dialog.cancel();
                });

                // Only the Proceed path stays visible in the dialog for this screen.
                Utils.hideView(btn_obronex);

                tv_close.setOnClickListener(view -> dialog.cancel());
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
        // Up navigation behaves like the back button. Returning true reports that the event was
        // handled.
        onBackPressed();
        return true;
    }

    /**
     * Fetches the full operator list for the agent and fills the dropdown with only the DTH
     * entries, sorted by name.
     */
    private class AsyncOperator extends AsyncTask<Void, Void, String> {
        String operatorList_success;

        @Override
        protected void onPreExecute() {
            // Stores the dialog in the shared pd field, which onPostExecute dismisses. The
            // recharge task later reuses the same field.
            pd = new ProgressDialog(context);
            pd = ProgressDialog.show(context, "", "Loading. Please wait...",
                    true);
            pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // The loading dialog for the operator list can be dismissed by tapping outside it,
            // unlike the recharge dialog.
            pd.setCanceledOnTouchOutside(true);
        }

        @Override
        protected String doInBackground(Void... params) {

            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("agent_id", agent_id);
            L.m2("hashMap-->", hashMap.toString());
            WebserviceCall serviceCall = new WebserviceCall();
            operatorList_success = serviceCall.serviceRequest("OperatorList", hashMap);
            return operatorList_success;
        }

        @Override
        protected void onPostExecute(String operators) {
            L.m2("operatorList_success-->", operators);
            pd.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(operators);

                // If response_code is missing, getString throws a JSONException, which the catch
                // below only prints, so the user sees no toast. The same happens with a reply that
                // is not JSON.
                if (jsonObject.getString("response_code") != null && jsonObject.getString("response_code").equals("0")) {
                    L.m2("Resp--operator", jsonObject.toString());

                    JSONArray OperatorListJsonArray = jsonObject.getJSONArray("OperatorList");

                    OperatorList = new ArrayList<>();

                    // Keep only DTH operators
                    for (int i = 0; i < OperatorListJsonArray.length(); i++) {
                        JSONObject obj = OperatorListJsonArray.getJSONObject(i);

                        // The case-insensitive match accepts "DTH", "dth" or "Dth". Entries of any
                        // other type are dropped before the list is sorted.
                        if (obj.getString("OperatorType").equalsIgnoreCase("DTH")) {
                            OperatorListModel operatorListModel = new OperatorListModel();
                            operatorListModel.setOperatorType(obj.getString("OperatorType"));
                            operatorListModel.setOperatorCode(obj.getString("OperatorCode"));
                            operatorListModel.setOperatorName(obj.getString("OperatorName"));
                            OperatorList.add(operatorListModel);
                        }
                    }

                    // String.compareTo orders by character code, so uppercase sorts before
                    // lowercase. For example, "Zee" comes before "airtel".
                    Collections.sort(OperatorList, (o1, o2) -> o1.getOperatorName().compareTo(o2.getOperatorName()));

                    ArrayAdapter<OperatorListModel> adapter = new ArrayAdapter<>(context, R.layout.spinner_item, OperatorList);
                    adapter.setDropDownViewResource(R.layout.spinner_textview_layout);
                    dth_dropdown.setAdapter(adapter);


                } else if (jsonObject.get("response_code") != null && jsonObject.get("response_code").equals("1")) {
                    // Code "1" carries a server message, which is shown as is. Any other code gets
                    // the generic toast.
                    L.toast(context, (String) jsonObject.get("response_message"));
                } else {
                    L.toast(context, "Something went wrong !!!");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the recharge request for the chosen operator, amount and account number, then routes
     * the reply to the result screen or a toast.
     */
    private class AsyncCallWS extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(context);
            pd = ProgressDialog.show(context, "", "Loading. Please wait...", true);
            pd.setProgress(1);
            // Unlike the operator-list dialog, this one cannot be closed by tapping outside while
            // the recharge request is in flight.
            pd.setCanceledOnTouchOutside(false);
        }

        @Override
        protected String doInBackground(Void... params) {

            HashMap<String, String> hashMap = new HashMap<>();

            hashMap.put("agent_id", agent_id);
            hashMap.put("txn_key", txn_key);
            // listModel is non-null here because Proceed is reachable only when spinnerselected is
            // non-empty. The dropdown listener sets both fields together.
            hashMap.put("OperatorCode", listModel.getOperatorCode());
            hashMap.put("service", listModel.getOperatorType());
            hashMap.put("amount", amt);
            // The account number is sent under the mobile_no key that the Recharge service
            // expects.
            hashMap.put("mobile_no",mob);

            // Log the request without the transaction key
            HashMap<String, String> loggedMap = new HashMap<>(hashMap);
            loggedMap.remove("txn_key");
            L.m2("hashMap-->", loggedMap.toString());

            WebserviceCall serviceCall = new WebserviceCall();
            // The request still carries txn_key. Only the logged copy above drops it.
            return serviceCall.serviceRequest("Recharge", hashMap);
        }

        @Override
        protected void onPostExecute(String dth_success) {
            L.m2("dth_success-->", dth_success);
            pd.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(dth_success);
                // Codes "0" and "1" both open SuccessfulDetails, which receives the server's
                // response_message, so that screen shows whatever outcome text the server
                // returned.
                if ((jsonObject.getString("response_code") != null && jsonObject.getString("response_code").equals("0")) || jsonObject.get("response_code").equals("1")) {
                    L.m2("dth_enter-->", jsonObject.toString());
                    // The extras repeat the validated input and the operator name from listModel,
                    // so the result screen needs no further lookup.
                    Intent in1 = new Intent(context, SuccessfulDetails.class);
                    in1.putExtra("responce", jsonObject.getString("response_message"));
                    in1.putExtra("mobileno", mob);
                    in1.putExtra("requesttype", "dth");
                    in1.putExtra("operator", listModel.getOperatorName());
                    in1.putExtra("amount", amt);
                    L.m2("intent--", mob + "--" + listModel.getOperatorName() + "--" + amt + "--" + jsonObject.getString("response_message"));
                    startActivity(in1);
                    // Closing this activity means pressing back on the result screen does not
                    // return to the filled-in recharge form.
                    finish();
                } else {
                    // Any other code shows the server's response_message. A non-string value there
                    // would make the cast fail.
                    L.toast(context, (String) jsonObject.get("response_message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
