/*
 * Runs a balance-enquiry form: it builds the bank and biometric-device pickers from JSON passed as
 * arguments, then collects an Aadhaar number and a fingerprint capture before handing the request
 * to the host activity. Capture and Submit both run validateRequest first; Capture asks the host
 * activity for a device intent and launches it, and every result returns through onActivityResult.
 * That method also takes Aadhaar QR scans, which fill the number field. A PID response with
 * errCode "0" moves the screen into its submit state. device_type and bioFormat are set by the
 * device picker and read at validation, at capture and when a result is verified.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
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
 * Every host call casts getActivity() to AepsHome, so the fragment works only inside that
 * activity; implementing FragmentInterface lets the host reset the form through
 * fragmentBecameVisible.
 */
public class BalanceEnquiry extends Fragment implements AepsHome.FragmentInterface, View.OnClickListener {

    private SearchableSpinner spnBank, spnDeviceType;
    private Button captureBtn, submitBtn;

    private ImageView imgFinger;

    private CheckBox cb_tnc_customer, cb_tnc_agent;
    private TextView tvTncCustomer, tvTncAgent;
    private LinearLayout ll_submit;
    /**
     * Filled only by the device picker's listener and read by validateRequest and the capture
     * calls; it stays null until that listener first fires.
     */
    private String bioFormat;

    private String bankData, bioProvData, device_type, tabTitle;
    private RelativeLayout deviceTypeLay;
    private EditText etAadharNo;
    /**
     * Starts empty and is replaced by the Gson-parsed provider list; a non-empty list makes
     * choosing a device mandatory in validateRequest.
     */
    private ArrayList<BiometricProvider> providerList = new ArrayList<>();
    /**
     * Shared buffer for error reports; each catch block appends one message, sends it, then clears
     * it with setLength(0).
     */
    private StringBuilder reportData = new StringBuilder();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Argument strings are captured here and parsed only later in onActivityCreated.
        Bundle bundle = getArguments();
        if(bundle!=null){
            bankData = bundle.getString("jsonBankList");
            bioProvData = bundle.getString("jsonBiometricProviders");
            tabTitle = bundle.getString("tabTitle");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fgmt_aeps, container, false);

        ImageView scanAadhar = view.findViewById(R.id.imgbtn_scanner);
        etAadharNo = view.findViewById(R.id.etAadhaarNo);
        EditText etAmount = view.findViewById(R.id.etAmount);
        TextInputLayout layMobileNo = view.findViewById(R.id.mobile_input_lay);

        deviceTypeLay =  view.findViewById(R.id.deviceTypeLay);
        captureBtn = view.findViewById(R.id.btnCapture);
        submitBtn = view.findViewById(R.id.btnSubmit);
        spnBank = view.findViewById(R.id.spnBank);
        spnDeviceType = view.findViewById(R.id.spnDeviceType);

        cb_tnc_customer = view.findViewById(R.id.cb_tnc_customer);
        cb_tnc_agent = view.findViewById(R.id.cb_tnc_agent);

        tvTncCustomer = view.findViewById(R.id.tvTncCustomer);
        tvTncAgent = view.findViewById(R.id.tvTncAgent);
        ll_submit = view.findViewById(R.id.ll_submit);
        imgFinger = view.findViewById(R.id.imgFinger);
        spnBank = view.findViewById(R.id.spnBank);

        Button resetButton = view.findViewById(R.id.btnReset);
        resetButton.setOnClickListener(this);

        // The layout fgmt_aeps also has amount and mobile inputs; this screen hides both, and
        // nothing below reads them.
        etAmount.setVisibility(View.GONE);
        layMobileNo.setVisibility(View.GONE);

        captureBtn.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
        tvTncCustomer.setOnClickListener(this);
        tvTncAgent.setOnClickListener(this);
        scanAadhar.setOnClickListener(this);

        return view;

    }

    /**
     * Fills both pickers and installs their listeners; any exception, including a JSON parse
     * failure, goes to the single catch, which reports it and shows a generic error.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ArrayList<String> bankList = new ArrayList<>();

        try {
            JSONObject jsonBankList = new JSONObject(bankData);
            // Maps each displayed bank name back to its code for the host; a name that appears
            // twice keeps only the last code, while bankList still shows both entries.
            HashMap<String, String> bankNameCode = new HashMap<>();

            // keys are bank codes, values are bank names; "typeOptions" is not a bank
            for (Iterator iterator = jsonBankList.keys(); iterator.hasNext(); ) {
                String key = (String) iterator.next();
                String value = jsonBankList.getString(key);
                if (!key.equals("typeOptions")){
                    bankList.add(value);
                    bankNameCode.put(value, key);
                }
            }

            if(getActivity() != null) {

                ArrayAdapter<String> bankAdapter = new ArrayAdapter<String>(getActivity().getApplicationContext(), R.layout.spinner_item, bankList);
                bankAdapter.setDropDownViewResource(R.layout.spinner_dopdown_item);
                spnBank.setAdapter(bankAdapter);
                ((AepsHome)getActivity()).updateBankNameCode(bankNameCode);
            }

            // An empty provider array hides the device row and leaves providerList empty, so
            // device checks are skipped later.
            JSONArray biometricProviders = new JSONArray(bioProvData);
            if(biometricProviders.length()>0) {
                Gson gson = new Gson();
                String jsonProviders = biometricProviders.toString();
                providerList = gson.fromJson(jsonProviders, new TypeToken<List<BiometricProvider>>(){}.getType());
                deviceTypeLay.setVisibility(View.VISIBLE);
            } else {
                deviceTypeLay.setVisibility(View.GONE);
            }

            if(providerList.size()>0){
                // The last provider flagged selected wins; for providers [A: false, B: true, C:
                // true] the loop ends with selection 2, and with none flagged it stays 0.
                int selection=0;
                ArrayList<String> list = new ArrayList<String>();
                for(int j = 0; j< providerList.size(); j++) {
                    if(providerList.get(j).getSelected()) {
                        selection = j;
                    }
                    list.add(providerList.get(j).getName());
                }

                ArrayAdapter<String> dataAdapter;
                dataAdapter = new ArrayAdapter<String>(getActivity().getApplicationContext(), R.layout.spinner_item, list);
                dataAdapter.setDropDownViewResource(R.layout.spinner_dopdown_item);
                spnDeviceType.setAdapter(dataAdapter);

                // The dialog title is the first entry's name, whichever entry ends up preselected.
                spnDeviceType.setTitle(list.get(0));
                spnDeviceType.setSelection(selection);
            } else {
                deviceTypeLay.setVisibility(View.GONE);
            }

            // An empty bank list makes get(0) throw here, and that exception lands in the catch
            // below.
            spnBank.setTitle(bankList.get(0));
            spnBank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View itemView, int value, long id){
                    // Picking a bank changes no state beyond making Capture clickable again.
                    captureBtn.setClickable(true);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView){
                    captureBtn.setClickable(true);
                }
            });

            spnDeviceType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View itemView, int position, long id){
                    // Position indexes providerList directly, which works because the adapter list
                    // was built in the same order.
                    BiometricProvider biometricProvider = providerList.get(position);

                    // An entry whose id is "0" clears both values to empty strings, so
                    // validateRequest then rejects the request and asks the user to select a
                    // provider.
                    if(!biometricProvider.getId().equals("0")) {
                        device_type = biometricProvider.getValue();
                        bioFormat = String.valueOf(biometricProvider.getBiometricFormat());
                    } else {
                        device_type = "";
                        bioFormat = "";
                    }

                    captureBtn.setClickable(true);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView){
                    captureBtn.setClickable(true);
                }
            });

        } catch (Exception e) {
            // Reports the failure, then clears the buffer so the next report starts empty.
            reportData.append("Excep message: ").append(e.getMessage()).append(", Cause: ").append(e.getMessage());
            Utility.sendReportEmail(getActivity(), "onActivityCreatedBE()", reportData.toString());
            reportData.setLength(0);

            AepsHome.showMessage(getActivity(), "Some error occurred!");
        }
    }

    /**
     * Returns the form to its initial state; the Reset button and a RESULT_OK for request code
     * 1000 also call it. The T&C checkboxes are hidden but keep their checked state;
     * validateRequest skips hidden boxes, and captureSuccess checks them again when it shows them.
     */
    @Override
    public void fragmentBecameVisible() {

        etAadharNo.setText("");
        etAadharNo.setEnabled(true);
        spnBank.setEnabled(true);
        spnBank.setSelection(0);
        spnDeviceType.setEnabled(true);
        spnDeviceType.setSelection(0);
        imgFinger.setVisibility(View.INVISIBLE);
        captureBtn.setVisibility(View.VISIBLE);
        captureBtn.setClickable(true);
        submitBtn.setClickable(true);
        ll_submit.setVisibility(View.GONE);
        cb_tnc_customer.setVisibility(View.GONE);
        cb_tnc_agent.setVisibility(View.GONE);
        tvTncCustomer.setVisibility(View.GONE);
        tvTncAgent.setVisibility(View.GONE);
        if(getActivity() != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if(inputManager != null && getActivity().getCurrentFocus() != null) {
                inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.btnCapture) {

            if(validateRequest()) {
                // Capture is disabled while the device intent is out; onActivityResult makes it
                // clickable again when a non-scanner result arrives.
                captureBtn.setClickable(false);
                if(getActivity() != null){
                    // The host builds the capture intent from the selected device value and
                    // format, and supplies the request code that onActivityResult later dispatches
                    // on.
                    Intent intent = ((AepsHome)getActivity()).checkBiometricProvider(device_type, bioFormat);

                    if(intent != null) {
                        startActivityForResult(intent, ((AepsHome)getActivity()).getRequestCode());
                    }
                } else {
                    captureBtn.setClickable(true);
                }
            }

        } else if (id == R.id.tvTncCustomer) {
            Utility.displayFinishAlert(getActivity(), getResources().getString(R.string.aeps_tnc_customer),false);

        } else if (id == R.id.tvTncAgent) {
            Utility.displayFinishAlert(getActivity(), getResources().getString(R.string.aeps_tnc_agent),false);

        } else if (id == R.id.imgbtn_scanner) {
            // Starts a QR scan whose result comes back to this fragment's onActivityResult, where
            // IntentIntegrator recognises it.
            IntentGenerate scanIntent = new IntentGenerate(getActivity());
            scanIntent.forSupportFragmentT(this);
            scanIntent.startScannerForResult();

        } else if (id == R.id.btnSubmit) {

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
    public void onResume() {
        super.onResume();
        if(getActivity() != null){
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if(inputManager != null && getActivity().getCurrentFocus()!=null)
                inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * The first failing check shows one toast and stops the chain, so at most one message appears.
     * Example: "123456789012" fails because it starts with "1", and "2345" passes that check but
     * fails the 12-character minimum.
     */
    private boolean validateRequest(){
        boolean isRequestValid=true;

        if(TextUtils.isEmpty(etAadharNo.getText().toString().trim())){
            Toast.makeText(getActivity(),getResources().getString(R.string.enter_aadhaar_number),Toast.LENGTH_SHORT).show();
            etAadharNo.requestFocus();
            isRequestValid = false;

        } else if ((Double.parseDouble(etAadharNo.getText().toString().trim()) <= 0) || (etAadharNo.getText().toString().substring(0, 1).equals("1"))) {
            Toast.makeText(getActivity(),getResources().getString(R.string.enter_valid_adhar),Toast.LENGTH_SHORT).show();
            etAadharNo.requestFocus();
            isRequestValid = false;

        } else if(etAadharNo.getText().length()<12){
            Toast.makeText(getActivity(),getResources().getString(R.string.twenter_adhar),Toast.LENGTH_SHORT).show();
            etAadharNo.requestFocus();
            isRequestValid = false;

        } else if(spnBank.getSelectedItem().toString().equals(getResources().getString(R.string.payment_sdus_bank))){
            Toast.makeText(getActivity(),getResources().getString(R.string.select_bank_option),Toast.LENGTH_SHORT).show();
            isRequestValid = false;

        } else if(providerList.size() > 0 && (device_type.length()==0 || bioFormat.length()==0)) {
            Toast.makeText(getActivity(),getResources().getString(R.string.select_device_provider),Toast.LENGTH_SHORT).show();
            isRequestValid = false;

        } else if(cb_tnc_customer.getVisibility() == View.VISIBLE && !cb_tnc_customer.isChecked()){
            Toast.makeText(getActivity(),getResources().getString(R.string.error_aeps_customer_tnc),Toast.LENGTH_SHORT).show();
            isRequestValid = false;

        } else if(cb_tnc_agent.getVisibility() == View.VISIBLE && !cb_tnc_agent.isChecked()){
            Toast.makeText(getActivity(),getResources().getString(R.string.error_aeps_agent_tnc),Toast.LENGTH_SHORT).show();
            isRequestValid = false;
        }

        return isRequestValid;
    }

    /**
     * Locks the Aadhaar number and bank so they match the captured fingerprint, swaps Capture for
     * the submit row, and shows both T&C boxes already checked.
     */
    private void captureSuccess() {
        AepsHome.showMessage(this, "Capture Success");
        imgFinger.setImageResource(R.drawable.thumb_blue);
        imgFinger.setVisibility(View.VISIBLE);
        captureBtn.setVisibility(View.GONE);
        ll_submit.setVisibility(View.VISIBLE);
        etAadharNo.setEnabled(false);
        spnBank.setEnabled(false);
        cb_tnc_customer.setVisibility(View.VISIBLE);
        cb_tnc_agent.setVisibility(View.VISIBLE);
        cb_tnc_customer.setChecked(true);
        cb_tnc_agent.setChecked(true);
        tvTncCustomer.setVisibility(View.VISIBLE);
        tvTncAgent.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the form much like fragmentBecameVisible, but hides the fingerprint image with GONE
     * and also unchecks both T&C boxes.
     */
    private void resetScreenData(){
        AepsHome.showMessage(this,"Data erased");
        imgFinger.setVisibility(View.GONE);
        captureBtn.setVisibility(View.VISIBLE);
        ll_submit.setVisibility(View.GONE);
        etAadharNo.setText("");
        etAadharNo.setEnabled(true);
        spnBank.setEnabled(true);
        spnBank.setSelection(0);
        spnDeviceType.setSelection(0);
        cb_tnc_customer.setVisibility(View.GONE);
        cb_tnc_agent.setVisibility(View.GONE);
        cb_tnc_customer.setChecked(false);
        cb_tnc_agent.setChecked(false);
        tvTncCustomer.setVisibility(View.GONE);
        tvTncAgent.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // IntentIntegrator returns a non-null result only for its own scanner request code, so a
        // null here means the result came from a device or host activity.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

        if(getActivity() != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if(inputManager != null && getActivity().getCurrentFocus()!=null)
                inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        if(result != null) {
            if(result.getContents() == null) {
                AepsHome.showMessage(this, "Result Not Found");
            } else {
                try {
                    // The QR payload is XML; org.json's XML conversion turns attributes into keys,
                    // so uid is read from the PrintLetterBarcodeData element. Payloads without
                    // that shape end in the catch below.
                    JSONObject barCode = XML.toJSONObject(result.getContents());

                    JSONObject dataObject1 = barCode.getJSONObject("PrintLetterBarcodeData");
                    String adharNo = dataObject1.getString("uid");
                    etAadharNo.setText(adharNo);
                } catch (JSONException e) {
                    e.printStackTrace();

                    reportData.append("Excep message: ").append(e.getMessage()).append(", Cause: ").append(e.getMessage());
                    Utility.sendReportEmail(getActivity(), "onActivityResultBE356()", reportData.toString());
                    reportData.setLength(0);

                    AepsHome.showMessage(this, "Invalid QR Code");
                }
            }

        } else {
            super.onActivityResult(requestCode, resultCode, data);

            // Capture becomes clickable again for every non-scanner result, before any branch
            // runs.
            captureBtn.setClickable(true);
            if(requestCode == 1000) {
                if(resultCode == Activity.RESULT_OK) {
                    fragmentBecameVisible();
                }
            } else if(requestCode == 1100) {

                // The host checks this result and may return a follow-up intent, which is launched
                // with the host's current request code, chaining another capture step.
                if(getActivity() != null){
                    Intent intent = ((AepsHome)getActivity()).verifyActivityResult(requestCode, data, bioFormat);

                    if(intent != null) {
                        startActivityForResult(intent, ((AepsHome)getActivity()).getRequestCode());
                    } else {
                        AepsHome.showMessage(getActivity(), "Some error occurred!");
                        captureBtn.setClickable(true);
                    }
                }

            } else if (requestCode == 1200 || requestCode == 1500
                    || requestCode == 3500 || requestCode == 4500
                    || requestCode == 5500 || requestCode == 1300) {

                String PID_DATA = null;

                if(data != null)
                     PID_DATA = data.getStringExtra("PID_DATA");


                if (PID_DATA != null) {
                    try {
                        // Expects a PidData root with a Resp child holding errCode; a missing
                        // element throws JSONException and is reported in the catch.
                        JSONObject jsonObjPidData = XML.toJSONObject(PID_DATA);
                        JSONObject dataObject1 = jsonObjPidData.getJSONObject("PidData");
                        JSONObject dataObject2 = dataObject1.getJSONObject("Resp");
                        String errCode = dataObject2.getString("errCode");

                        // The parsed PID JSON goes to the host before errCode is checked, so the
                        // host also receives failed captures.
                        if(getActivity() != null) {
                            ((AepsHome)getActivity()).updatePidJson(jsonObjPidData);
                        }
                        // Only errCode "0" switches to the submit state; any other code shows
                        // errInfo when it is present and not empty, and otherwise nothing.
                        if(errCode.equals("0")) {
                            captureSuccess();
                        } else {
                            if(dataObject2.has("errInfo")){
                                String errorMsg = dataObject2.getString("errInfo");
                                if(!TextUtils.isEmpty(errorMsg)){
                                    AepsHome.showMessage(this,errorMsg);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        reportData.append("Excep message: ").append(e.getMessage()).append(", Cause: ").append(e.getMessage());
                        Utility.sendReportEmail(getActivity(), "onActivityResultBE()", reportData.toString());
                        reportData.setLength(0);
                        e.printStackTrace();
                    }

                } else {
                    // A missing Intent and a missing PID_DATA extra both lead to this dialog.
                    Utility.showMessageDialogue(getActivity(), "Empty Response!", "PID DATA XML");
                }

            } else {
                // RESULT_CANCELED means the scan was aborted
                if (resultCode == Activity.RESULT_CANCELED) {
                    Utility.showMessageDialogue(getActivity(), "Scan Failed/Aborted!", "CAPTURE RESULT");
                } else {
                    Utility.showMessageDialogue(getActivity(), "Please Connect Device", "RESULT");
                }
            }
        }

    }
}
