/*
 * Pays a postpaid mobile bill. On start it loads the operator list from the OperatorList service,
 * keeps only "Bill Payment" operators sorted by name, and fills the dropdown. Submit checks the
 * operator, number and amount, then a confirmation dialog offers the wallet, which sends a
 * BillPayment request at once, or ObroNexPaymentActivity, whose OK result stores a
 * serviceRequestId and then sends the same request. A contact picker can fill the number: the
 * picked URI is kept, READ_CONTACTS is requested if needed, and getContact reads the contact's
 * first phone number. Both AsyncTasks share pd, and the payment task reads listModel, mob and amt
 * as left by the last submit.
 */
package in.co.garsaren.rechargeBill;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;

import in.co.garsaren.R;
import in.co.garsaren.obronex.ObroNexPaymentActivity;
import in.co.garsaren.network.WebserviceCall;
import in.co.garsaren.network.model.rechargeBill.OperatorListModel;
import in.co.garsaren.util.BaseActivity;
import in.co.garsaren.util.L;
import in.co.garsaren.util.Service;
import in.co.garsaren.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostpaidMobile extends BaseActivity {
    private TextInputEditText post_mobileno, post_amount;
    private ImageView post_contacts;
    private String mob, amt, agent_id;
    /**
     * Shared by both AsyncTasks; each onPreExecute replaces it and the matching onPostExecute
     * dismisses it.
     */
    private ProgressDialog pd;
    private MaterialAutoCompleteTextView sp;
    private Button submit;
    private Context context;
    /**
     * Used both as the contact-picker request code and as the READ_CONTACTS permission request
     * code; the two come back through different callbacks, so they do not collide.
     */
    private static final int REQUEST_CODE_PICK_CONTACTS = 1;
    /**
     * Set when the picker returns and read later by getContact, possibly only after the permission
     * dialog has been answered.
     */
    private Uri uriContact;
    private String spinnerselected = "";
    private String txn_key = "";
    private static final int OBRONEX_REQUEST = 101;

    /**
     * Stays null until the operator list loads with response code "0".
     */
    private ArrayList<OperatorListModel> OperatorList = null;
    private OperatorListModel listModel = null;
    private String serviceRequestId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_postpaid_mobile_activity);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        setTitle("Postpaid Bill Payment");

        context = PostpaidMobile.this;


        agent_id = Utils.getData(getApplicationContext(), "agent_id");

        txn_key = Utils.getData(getApplicationContext(), "txn_key");

        post_contacts = findViewById(R.id.iv_contacts);
        post_mobileno = findViewById(R.id.et_mobile);
        post_amount = findViewById(R.id.et_amount);
        sp = findViewById(R.id.mactv_operator);
        submit = findViewById(R.id.id_postpaid_submit);

        // The operator list is fetched again on every onCreate, and the form cannot be submitted
        // until an operator has been picked from it.
        AsyncOperator task = new AsyncOperator();
        task.execute();

        post_contacts.setOnClickListener((View.OnClickListener) v -> {
            final Intent intent = new Intent(Intent.ACTION_PICK,
                    ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(intent, REQUEST_CODE_PICK_CONTACTS);
        });

        sp.setOnItemClickListener((parent, view, position, id) -> {
            // position counts within the adapter's list, which typing filters, so the model is read
            // from the adapter. listModel stays null until the user picks an item, and submit
            // refuses without it.
            if (position > -1) {
                listModel = (OperatorListModel) parent.getItemAtPosition(position);
                spinnerselected = listModel.getOperatorName();
                L.m2("Spinner Post", listModel.getOperatorName());
            } else {
                listModel = null;
                spinnerselected = "";
                L.m2("Spinner Post", "Empty");
            }
        });

        submit.setOnClickListener((View.OnClickListener) v -> {
            mob = post_mobileno.getText().toString();
            amt = post_amount.getText().toString();

             // The checks run in this order, and only the first failure is reported. The number
             // only needs at least 10 characters, so "98765" is rejected. The amount must pass
             // Service.isAmount and be at least 10, so "9.5" is rejected and "10" is accepted.
             // parseDouble is reached only after isAmount has returned true.
             if (listModel == null) {
                L.toast(PostpaidMobile.this, "Select Operator");
            } else if ("".equals(mob) || mob.length() < 10) {
                post_mobileno.requestFocus();
                L.toast(PostpaidMobile.this, "Enter Valid Number");
            } else if (!Service.isAmount(amt) || (Double.parseDouble(amt) < 10)) {
                post_amount.requestFocus();
                L.toast(PostpaidMobile.this, "Enter Valid Amount");
            } else {
                 // The keyboard is hidden so it does not cover the confirmation dialog.
                 hideKeyBoard(post_amount);
                final Dialog dialog = Utils.getDialog(context, R.layout.activity_sure_ask);
                TextView btn_wallet = dialog.findViewById(R.id.btn_wallet);
                TextView btn_obronex = dialog.findViewById(R.id.btn_obronex);
                TextView tv_close = dialog.findViewById(R.id.tv_close);
                TextView amtt = dialog.findViewById(R.id.id_sure_ask_amount);
                TextView operatorr = dialog.findViewById(R.id.id_sure_ask_operator);
                TextView mobb = dialog.findViewById(R.id.id_sure_ask_mobileno);
                TextView mobileText = dialog.findViewById(R.id.id_sure_ask_mobileno_text);
                mobb.setText(mob);
                amtt.setText(amt);
                operatorr.setText(spinnerselected);

                // The wallet path sends BillPayment immediately, using the serviceRequestId left
                // from any earlier ObroNex payment.
                btn_wallet.setOnClickListener(view -> {
                    AsyncCallWS callWS = new AsyncCallWS();
                    callWS.execute();
                    dialog.cancel();
                });
                // ObroNexPaymentActivity reports back through onActivityResult with
                // OBRONEX_REQUEST, and the payment request is sent from there.
                btn_obronex.setOnClickListener(v1 -> {
                    Intent intent = new Intent(getApplicationContext(), ObroNexPaymentActivity.class);
                    intent.putExtra("amount", amt);
                    intent.putExtra("operator", spinnerselected);
                    intent.putExtra("pay_key", "mobilePostpaid");

                    startActivityForResult(intent, OBRONEX_REQUEST);
                    dialog.cancel();
                });
                tv_close.setOnClickListener(view -> dialog.cancel());
                dialog.show();

            }
        });
    }

    /**
     * If READ_CONTACTS is already held, the number is read at once. Otherwise permission is
     * requested, and onRequestPermissionsResult reads the contact once it is granted.
     */
    private void retrieveContactNumber() {

        int hasWritePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
        if (hasWritePermission != PackageManager.PERMISSION_GRANTED) {

            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_CODE_PICK_CONTACTS);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_CODE_PICK_CONTACTS);
            }
        } else {
            getContact();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The grant is checked again before reading, so a refusal only shows a toast and leaves
        // the number field unchanged.
        switch (requestCode) {
            case REQUEST_CODE_PICK_CONTACTS:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    int hasWritePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
                    if (hasWritePermission == PackageManager.PERMISSION_GRANTED) {
                        getContact();
                    }
                } else {
                    L.toast(this, "No Permission Granted");
                }
                break;
        }
    }

    /**
     * Two queries find the number: first the picked contact's id, then the phone rows whose
     * CONTACT_ID equals that id. The first number is used only if it has at least 10 characters
     * and Service.validateMobileNumber returns non-null. For example, "98765 43210" (11
     * characters) is passed to validation, while a shorter number is skipped without a message.
     */
    public void getContact() {

        String contactNumber = null;

        // uriContact must already hold the picker's result; it is set in onActivityResult before
        // this can run.
        Cursor c = getContentResolver().query(uriContact, new String[]{
                ContactsContract.CommonDataKinds.Phone._ID}, null, null, null);

        if (c.moveToFirst()) {
            String id = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));

            //  get phone number
            Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);
            // "data1" is the column behind Phone.NUMBER. Only the first phone row of the contact
            // is read; a contact without one counts as a short number.
            String cNumber = phones.moveToFirst() ? phones.getString(phones.getColumnIndex("data1")) : "";

            if (cNumber.equals(null)) {
                L.toast(context, "Invalid Number");
            } else if (!cNumber.equals("")) {
                cNumber.length();
            }
            // Numbers shorter than 10 characters never reach validation, so the field keeps its
            // previous text.
            if (cNumber.length() >= 10) {
                Service sc = new Service();
                String correctno = sc.validateMobileNumber(cNumber);
                if (correctno != null) {
                    post_mobileno.setText(correctno);
                } else {
                    L.toast(context, "Invalid Contact Details");
                }
            }
            // Both cursors are closed only on this path, after the first row has been read.
            phones.close();

            L.m2("Contact", "Contact Phone Number: " + contactNumber);
        }
        c.close();
    }

    /**
     * finish() removes this form, so Back from the success screen does not return to it.
     */
    private void nextSuccessScreen(String msg) {
        Intent in1 = new Intent(context, SuccessfulDetails.class);
        in1.putExtra("responce", msg);
        in1.putExtra("mobileno", mob);
        in1.putExtra("requesttype", "postpaid-mobile");
        in1.putExtra("operator", spinnerselected);
        in1.putExtra("amount", amt);
        startActivity(in1);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CODE_PICK_CONTACTS:
                if (resultCode == RESULT_OK) {

                    L.m2("Contact", "Response: " + data.toString());

                    // The picked contact's URI is kept for getContact, which may run later from
                    // the permission callback.
                    uriContact = data.getData();
                    retrieveContactNumber();

                }
                break;

            // A successful ObroNex payment returns a serviceRequestId and then sends the same
            // BillPayment request as the wallet path. The wallet path sends whatever
            // serviceRequestId holds, which is "" until an ObroNex payment has returned.
            case OBRONEX_REQUEST:
                if (resultCode == RESULT_OK) {
                    serviceRequestId = data.getStringExtra("serviceRequestId");
                    AsyncCallWS callWS = new AsyncCallWS();
                    callWS.execute();
                } else if (data != null) {
                    // A non-OK ObroNex result shows the "status" extra from the returned intent;
                    // a screen left with Back returns none.
                    String status = data.getStringExtra("status");
                    showErrorDialog(status);
                }
        }
    }

    private void showErrorDialog(String msg)
    {
        L.showDialog(context,"Status",msg);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
    /**
     * onPreExecute and onPostExecute run on the main thread, and doInBackground runs on a worker
     * thread, so the dropdown is filled only in onPostExecute.
     */
    private class AsyncOperator extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(PostpaidMobile.this);
            pd = ProgressDialog.show(PostpaidMobile.this, "", "Loading. Please wait...", true);
            pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // This loading dialog can be dismissed by a touch outside it, unlike the payment one.
            pd.setCanceledOnTouchOutside(true);
        }

        @Override
        protected String doInBackground(Void... params) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("agent_id", agent_id);

            L.m2("hashMap-->", hashMap.toString());
            return new WebserviceCall().serviceRequest("OperatorList", hashMap);
        }

        @Override
        protected void onPostExecute(String operators) {
            L.m2("operatorList_success-->", operators);
            pd.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(operators);
                // Code "0" fills the dropdown and "1" shows the server's message. Any other code,
                // or a missing code, which getString reports as a JSONException that is only
                // printed, leaves the dropdown empty.
                if (jsonObject.getString("response_code") != null && jsonObject.getString("response_code").equals("0")) {
                    L.m2("Resp--operator", jsonObject.toString());
                    JSONArray operatorJsonArray = jsonObject.getJSONArray("OperatorList");

                    OperatorList = new ArrayList<>();
                    for (int i = 0; i < operatorJsonArray.length(); i++) {
                        JSONObject obj = operatorJsonArray.getJSONObject(i);

                        // Only entries whose OperatorType equals "Bill Payment", ignoring case,
                        // are kept, and their type is stored for the payment request's service
                        // field.
                        if (obj.getString("OperatorType").equalsIgnoreCase("Bill Payment")) {
                            OperatorListModel operatorListModel = new OperatorListModel();
                            operatorListModel.setOperatorType(obj.getString("OperatorType"));
                            operatorListModel.setOperatorCode(obj.getString("OperatorCode"));
                            operatorListModel.setOperatorName(obj.getString("OperatorName"));
                            OperatorList.add(operatorListModel);
                        }
                    }
                    // String.compareTo is case-sensitive, so a name starting with "B" sorts before
                    // one starting with "a".
                    Collections.sort(OperatorList, new Comparator<OperatorListModel>() {
                        @Override
                        public int compare(OperatorListModel model1, OperatorListModel model2) {
                            return model1.getOperatorName().compareTo(model2.getOperatorName());
                        }
                    });
                    // ArrayAdapter shows each model's toString() text, and the picked model is
                    // read back from the adapter in the item-click listener.
                    ArrayAdapter<OperatorListModel> adapter = new ArrayAdapter<>(context, R.layout.spinner_item, OperatorList);
                    adapter.setDropDownViewResource(R.layout.spinner_textview_layout);
                    sp.setAdapter(adapter);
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

    /**
     * Sends the payment. doInBackground runs off the main thread, and onPostExecute opens the
     * success screen or shows the server's message.
     */
    private class AsyncCallWS extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(context);
            pd = ProgressDialog.show(context, "", "Loading. Please wait...", true);
            pd.setProgress(1);
            // This dialog cannot be closed by an outside touch, so it stays up until the reply
            // arrives.
            pd.setCanceledOnTouchOutside(false);
        }

        @Override
        protected String doInBackground(Void... params) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("agent_id", agent_id);
            hashMap.put("txn_key", txn_key);
            // listModel is non-null here because submit refuses to open the confirmation dialog
            // without it, and both payment paths start from that dialog.
            hashMap.put("OperatorCode", listModel.getOperatorCode());
            hashMap.put("service", listModel.getOperatorType());
            hashMap.put("amount", amt);
            hashMap.put("mobile_no", mob);
            hashMap.put("obronexServiceRequestId", serviceRequestId);

            // log the request without the transaction key
            HashMap<String, String> logMap = new HashMap<>(hashMap);
            logMap.remove("txn_key");
            L.m2("hashMap-->", logMap.toString());
            return new WebserviceCall().serviceRequest("BillPayment", hashMap);
        }

        @Override
        protected void onPostExecute(String result) {
            L.m2("postpaid_success-->", result);
            pd.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(result);
                // Unlike the operator list, code "1" counts as success here, as does "0". For
                // example, {"response_code":"1","response_message":"Pending"} opens the success
                // screen with "Pending".
                if ((jsonObject.getString("response_code") != null && jsonObject.getString("response_code").equals("0")) || jsonObject.get("response_code").equals("1")) {
                    L.m2("postpaid_enter-->", jsonObject.toString());
                    nextSuccessScreen(jsonObject.getString("response_message"));
                    PostpaidMobile.this.finish();

                } else {
                    // Any other code shows the server's own response_message as a toast, and the
                    // form stays open for another attempt.
                    L.toast(context, (String) jsonObject.get("response_message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


}
