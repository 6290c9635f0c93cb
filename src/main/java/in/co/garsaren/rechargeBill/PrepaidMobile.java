/*
 * Runs the prepaid mobile recharge form. On start it fetches the operator list in the background,
 * keeps only entries whose OperatorType is MOBILE, sorts them by name and feeds them to the
 * operator picker. The number can be typed or taken from a picked contact, which first passes a
 * READ_CONTACTS permission check. Submit validates the number, operator and amount, then shows a
 * confirmation dialog whose Proceed button sends a Recharge request built from the stored agent_id
 * and txn_key plus the chosen operator. A success response opens SuccessfulDetails with the
 * entered values and closes this screen, and both background tasks share the one progress dialog
 * field.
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
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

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

public class PrepaidMobile extends BaseActivity {

    private Context context;
    private String agent_id;
    private String txn_key = "";
    /**
     * Shared by both background tasks: each onPreExecute replaces it, and each onPostExecute
     * dismisses whatever it holds at that moment.
     */
    private ProgressDialog pd;
    private ImageView contact_logo;
    private Button submit;
    /**
     * Copies of the number and amount taken when the form is confirmed; the recharge request and
     * the success screen read these rather than the live fields.
     */
    private String mob, amt, operator;
    private TextInputEditText pre_amount, pre_mobileno;
    private MaterialAutoCompleteTextView sp;
    /**
     * Name of the chosen operator; empty means no valid pick, and submit checks exactly that.
     */
    private String spinnerselected = "";
    private String TAG = "PrepaidMobile";
    /**
     * Filled only when the operator list response code is "0"; otherwise it stays null and the
     * picker gets no adapter.
     */
    private ArrayList<OperatorListModel> OperatorList = null;
    /**
     * The picked operator: its code and type go into the Recharge request and its name goes to the
     * success screen.
     */
    private OperatorListModel listModel = null;
    private Uri uriContact;
    /**
     * Request code for the contact picker; the READ_CONTACTS permission request also uses 1, but
     * the two answers arrive through different callbacks.
     */
    private static final int REQUEST_CODE_PICK_CONTACTS = 1;

    /**
     * A RESULT_OK arriving with this request code passes the returned "msg" extra straight to
     * nextSuccessScreen.
     */
    private static final int OBRONEX_REQUEST = 101;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_prepaid_mobile_activity);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        setTitle("Mobile Recharge");
        context = this;
        // Stored session values; both are sent with the recharge, while the operator-list request
        // sends only agent_id.
        agent_id = Utils.getData(getApplicationContext(), "agent_id");
        txn_key = Utils.getData(getApplicationContext(), "txn_key");
        pre_amount = findViewById(R.id.et_amount);
        pre_mobileno = findViewById(R.id.et_mobile);
        sp = findViewById(R.id.mactv_operator);
        contact_logo = findViewById(R.id.iv_contacts);
        submit = findViewById(R.id.id_prepaid_submit);
        // The operator list is fetched once per creation; until it arrives the picker has no
        // items, so submit keeps refusing with "Select Operators".
        AsyncOperator task = new AsyncOperator();
        task.execute();
        // Opens the system contact picker; the chosen contact comes back through onActivityResult
        // with REQUEST_CODE_PICK_CONTACTS.
        contact_logo.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(intent, REQUEST_CODE_PICK_CONTACTS);
        });
        // A picked position is read from the adapter, whose list typing filters. A negative
        // position clears the pick, which makes submit refuse with "Select Operators".
        sp.setOnItemClickListener((adapterView, view, i, l) -> {
            if (i > -1) {
                listModel = (OperatorListModel) adapterView.getItemAtPosition(i);
                spinnerselected = listModel.getOperatorName();
                L.m2("Spinner Pre", listModel.getOperatorName());
            } else {
                listModel = null;
                spinnerselected = "";
                L.m2("Spinner Pre", "Empty");
            }

        });
        // Checks run in order and stop at the first failure, focusing that field: the number needs
        // at least 10 characters, an operator must be picked, and the amount must not be empty.
        // Example: "98765" fails the length rule before the operator is even checked.
        submit.setOnClickListener(v -> {
            String check = pre_mobileno.getText().toString();
            String amount_check = pre_amount.getText().toString();
            if (check.equals("") || check.length() < 10) {
                pre_mobileno.requestFocus();
                L.toast(context, "Input Correct Mobile no");
            } else if (spinnerselected.isEmpty()) {
                sp.requestFocus();
                L.toast(context, "Select Operators");
            } else if (amount_check.equals("")) {
                pre_amount.requestFocus();
                L.toast(context, "Enter the amount");
            } else {
                hideKeyBoard(pre_amount);
                // Values are copied here so the request sends exactly what the dialog shows.
                mob = pre_mobileno.getText().toString();
                amt = pre_amount.getText().toString();
                final Dialog dialog = Utils.getDialog(context, R.layout.activity_sure_ask);
                TextView btn_wallet = dialog.findViewById(R.id.btn_wallet);
                TextView btn_obronex = dialog.findViewById(R.id.btn_obronex);
                TextView tv_close = dialog.findViewById(R.id.tv_close);
                TextView amtt = dialog.findViewById(R.id.id_sure_ask_amount);
                TextView operatorr = dialog.findViewById(R.id.id_sure_ask_operator);
                TextView mobb = dialog.findViewById(R.id.id_sure_ask_mobileno);
                TextView view = dialog.findViewById(R.id.id_sure_ask_mobileno_text);

                mobb.setText(mob);
                amtt.setText(amt);
                operatorr.setText(spinnerselected);
                btn_wallet.setText("Proceed");
                // Starts the recharge and closes the dialog at once; the progress dialog then
                // covers the screen until the reply arrives.
                btn_wallet.setOnClickListener(view1 -> {
                    AsyncCallWS task1 = new AsyncCallWS();
                    task1.execute();
                    dialog.cancel();
                });

                // The Obronex button is hidden, so this dialog offers only the wallet path.
                Utils.hideView(btn_obronex);

                tv_close.setOnClickListener(view1 -> {
                    dialog.cancel();
                });

                dialog.show();
            }
        });
    }

    /**
     * Builds the result screen from the saved mob and amt and the picked operator's name;
     * requesttype "prepaid-mobile" selects the matching branch in SuccessfulDetails. finish()
     * removes this form from the back stack, so Back does not return to it.
     */
    private void nextSuccessScreen(String msg) {
        Intent in1 = new Intent(context, SuccessfulDetails.class);
        in1.putExtra("responce", msg);
        in1.putExtra("mobileno", mob);
        in1.putExtra("requesttype", "prepaid-mobile");
        in1.putExtra("operator", listModel.getOperatorName());
        in1.putExtra("amount", amt);
        startActivity(in1);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only these two request codes are handled; any other code, and any result other than
        // RESULT_OK, is ignored.
        switch (requestCode) {

            case REQUEST_CODE_PICK_CONTACTS:

                //get uri returned
                if (resultCode == RESULT_OK) {

                    L.m2("Contact", "Response: " + data.toString());
                    // Kept in a field because getContact may run later, after a permission prompt,
                    // and reads the URI from here.
                    uriContact = data.getData();

                    retrieveContactNumber();
                }
                break;

            case OBRONEX_REQUEST:
                if (resultCode == RESULT_OK) {
                    nextSuccessScreen(data.getStringExtra("msg"));
                }
        }
    }

    /**
     * Both branches ask for READ_CONTACTS with request code 1. The answer arrives in
     * onRequestPermissionsResult, which calls getContact only if the permission was granted.
     */
    private void retrieveContactNumber() {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_CONTACTS)) {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_CONTACTS}, 1);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_CONTACTS}, 1);
            }
        } else {
            // Permission has already been granted
            getContact();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        if (requestCode == 1) {
            // The request only counts as granted when the first result is a grant; an empty result
            // array falls through to the refusal toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission Granted
                // Make sure it's our original READ_CONTACTS request
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    getContact();
                }
            } else {
                L.toast(PrepaidMobile.this, "No Permission Granted");
            }
        }
    }

    /**
     * Looks up the picked contact's _ID, then queries phone rows for that ID and takes only the
     * first number. A number of 10 or more characters is passed to Service.validateMobileNumber: a
     * non-null result fills the mobile field, and null shows "Invalid Contact Details". Shorter
     * numbers leave the field unchanged and show no message.
     */
    public void getContact() {

        String contactNumber = null;

        // getting contacts ID
        Cursor c = getContentResolver().query(uriContact, new String[]{ContactsContract.Contacts._ID}, null, null, null);

        if (c.moveToFirst()) {
            String id = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
            Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
            // A contact without a phone number gives no row, and counts as a short number.
            String cNumber = phones.moveToFirst() ? phones.getString(phones.getColumnIndex("data1")) : "";
            if (cNumber.equals(null)) {
                L.toast(context, "Invalid Number");
            } else if (!cNumber.equals("")) {
                cNumber.length();
            }

            // Length counts every character, so "+91 98765" (9 characters) is skipped, while a
            // longer number with spaces or a prefix is left for validateMobileNumber to handle.
            if (cNumber.length() >= 10) {
                Service sc = new Service();
                String correctno = sc.validateMobileNumber(cNumber);
                if (correctno != null) {
                    pre_mobileno.setText(correctno);
                } else {
                    L.toast(context, "Invalid Contact Details");
                }

            }

            phones.close();
            L.m2("Contact", "Contact Phone Number: " + contactNumber);
        }
        c.close();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves the same as Back.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Sends the Recharge call with the picked operator's code and type. listModel is non-null here
     * because submit only proceeds when spinnerselected is set, and both are set and cleared
     * together.
     */
    private class AsyncCallWS extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            Log.i(TAG, "onPreExecute");
            pd = new ProgressDialog(context);
            // The first dialog is replaced at once by the shown one, and only the shown one is
            // dismissed later.
            pd = ProgressDialog.show(context, "", "Loading. Please wait...", true);
            pd.setProgress(1);
            // The dialog stays until onPostExecute, so the form cannot send the recharge twice.
            pd.setCanceledOnTouchOutside(false);
        }

        @Override
        protected String doInBackground(Void... params) {
            Log.i(TAG, "doInBackground");
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("agent_id", agent_id);
            hashMap.put("txn_key", txn_key);
            hashMap.put("OperatorCode", listModel.getOperatorCode());
            hashMap.put("service", listModel.getOperatorType());
            hashMap.put("amount", amt);
            hashMap.put("mobile_no", mob);
            L.m2("hashMap-->", hashMap.toString());
            WebserviceCall wsc = new WebserviceCall();
            return wsc.serviceRequest("Recharge", hashMap);
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i(TAG, "onPostExecute");
            L.m2("prepaid_success-->", result);
            pd.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(result);
                // Response codes "0" and "1" both open the success screen with response_message as
                // the status text, and SuccessfulDetails picks its icon from that text. Any other
                // code only toasts the message and keeps the form open. A reply that is not JSON
                // or has no response_code is only logged.
                if ((jsonObject.getString("response_code") != null && jsonObject.getString("response_code").equals("0")) || jsonObject.get("response_code").equals("1")) {
                    L.m2("prepaid_enter-->", jsonObject.toString());
                    nextSuccessScreen(jsonObject.getString("response_message"));
                } else {
                    L.toast(context, (String) jsonObject.get("response_message"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches operators for this agent. Unlike the recharge dialog, this one can be dismissed by a
     * touch outside, which leaves the form usable while the list loads.
     */
    private class AsyncOperator extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(context);
            pd = ProgressDialog.show(context, "", "Loading. Please wait...", true);
            pd.setProgress(1);
            pd.setCanceledOnTouchOutside(true);
        }

        @Override
        protected String doInBackground(Void... params) {
            Log.i(TAG, "doInBackground");
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("agent_id", agent_id);
            L.m2("hashMap-->", hashMap.toString());
            WebserviceCall wsc = new WebserviceCall();
            return wsc.serviceRequest("OperatorList", hashMap);
        }

        @Override
        protected void onPostExecute(String operators) {
            Log.i(TAG, "onPostExecute");
            L.m2("operatorList_success-->", operators);
            pd.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(operators);
                // Code "0" builds the list, "1" shows the server's message, and anything else
                // shows a generic error; in the last two cases no adapter is set.
                if (jsonObject.getString("response_code") != null && jsonObject.getString("response_code").equals("0")) {
                    L.m2("Resp--operator", jsonObject.toString());
                    JSONArray operatorJsonArray = jsonObject.getJSONArray("OperatorList");
                    OperatorList = new ArrayList<OperatorListModel>();
                    for (int i = 0; i < operatorJsonArray.length(); i++) {
                        JSONObject obj = operatorJsonArray.getJSONObject(i);
                        // Only MOBILE entries are kept, compared without case, so "mobile" also
                        // passes. The stored type keeps the server's spelling and is later sent as
                        // the service parameter.
                        if (obj.getString("OperatorType").equalsIgnoreCase("MOBILE")) {
                            OperatorListModel operatorListModel = new OperatorListModel();
                            operatorListModel.setOperatorType(obj.getString("OperatorType"));
                            operatorListModel.setOperatorCode(obj.getString("OperatorCode"));
                            operatorListModel.setOperatorName(obj.getString("OperatorName"));
                            OperatorList.add(operatorListModel);
                        }
                    }
                    // String compareTo orders by character code, so upper-case names sort before
                    // lower-case ones, e.g. "Zeta" before "alpha".
                    Collections.sort(OperatorList, (model1, model2) -> model1.getOperatorName().compareTo(model2.getOperatorName()));
                    // The adapter shows each item through its toString, and the picker filters
                    // those texts as the user types.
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

}
