/*
 * Runs a cash-withdrawal form tab inside an AepsHome activity. It reads bank, biometric-provider,
 * settlement and amount-limit settings from the fragment arguments and fills the bank and device
 * spinners once the activity exists. Capture first validates the customer's mobile number, Aadhaar
 * number, bank and amount, then launches a biometric capture intent built by the host.
 * onActivityResult parses the returned PID XML, hands it to the host and, on errCode "0", locks
 * the form and shows the submit area. The same callback also takes Aadhaar QR scans into the
 * Aadhaar field, and Reset or fragmentBecameVisible return the form to its first state.
 */
package misavia.com.aeps_lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

/**
 * fragmentBecameVisible comes from AepsHome.FragmentInterface and onClick from
 * View.OnClickListener; this fragment is the one listener for every clickable view in its layout.
 */
@SuppressWarnings("all")
public class CashWithdrawal extends Fragment implements AepsHome.FragmentInterface, View.OnClickListener {

    private Button captureBtn, submitBtn;
    private EditText etAadharNo, etAmount, etMobileNo;
    private SearchableSpinner spnBank, spnDeviceType;
    private ImageView imgFinger;
    private CheckBox cb_tnc_customer, cb_tnc_agent;
    private TextView tvTncCustomer, tvTncAgent;
    private LinearLayout ll_submit;
    private RelativeLayout deviceTypeLay;
    /**
     * Starts empty, so the device checks in validateRequest and the device spinner setup are
     * skipped when no providers arrive; onActivityCreated replaces it with the Gson-parsed list.
     */
    private ArrayList<BiometricProvider> providerList = new ArrayList<>();
    /**
     * device_type and bioFormat are written only by the device spinner listener, and set to ""
     * when the chosen provider's id is "0".
     */
    private String tabTitle, bankData, bioProvData, bioFormat, device_type;
    /**
     * Allowed first digits of the customer mobile number; an empty array means any first digit
     * passes isNoPrefixValid.
     */
    private int[] mobNoPrefixArray;
    /**
     * Both bounds are inclusive in validateRequest; Bundle.getInt gives 0 for a missing key.
     */
    private int minAmount, maxAmount;
    /**
     * settlementType holds JSON text with Instant, NextDay and Display booleans; marginType is
     * filled from the radio group during validation.
     */
    private String settlementType, marginType;
    private RadioButton instant, nextDay;
    private RadioGroup withdrawType;
    /**
     * Shared buffer for error reports, emptied with setLength(0) after each send so one report
     * never carries an earlier one's text.
     */
    private StringBuilder reportData = new StringBuilder();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are read before super.onCreate; with no bundle every one of these fields keeps
        // its default.
        Bundle bundle = getArguments();
        if (bundle != null) {
            tabTitle = bundle.getString("tabTitle");
            bankData = bundle.getString("jsonBankList");
            bioProvData = bundle.getString("jsonBiometricProviders");
            settlementType = bundle.getString("txn_settle_type");

            minAmount = bundle.getInt("minAmount");
            maxAmount = bundle.getInt("maxAmount");
            String mobNoArray = bundle.getString("mobNoPrefixArray");
            try {
                if (!TextUtils.isEmpty(mobNoArray)) {
                    // Example: the text "[6,7,8,9]" yields the array {6, 7, 8, 9}.
                    JSONArray jsonArray = new JSONArray(mobNoArray);
                    mobNoPrefixArray = new int[jsonArray.length()];
                    for (int i = 0; i < jsonArray.length(); i++) {
                        mobNoPrefixArray[i] = jsonArray.getInt(i);
                    }
                } else {
                    // An empty array rather than null, so the length check in isNoPrefixValid can
                    // run.
                    mobNoPrefixArray = new int[0];
                }
            } catch (JSONException ex) {
                // A malformed prefix list is sent through Utility.sendReportEmail and does not
                // stop the fragment from being created.
                reportData.append("Excep message: ").append(ex.getMessage()).append(", Cause: ").append(ex.getMessage());
                Utility.sendReportEmail(getActivity(), "finishWithFinalResponce()", reportData.toString());
                reportData.setLength(0);
                ex.printStackTrace();
            }
        }
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Only inflates and caches widgets here; spinner contents are filled later in
        // onActivityCreated.
        View viewLayout = inflater.inflate(R.layout.fgmt_aeps, container, false);

        ImageView scanAadhar = viewLayout.findViewById(R.id.imgbtn_scanner);
        etAadharNo = viewLayout.findViewById(R.id.etAadhaarNo);

        etAmount = viewLayout.findViewById(R.id.etAmount);
        etMobileNo = viewLayout.findViewById(R.id.etMobileNo);

        spnBank = viewLayout.findViewById(R.id.spnBank);
        deviceTypeLay = viewLayout.findViewById(R.id.deviceTypeLay);
        spnDeviceType = viewLayout.findViewById(R.id.spnDeviceType);
        captureBtn = viewLayout.findViewById(R.id.btnCapture);
        submitBtn = viewLayout.findViewById(R.id.btnSubmit);
        cb_tnc_customer = viewLayout.findViewById(R.id.cb_tnc_customer);
        cb_tnc_agent = viewLayout.findViewById(R.id.cb_tnc_agent);
        tvTncCustomer = viewLayout.findViewById(R.id.tvTncCustomer);
        tvTncAgent = viewLayout.findViewById(R.id.tvTncAgent);
        ll_submit = viewLayout.findViewById(R.id.ll_submit);
        imgFinger = viewLayout.findViewById(R.id.imgFinger);
        withdrawType = viewLayout.findViewById(R.id.withdraw_type);
        instant = viewLayout.findViewById(R.id.instant);
        nextDay = viewLayout.findViewById(R.id.nextday);
        Button btnReset = viewLayout.findViewById(R.id.btnReset);

        // Every listener is this fragment, and onClick tells the views apart by id.
        btnReset.setOnClickListener(this);
        tvTncCustomer.setOnClickListener(this);
        tvTncAgent.setOnClickListener(this);
        captureBtn.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
        scanAadhar.setOnClickListener(this);
        return viewLayout;
    }

    /**
     * Puts the form back in its pre-capture state: inputs empty and enabled, both spinners on item
     * 0, capture shown, fingerprint and submit/T&C area hidden. Reset and a RESULT_OK on request
     * code 1000 also call it.
     */
    @Override
    public void fragmentBecameVisible() {
        etAadharNo.setText("");
        etAmount.setText("");
        etMobileNo.setText("");

        etMobileNo.setEnabled(true);
        etAadharNo.setEnabled(true);
        etAmount.setEnabled(true);
        spnBank.setEnabled(true);
        spnBank.setSelection(0);
        spnDeviceType.setEnabled(true);
        spnDeviceType.setSelection(0);

        // INVISIBLE keeps the image's space in the layout, unlike the GONE views below.
        imgFinger.setVisibility(View.INVISIBLE);
        captureBtn.setVisibility(View.VISIBLE);
        captureBtn.setClickable(true);
        submitBtn.setClickable(true);
        ll_submit.setVisibility(View.GONE);
        cb_tnc_customer.setVisibility(View.GONE);
        cb_tnc_agent.setVisibility(View.GONE);
        tvTncCustomer.setVisibility(View.GONE);
        tvTncAgent.setVisibility(View.GONE);

        // Hide soft-keyboard
        if (getActivity() != null) {
            // hideSoftInputFromWindow needs a window token, so nothing is done when no view has
            // focus.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && getActivity().getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * The reverse of fragmentBecameVisible after a successful capture: inputs and spinners are
     * locked so the captured request cannot be edited, and the submit area and both T&C boxes are
     * shown, already checked.
     */
    private void captureSuccess() {
        AepsHome.showMessage(CashWithdrawal.this, "Capture Success");
        imgFinger.setImageResource(R.drawable.thumb_blue);
        imgFinger.setVisibility(View.VISIBLE);
        captureBtn.setVisibility(View.GONE);
        ll_submit.setVisibility(View.VISIBLE);
        etAadharNo.setEnabled(false);
        etAmount.setEnabled(false);
        etMobileNo.setEnabled(false);
        spnBank.setEnabled(false);
        spnDeviceType.setEnabled(false);

        cb_tnc_customer.setVisibility(View.VISIBLE);
        cb_tnc_agent.setVisibility(View.VISIBLE);
        cb_tnc_customer.setChecked(true);
        cb_tnc_agent.setChecked(true);
        tvTncCustomer.setVisibility(View.VISIBLE);
        tvTncAgent.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnCapture) {
            // Capture runs the full validation first; the button is made unclickable so a second
            // tap cannot start another capture while one is running.
            if (validateRequest()) {
                captureBtn.setClickable(false);
                if (getActivity() != null) {
                    // The host builds the capture Intent from the chosen device value and
                    // biometric format and supplies the request code, whose result arrives in
                    // onActivityResult.
                    Intent intent = ((AepsHome) getActivity()).checkBiometricProvider(device_type, bioFormat);
                    if (intent != null) {
                        startActivityForResult(intent, ((AepsHome) getActivity()).getRequestCode());
                    }
                } else {
                    // With no host activity, nothing is launched, so the button is clickable
                    // again.
                    captureBtn.setClickable(true);
                }
            }
        } else if (id == R.id.tvTncCustomer) {
            Utility.displayFinishAlert(getActivity(), getResources().getString(R.string.aeps_tnc_customer), false);
        } else if (id == R.id.tvTncAgent) {
            Utility.displayFinishAlert(getActivity(), getResources().getString(R.string.aeps_tnc_agent), false);
        } else if (id == R.id.imgbtn_scanner) {
            // The scan result comes back through the IntentIntegrator branch at the top of
            // onActivityResult.
            IntentGenerate integrator1 = new IntentGenerate(getActivity());
            integrator1.forSupportFragmentT(CashWithdrawal.this);
            integrator1.startScannerForResult();
        } else if (id == R.id.btnSubmit) {
            // Submit repeats validateRequest; by now captureSuccess has shown the T&C boxes, so
            // their checked state is also checked.
            if (validateRequest()) {
                submitBtn.setClickable(false);
                if (getActivity() != null) {
                    ((AepsHome) getActivity()).submitRequest(new JSONObject());
                } else {
                    submitBtn.setClickable(true);
                }

            }
        } else if (id == R.id.btnReset) {
            fragmentBecameVisible();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null for request codes other than the scanner's, which sends
        // every capture result to the else branch below.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && getActivity().getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        if (result != null) {
            if (result.getContents() == null) {
                AepsHome.showMessage(CashWithdrawal.this, "Result Not Found");
            } else {
                try {
                    // The QR text is XML; the uid attribute of the PrintLetterBarcodeData element
                    // becomes the Aadhaar number, and a missing element or attribute throws and
                    // shows "Invalid QR Code".
                    JSONObject xmlJSONObj = XML.toJSONObject(result.getContents());
                    JSONObject jsonObject = xmlJSONObj.getJSONObject("PrintLetterBarcodeData");
                    String aadharValue = jsonObject.getString("uid");
                    etAadharNo.setText(aadharValue);
                } catch (JSONException e) {
                    e.printStackTrace();
                    AepsHome.showMessage(CashWithdrawal.this, "Invalid QR Code");
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
            // Request code 1000 resets the form only on RESULT_OK; other result codes leave it as
            // it is.
            if (requestCode == 1000) {
                if (resultCode == Activity.RESULT_OK) {
                    fragmentBecameVisible();
                }
            } else if (requestCode == 1100) {
                // For 1100 the host checks the result and may return a follow-up Intent; when it
                // returns null, the user is told and Capture becomes clickable again.
                if (getActivity() != null) {
                    Intent intent = ((AepsHome) getActivity()).verifyActivityResult(requestCode, data, bioFormat);
                    if (intent != null) {
                        startActivityForResult(intent, ((AepsHome) getActivity()).getRequestCode());
                    } else {
                        AepsHome.showMessage(getActivity(), "Some error occurred!");
                        captureBtn.setClickable(true);
                    }
                }
            } else if (requestCode == 1200
                    || requestCode == 1500
                    || requestCode == 3500
                    || requestCode == 4500
                    || requestCode == 5500
                    || requestCode == 1300) {
                // These request codes carry a PidData XML string in the PID_DATA extra; its Resp
                // element's errCode is "0" on success.
                String pidDataXML = data != null ? data.getStringExtra("PID_DATA") : null;
                if (pidDataXML != null) {
                    try {
                        JSONObject jsonObjPidData = XML.toJSONObject(pidDataXML);
                        JSONObject jsonObject = jsonObjPidData.getJSONObject("PidData");
                        JSONObject jsonResp = jsonObject.getJSONObject("Resp");
                        String errCode = jsonResp.getString("errCode");
                        // The host gets the whole parsed PID data whatever the errCode, before
                        // success or failure is shown.
                        if (getActivity() != null) {
                            ((AepsHome) getActivity()).updatePidJson(jsonObjPidData);
                        }
                        if (errCode.equals("0")) {
                            captureSuccess();
                        } else if (jsonResp.has("errInfo")) {
                            String errMessage = jsonResp.getString("errInfo");
                            if (!TextUtils.isEmpty(errMessage))
                                AepsHome.showMessage(CashWithdrawal.this, errMessage);
                        }
                    } catch (JSONException e) {
                        reportData.append("Excep message: ").append(e.getMessage()).append(", Cause: ").append(e.getMessage());
                        Utility.sendReportEmail(getActivity(), "onActivityResultCW()", reportData.toString());
                        reportData.setLength(0);
                        e.printStackTrace();
                    }
                } else {
                    Utility.showMessageDialogue(getActivity(), "Empty Response!", "PID DATA XML");
                }
                // A failed, empty or cancelled capture can be tried again.
                captureBtn.setClickable(true);
            } else {
                // Any other request code ends in a dialog: RESULT_CANCELED means an aborted scan,
                // any other result asks the user to connect the device.
                if (resultCode == Activity.RESULT_CANCELED) {
                    Utility.showMessageDialogue(getActivity(), "Scan Failed/Aborted!", "CAPTURE RESULT");
                } else {
                    Utility.showMessageDialogue(getActivity(), "Please Connect Device", "RESULT");
                }
            }
        }
    }

    @Override
    public void onResume() {
        // The keyboard is also hidden each time the fragment resumes, for example after returning
        // from a capture or scan.
        super.onResume();
        // Hide soft-keyboard
        if (getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && getActivity().getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Gets the first character of the mobile number. Example: with prefixes {6,7,8,9},
     * "9876543210" gives 9 and passes, while "5876543210" gives 5 and fails.
     */
    private boolean isNoPrefixValid(String noPrefix) {
        if (mobNoPrefixArray.length < 1) return true;
        boolean result = false;
        int number = Integer.parseInt(noPrefix);
        for (int i : mobNoPrefixArray) {
            if (i == number) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Checks run in a fixed order and stop at the first failure, which shows its message and, for
     * text fields, takes focus: mobile, Aadhaar, bank, amount, device, withdraw type, then T&C.
     */
    private boolean validateRequest() {
        boolean flag = true;

        String mobileNo = etMobileNo.getText().toString().trim();
        if (TextUtils.isEmpty(mobileNo)) {
            AepsHome.showMessage(CashWithdrawal.this, getResources().getString(R.string.enter_customer_mobile));
            etMobileNo.requestFocus();
            flag = false;
        } else if (!isNoPrefixValid(mobileNo.substring(0, 1)) || (Double.parseDouble(mobileNo) <= 0)) {
            AepsHome.showMessage(CashWithdrawal.this, getResources().getString(R.string.valid_customer_mobile));
            etMobileNo.requestFocus();
            flag = false;
        } else if ((Double.parseDouble(mobileNo) <= 0)) {
            AepsHome.showMessage(CashWithdrawal.this, getResources().getString(R.string.valid_customer_mobile));
            etMobileNo.requestFocus();
            flag = false;
        } else if (mobileNo.length() < 10) {
            AepsHome.showMessage(CashWithdrawal.this, getResources().getString(R.string.ten_digit_mobile));
            etMobileNo.requestFocus();
            flag = false;
        } else if (mobileNo.length() > 10) {
            AepsHome.showMessage(CashWithdrawal.this, getResources().getString(R.string.ten_digit_mobile));
            etMobileNo.requestFocus();
            flag = false;
        } else if (TextUtils.isEmpty(etAadharNo.getText().toString().trim())) {
            AepsHome.showMessage(CashWithdrawal.this, getResources().getString(R.string.enter_aadhaar_number));
            etAadharNo.requestFocus();
            flag = false;
        } else if ((Double.parseDouble(etAadharNo.getText().toString().trim()) <= 0)
                || etAadharNo.getText().toString().substring(0, 1).equals("0")
                || etAadharNo.getText().toString().substring(0, 1).equals("1")) {
            AepsHome.showMessage(CashWithdrawal.this, getResources().getString(R.string.enter_valid_adhar));
            etAadharNo.requestFocus();
            flag = false;
        } else if (etAadharNo.getText().length() < 12) {
            AepsHome.showMessage(CashWithdrawal.this, getResources().getString(R.string.twenter_adhar));
            etAadharNo.requestFocus();
            flag = false;
        } else if (spnBank.getSelectedItem().toString().equals(getResources().getString(R.string.payment_sdus_bank))) {
            AepsHome.showMessage(CashWithdrawal.this, getResources().getString(R.string.select_bank_option));
            flag = false;
        } else if (TextUtils.isEmpty(etAmount.getText().toString().trim())) {
            AepsHome.showMessage(CashWithdrawal.this, getResources().getString(R.string.enter_amount));
            etAmount.requestFocus();
            flag = false;
        } else if ((Integer.parseInt(etAmount.getText().toString().trim()) <= 0)) {
            AepsHome.showMessage(CashWithdrawal.this, getResources().getString(R.string.enter_valid_amount));
            etAmount.requestFocus();
            flag = false;
        } else if (Integer.parseInt(etAmount.getText().toString().trim()) > maxAmount) {
            AepsHome.showMessage(CashWithdrawal.this, getResources().getString(R.string.enter_less_amount).concat(" ").concat(String.valueOf(maxAmount)));
            etAmount.requestFocus();
            flag = false;
        } else if (Integer.parseInt(etAmount.getText().toString().trim()) < minAmount) {
            AepsHome.showMessage(CashWithdrawal.this, getResources().getString(R.string.enter_more_amount).concat(" ").concat(String.valueOf(minAmount)));
            etAmount.requestFocus();
            flag = false;
        } else if (providerList.size() > 0 && (device_type.length() == 0 || bioFormat.length() == 0)) {
            AepsHome.showMessage(CashWithdrawal.this, getResources().getString(R.string.select_device_provider));
            spnDeviceType.requestFocus();
            flag = false;
        } else if (TextUtils.isEmpty(marginType)) {
            int checkedId = withdrawType.getCheckedRadioButtonId();
            if (checkedId == R.id.instant)
                marginType = "INSTANT";
            else if (checkedId == R.id.nextday)
                marginType = "NEXTDAY";
            else {
                AepsHome.showMessage(CashWithdrawal.this, "Please Select Withdraw Type Instant/Next Day");
                flag = false;
            }
        } else if (cb_tnc_customer.getVisibility() == View.VISIBLE && !cb_tnc_customer.isChecked()) {
            AepsHome.showMessage(CashWithdrawal.this, getResources().getString(R.string.error_aeps_customer_tnc));
            flag = false;
        } else if (cb_tnc_agent.getVisibility() == View.VISIBLE && !cb_tnc_agent.isChecked()) {
            AepsHome.showMessage(CashWithdrawal.this, getResources().getString(R.string.error_aeps_agent_tnc));
            flag = false;
        }
        return flag;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ArrayList<String> spinnerArray = new ArrayList<>();
        JSONObject jsonBankList;
        try {
            jsonBankList = new JSONObject(bankData);
            // The bank JSON maps codes to names. Names become spinner items and the host gets a
            // name-to-code map, so {"001":"Bank A"} shows "Bank A" and maps it to "001". The key
            // "typeOptions" is skipped, and when two codes share a name the later one wins.
            Iterator<String> iterator = jsonBankList.keys();
            HashMap<String, String> bankNameCode = new HashMap<>();
            String key, getValue;
            while (iterator.hasNext()) {
                key = iterator.next();
                getValue = jsonBankList.getString(key);
                if (!key.equals("typeOptions")) {
                    spinnerArray.add(getValue);
                    bankNameCode.put(getValue, key);
                }
            }
            if (getActivity() != null) {
                ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity().getApplicationContext(),
                        R.layout.spinner_item, spinnerArray);
                adapter.setDropDownViewResource(R.layout.spinner_dopdown_item);
                spnBank.setAdapter(adapter);
                ((AepsHome) getActivity()).updateBankNameCode(bankNameCode);
            }

            // The provider array is turned into BiometricProvider objects with Gson; the device
            // row is shown only when the array is non-empty.
            JSONArray biometricProviders = new JSONArray(bioProvData);
            if (biometricProviders.length() > 0) {
                Gson gson = new Gson();
                providerList = gson.fromJson(biometricProviders.toString(), new TypeToken<List<BiometricProvider>>() {
                }.getType());
                deviceTypeLay.setVisibility(View.VISIBLE);
            } else {
                deviceTypeLay.setVisibility(View.GONE);
            }

            if (providerList.size() > 0) {
                // The last provider flagged as selected is preselected; with none flagged, item 0
                // is used.
                int select = 0;
                ArrayList<String> list = new ArrayList<>();
                for (int i = 0; i < providerList.size(); i++) {
                    if (providerList.get(i).getSelected()) {
                        select = i;
                    }
                    list.add(providerList.get(i).getName());
                }
                ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(getActivity().getApplicationContext(),
                        R.layout.spinner_item, list);
                spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_dopdown_item);
                spnDeviceType.setAdapter(spinnerArrayAdapter);
                spnDeviceType.setTitle(list.get(0));
                spnDeviceType.setSelection(select);
            } else {
                deviceTypeLay.setVisibility(View.GONE);
            }
            // An empty bank list makes get(0) throw, which lands in the catch below.
            spnBank.setTitle(spinnerArray.get(0));
            spnBank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Changing the bank makes Capture clickable again.
                    captureBtn.setClickable(true);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    captureBtn.setClickable(true);
                }
            });

            spnDeviceType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Position indexes providerList because the spinner items were built from it
                    // in the same order.
                    BiometricProvider selectedDeviceType = providerList.get(position);
                    if (!selectedDeviceType.getId().equals("0")) {
                        device_type = selectedDeviceType.getValue();
                        bioFormat = String.valueOf(selectedDeviceType.getBiometricFormat());
                    } else {
                        device_type = "";
                        bioFormat = "";
                    }
                    captureBtn.setClickable(true);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    captureBtn.setClickable(true);
                }
            });

            // Instant takes priority when both Instant and NextDay are true; Display only controls
            // whether the radio group is shown. A missing key throws and lands in the catch.
            JSONObject txnSettlementType = new JSONObject(settlementType);
            if (txnSettlementType.getBoolean("Instant")) {
                instant.setChecked(true);
            } else if (txnSettlementType.getBoolean("NextDay")) {
                nextDay.setChecked(true);
            }
            if (txnSettlementType.getBoolean("Display")) {
                withdrawType.setVisibility(View.VISIBLE);
            } else {
                withdrawType.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            // Any failure while parsing or binding is reported and a generic message shown;
            // widgets set up before the failure keep their state.
            reportData.append("Excep message: ").append(ex.getMessage()).append(", Cause: ").append(ex.getMessage());
            Utility.sendReportEmail(getActivity(), "onActivityCreatedCW()", reportData.toString());
            reportData.setLength(0);
            AepsHome.showMessage(getActivity(), "Some error occurred!");
        }
    }
}
