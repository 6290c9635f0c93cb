/*
 * A form fragment for an AEPS transaction. It collects an Aadhaar number, a bank, and optionally
 * an amount and a customer mobile number, then launches biometric capture through the hosting
 * AepsHome activity and submits the request as JSON. onCreate reads JSON-string arguments,
 * onCreateView binds views and shows or hides fields from the tab config, and onActivityCreated
 * fills the device and bank spinners and the settlement radios. onClick validates the form and
 * either starts capture or submits. onActivityResult handles QR scans, PID verification and
 * capture responses; a successful capture locks the form and reveals submit, and
 * fragmentBecameVisible restores the initial state. The host activity is cast to AepsHome
 * throughout, so this fragment only works inside that activity.
 */
package misavia.com.aeps_lib;

import android.app.Activity;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
 * Handles clicks for every button and link itself and implements FragmentInterface, so the host
 * activity can reset the form by calling fragmentBecameVisible.
 */
public class AepsUiFragment extends Fragment implements View.OnClickListener, AepsHome.FragmentInterface {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// All arguments arrive as strings; jsonBankList, tabData, txn_settle_type and
		// jsonBiometricProviders hold JSON text that is parsed later, in onCreateView and
		// onActivityCreated.
		Bundle bundle = getArguments();
		if (bundle != null)
		{
			bankData= bundle.getString("jsonBankList");
			device_type= bundle.getString("device_type");
			biometricFormat= bundle.getString("biometricFormat");
			fragmentData= bundle.getString("tabData");
			settlementType= bundle.getString("txn_settle_type");
			jsonBiometricProviders= bundle.getString("jsonBiometricProviders");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fgmt_aeps, container, false);

		try {
			spnDeviceType =	 view.findViewById(R.id.spnDeviceType);
			etAadhaarNo = view.findViewById(R.id.etAadhaarNo);
			etAmount= view.findViewById(R.id.etAmount);
			etMobileNo= view.findViewById(R.id.etMobileNo);

			TextInputLayout mobileInputLay = view.findViewById(R.id.mobile_input_lay);
			TextInputLayout amountLay = view.findViewById(R.id.amount_lay);
			spnBank = view.findViewById(R.id.spnBank);
			withdraw_type = view.findViewById(R.id.withdraw_type);
			btnCapture = view.findViewById(R.id.btnCapture);
			btnCapture.setOnClickListener(this);
			btnSubmit= view.findViewById(R.id.btnSubmit);
			btnSubmit.setOnClickListener(this);
			Button btnReset = view.findViewById(R.id.btnReset);
			btnReset.setOnClickListener(this);
			ll_submit= view.findViewById(R.id.ll_submit);
			deviceTypeLay = view.findViewById(R.id.deviceTypeLay);
			imgFinger = view.findViewById(R.id.imgFinger);
			cb_tnc_customer = view.findViewById(R.id.cb_tnc_customer);
			cb_tnc_agent= view.findViewById(R.id.cb_tnc_agent);
			tvTncCustomer = view.findViewById(R.id.tvTncCustomer);
			tvTncCustomer.setOnClickListener(this);
			tvTncAgent= view.findViewById(R.id.tvTncAgent);
			tvTncAgent.setOnClickListener(this);
			ImageButton imgbtn_scanner = view.findViewById(R.id.imgbtn_scanner);
			imgbtn_scanner.setOnClickListener(this);

			instant = view.findViewById(R.id.instant);
			nextday = view.findViewById(R.id.nextday);

			// tabData carries tabKey, an optional customerMobileNo flag with mobNoPrefixArray, and
			// an optional amount flag with minAmt/maxAmt. The visibility set here decides which
			// fields validateRequest checks, because it tests isShown.
			JSONObject fragDataJSON= new JSONObject(fragmentData);
			tabKey= fragDataJSON.getString("tabKey");
			if(fragDataJSON.has("customerMobileNo") && fragDataJSON.getBoolean("customerMobileNo")) {
				mobileInputLay.setVisibility(View.VISIBLE);
				etMobileNo.setVisibility(View.VISIBLE);

				JSONArray jsonArray = fragDataJSON.getJSONArray("mobNoPrefixArray");
				// An empty prefix array becomes a zero-length array, which isNoPrefixValid treats
				// as accepting any first digit.
				if(jsonArray.length()> 0){
					mobNoPrefixArray= new int[jsonArray.length()];
					for(int i = 0; i < jsonArray.length(); i++) {
						mobNoPrefixArray[i]= jsonArray.getInt(i);
					}
				}
				else
					mobNoPrefixArray= new int[0];
			} else {
				mobileInputLay.setVisibility(View.GONE);
				etMobileNo.setVisibility(View.GONE);
			}

			if(fragDataJSON.has("amount") && fragDataJSON.getBoolean("amount")) {
				amountLay.setVisibility(View.VISIBLE);
				etAmount.setVisibility(View.VISIBLE);
				// Limits are read only when the amount field is shown; otherwise they stay 0, and
				// validateRequest skips the amount checks because etAmount is hidden.
				minAmount= fragDataJSON.getInt("minAmt");
				maxAmount= fragDataJSON.getInt("maxAmt");
			} else {
				amountLay.setVisibility(View.GONE);
				etAmount.setVisibility(View.GONE);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The scanner helper is bound to this fragment, so scan results come back through this
		// fragment's onActivityResult.
		qrScan = new IntentGenerate(getActivity());
		qrScan.forSupportFragmentT(this);

		try {
			JSONArray biometricProviders= new JSONArray(jsonBiometricProviders);
			if(biometricProviders.length()> 0) {
				Gson gson = new Gson();
				// Gson maps the provider array into BiometricProvider objects; for an empty array
				// providerList keeps its empty initial list and the device row is hidden.
				providerList = gson.fromJson(biometricProviders.toString(), new TypeToken<List<BiometricProvider>>(){}.getType());
				deviceTypeLay.setVisibility(View.VISIBLE);
			}
			else{
				deviceTypeLay.setVisibility(View.GONE);
			}

			if(providerList.size() > 0)	{
				spnDeviceType.setTitle("Select Device");

				// The last provider flagged selected wins; with none flagged, index 0 is used. For
				// example, for [A, B(selected), C] the selection is 1.
				int selection= 0;
				ArrayList<String> list= new ArrayList<>();

				for (int i = 0; i < providerList.size(); i++) {
					if(providerList.get(i).getSelected())
						selection= i;
					list.add(providerList.get(i).getName());
				}

				ArrayAdapter<String> dataAdapter= new ArrayAdapter<>(getActivity().getApplicationContext(),
						R.layout.spinner_item, list);
				dataAdapter.setDropDownViewResource(R.layout.spinner_dopdown_item);
				spnDeviceType.setAdapter(dataAdapter);
				spnDeviceType.setSelection(selection);
			} else {
				deviceTypeLay.setVisibility(View.GONE);
			}
		} catch(JSONException e) {e.printStackTrace();}

		spnBank.setTitle(getResources().getString(R.string.payment_sdus_bank));
		// Any bank selection makes capture clickable again after onClick blocked it.
		spnBank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				btnCapture.setClickable(true);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				btnCapture.setClickable(true);
			}
		});

		spnDeviceType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// providerList indexes match spinner positions, so the selected provider overrides
				// the device_type and biometricFormat that came from the arguments.
				BiometricProvider provider = providerList.get(pos);
				device_type= provider.getValue();
				biometricFormat= String.valueOf(provider.getBiometricFormat());
				btnCapture.setClickable(true);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapter) {
				btnCapture.setClickable(true);
			}
		});

		ArrayList<String> bankList = new ArrayList<>();

		try {
			JSONObject jsonBankList= new JSONObject(bankData);
			// The bank JSON is keyed by bank code; each value holds bank_name and a boolean per
			// tab key, and only banks enabled for the current tab are listed. The name-to-code map
			// is passed to the host and used at submit.
			Iterator<?> iterator = jsonBankList.keys();
			while (iterator.hasNext()) {
				String key = (String) iterator.next();
				JSONObject bankDetail= jsonBankList.getJSONObject(key);

				// Bank is active for selected tab
				if(bankDetail.getBoolean(tabKey)){
					String bankName= bankDetail.getString("bank_name");
					bankList.add(bankName);

					BANK_NAME_CODE.put(bankName, key);
				}

				((AepsHome) getActivity()).updateBankNameCode(BANK_NAME_CODE);
			}

			// NextDay takes precedence when both flags are true. With Display true, both radios
			// stay visible but the other option is disabled and marginType is set directly. With
			// Display false, both radios are hidden but one is still checked; because the change
			// listener is attached only below, marginType then stays empty until validateRequest
			// derives it from the checked radio.
			if ((settlementType != null) && !TextUtils.isEmpty(settlementType)) {
				JSONObject hiddenParams = new JSONObject(settlementType);

				boolean nextday = hiddenParams.getBoolean("NextDay");
				boolean instant = hiddenParams.getBoolean("Instant");
				boolean display = hiddenParams.getBoolean("Display");
				if (display) {
					if (nextday) {
						this.nextday.setChecked(true);
						marginType = "NEXTDAY";
						this.instant.setEnabled(false);
					} else if (instant) {
						this.instant.setChecked(true);
						marginType = "INSTANT";
						this.nextday.setEnabled(false);
					}
				} else {
					this.nextday.setVisibility(View.GONE);
					this.instant.setVisibility(View.GONE);
					if (nextday) {
						this.nextday.setChecked(true);
					} else if (instant) {
						this.instant.setChecked(true);
					}
				}
			}

			// Keeps marginType in step with later user changes of the settlement radio.
			withdraw_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if (group.getCheckedRadioButtonId() == R.id.nextday) {
						marginType = "NEXTDAY";
					}
					if (group.getCheckedRadioButtonId() == R.id.instant) {
						marginType = "INSTANT";
					}
				}
			});
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		// The adapter is built even if bank parsing failed, in which case the spinner may list
		// only the banks read before the failure.
		ArrayAdapter<String> dataAdapter= new ArrayAdapter<>(getActivity().getApplicationContext(),
				R.layout.spinner_item, bankList);

		dataAdapter.setDropDownViewResource(R.layout.spinner_dopdown_item);

		spnBank.setAdapter(dataAdapter);
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		if (viewId == R.id.btnCapture) {
			try {
				if (validateRequest()) {
					// Capture is blocked until a spinner selection, a form reset, or the capture's
					// result makes it clickable again. This prevents repeated capture launches.
					btnCapture.setClickable(false);

					if(getActivity() != null) {
						// The host picks the capture intent from the current device type and
						// format, and supplies the request code that onActivityResult later
						// branches on.
						Intent scanIntent= ((AepsHome) getActivity()).checkBiometricProvider(device_type, biometricFormat);
						if(scanIntent!= null)
							startActivityForResult(scanIntent, ((AepsHome) getActivity()).getRequestCode());
					} else {
						btnCapture.setClickable(true);
					}
				}
			} catch (Exception e) {
				// Exceptions from validation or launch, such as a non-numeric field, surface here
				// as a dialog rather than crashing the click.
				Utility.showMessageDialogue(getActivity(), "EXCEPTION- " + e.getMessage(), "EXCEPTION");
			}
		} else if (viewId == R.id.btnSubmit) {
				if(validateRequest()) {
					try {
						// Submit stays blocked after sending; fragmentBecameVisible re-enables it.
						btnSubmit.setClickable(false);

						JSONObject jsonBody = new JSONObject();
						jsonBody.put("bc_aadharNo", etAadhaarNo.getText().toString());
						// The bank code is looked up by its displayed name. Hidden amount and
						// mobile fields are sent as whatever text they hold, and tabvalue is
						// upper-cased.
						jsonBody.put("bank", BANK_NAME_CODE.get(spnBank.getSelectedItem().toString()));
						jsonBody.put("amount", etAmount.getText().toString());
						jsonBody.put("typefor", marginType);
						jsonBody.put("scanner_device", device_type);
						jsonBody.put("user_mobileno", etMobileNo.getText().toString());
						jsonBody.put("tabvalue", tabKey.toUpperCase());

						if(getActivity() != null)
							((AepsHome) getActivity()).submitRequest(jsonBody);
						else
							btnSubmit.setClickable(true);
					} catch (JSONException je) {
						je.printStackTrace();
					}
				}
		} else if (viewId == R.id.btnReset) {
				// Reset reuses the same routine the host calls, so both paths leave the form in an
				// identical state.
				fragmentBecameVisible();
		} else if (viewId == R.id.tvTncCustomer) {
				Utility.displayFinishAlert(getActivity(), getResources().getString(R.string.aeps_tnc_customer), false);
		} else if (viewId == R.id.tvTncAgent) {
				Utility.displayFinishAlert(getActivity(), getResources().getString(R.string.aeps_tnc_agent), false);
		} else if (viewId == R.id.imgbtn_scanner) {
				// The scan result returns through the IntentIntegrator branch of onActivityResult.
				qrScan.startScannerForResult();
		}
	}

	/**
	 * Validate parameters required for AEPS transaction
	 *
	 * @return boolean indicating validation status (true-in case all params valid; false-otherwise)
	 */
	private boolean validateRequest() {
		// Runs in stages (mobile if shown, then Aadhaar and bank, then amount if shown, then
		// device, settlement and terms); each stage runs only if the earlier ones passed, so only
		// the first failure shows a toast and takes focus.
		boolean isValid= true;
		String aadhaar= etAadhaarNo.getText().toString().trim();

		if(etMobileNo.isShown()) {
			String customerMobNo = etMobileNo.getText().toString().trim();

			if (TextUtils.isEmpty(customerMobNo)) {
				isValid= false;
				Toast.makeText(getActivity(),
						getResources().getString(R.string.enter_customer_mobile),
						Toast.LENGTH_SHORT).show();
				etMobileNo.requestFocus();
			} else if (!isNoPrefixValid(customerMobNo.substring(0, 1)) || Double.parseDouble(customerMobNo) <= 0) {
				isValid= false;
				Toast.makeText(getActivity(),
						getResources().getString(R.string.valid_customer_mobile),
						Toast.LENGTH_SHORT).show();
				etMobileNo.requestFocus();
			} else if (customerMobNo.length() < 10) {
				isValid= false;
				Toast.makeText(getActivity(), getResources().getString(R.string.ten_digit_mobile), Toast.LENGTH_SHORT)
						.show();
				etMobileNo.requestFocus();
			}
		}

		if(isValid) {
			if (TextUtils.isEmpty(aadhaar)) {
				isValid= false;
				Toast.makeText(getActivity(),
						getResources().getString(R.string.enter_aadhaar_number),
						Toast.LENGTH_SHORT).show();
				etAadhaarNo.requestFocus();
			} else if (Double.parseDouble(aadhaar) <= 0 || etAadhaarNo.getText().toString().substring(0, 1).equals("0") || etAadhaarNo.getText().toString().substring(0, 1).equals("1")) {
				isValid= false;
				Toast.makeText(getActivity(),
						getResources().getString(R.string.enter_valid_adhar),
						Toast.LENGTH_SHORT).show();
				etAadhaarNo.requestFocus();
			} else if (aadhaar.length() < 12) {
				isValid= false;
				Toast.makeText(getActivity(),
						getResources().getString(R.string.twenter_adhar),
						Toast.LENGTH_SHORT).show();
				etAadhaarNo.requestFocus();
			} else if(spnBank.getSelectedItem().toString().equals(getResources().getString(R.string.payment_sdus_bank))) {
				isValid= false;
				Toast.makeText(getActivity(), getResources().getString(R.string.select_bank_option), Toast.LENGTH_SHORT).show();
			}
		}

		// The amount must be a positive integer within [minAmount, maxAmount], and the maximum is
		// checked first. For example, with limits 100 and 10000, "50" shows the "more amount"
		// toast with 100 appended.
		if(isValid && etAmount.isShown()) {
			String amount = etAmount.getText().toString().trim();

			if (TextUtils.isEmpty(amount)) {
				isValid= false;
				Toast.makeText(getActivity(), getResources().getString(R.string.enter_amount), Toast.LENGTH_SHORT).show();
				etAmount.requestFocus();
			} else if (Integer.parseInt(amount) <= 0) {
				isValid= false;
				Toast.makeText(getActivity(), getResources().getString(R.string.enter_valid_amount), Toast.LENGTH_SHORT)
						.show();
				etAmount.requestFocus();
			} else if (Integer.parseInt(amount) > maxAmount) {
				isValid= false;
				Toast.makeText(getActivity(), getResources().getString(R.string.enter_less_amount)
						.concat(" ").concat(String.valueOf(maxAmount)), Toast.LENGTH_SHORT).show();
				etAmount.requestFocus();
			} else if (Integer.parseInt(amount) < minAmount) {
				isValid= false;
				Toast.makeText(getActivity(), getResources().getString(R.string.enter_more_amount)
						.concat(" ").concat(String.valueOf(minAmount)), Toast.LENGTH_SHORT).show();
				etAmount.requestFocus();
			}
		}

		if(isValid) {
			// The device check applies only when providers were configured. The settlement
			// fallback covers radios checked before the listener existed. Because these are
			// else-if branches, a call that fills marginType here does not reach the terms checks
			// in the same call.
			if(providerList.size()> 0 && device_type.isEmpty()) {
				isValid= false;
				Toast.makeText(getActivity(), getResources().getString(R.string.select_device_provider),
						Toast.LENGTH_SHORT).show();
				spnDeviceType.requestFocus();
			} else if(TextUtils.isEmpty(marginType)) {
				int checkedRadioBtn= withdraw_type.getCheckedRadioButtonId();

				if(checkedRadioBtn == R.id.instant)
					marginType = "INSTANT";
				else if(checkedRadioBtn == R.id.nextday)
					marginType = "NEXTDAY";
				else {
					isValid = false;
					Toast.makeText(getActivity(), "Please Select Withdraw Type Instant/Next Day", Toast.LENGTH_SHORT).show();
				}
			}

			else if(cb_tnc_customer.getVisibility() == View.VISIBLE && !cb_tnc_customer.isChecked()) {
				isValid= false;
				Toast.makeText(getActivity(), getResources().getString(R.string.error_aeps_customer_tnc),
						Toast.LENGTH_SHORT).show();
			}

			else if(cb_tnc_agent.getVisibility() == View.VISIBLE && !cb_tnc_agent.isChecked()) {
				isValid= false;
				Toast.makeText(getActivity(), getResources().getString(R.string.error_aeps_agent_tnc),
						Toast.LENGTH_SHORT).show();
			}
		}

		return isValid;
	}

	/**
	 * Validates prefix of user entered mobile no.
	 *
	 * @param prefix First digit of the mobile no. entered by the user
	 *
	 * @return boolean indicating validation status
	 * (true- Prefix found in valid prefix list or no prefixes configured; false- Prefix not found in valid prefix list)
	 */
	private boolean isNoPrefixValid(String prefix) {
		// With no configured prefixes any digit passes; otherwise the digit is parsed and searched
		// for linearly. For example, with [7,8,9], "8" returns true and "5" returns false.
		if(mobNoPrefixArray.length < 1)
			return true;
		else {
			boolean found= false;
			int preNo= Integer.parseInt(prefix);

			for(int no : mobNoPrefixArray) {
				if(no == preNo) {
					found= true;
					break;
				}
			}

			return found;
		}
	}

	/**
	 * Invoked when some activity is called by fragment and whose result is returned to the same fragment
	 *
	 * @param requestCode Integer required as parameter by startActivityForResult() method (a 16-bit integer)
	 * @param resultCode Result code returned by the invoked activity
	 * @param data Data returned by the invoked activity as result
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// parseActivityResult returns non-null only for the scanner's own request code, which
		// separates QR results from device and verification results.
		IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

		if(result != null) {
			if (result.getContents() == null) {
				Toast.makeText(getActivity(), "Result Not Found", Toast.LENGTH_LONG).show();
			} else {
				//If QR has data
				try {
					// The QR payload is XML; after conversion, the uid of the
					// PrintLetterBarcodeData element fills the Aadhaar field, and a missing
					// element or uid lands in the Invalid QR Code toast.
					JSONObject obj = XML.toJSONObject(result.getContents());
					JSONObject aadhaarData= obj.getJSONObject("PrintLetterBarcodeData");

					String uid = aadhaarData.getString("uid");
					etAadhaarNo.setText(uid);
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getActivity(), "Invalid QR Code", Toast.LENGTH_LONG).show();
				}
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);

			// Request code 1000 with RESULT_OK clears the form back to its pre-capture state.
			if(requestCode== 1000) {
				if (resultCode == Activity.RESULT_OK) {
					fragmentBecameVisible();
				}
			} else if(requestCode== 1100) {
					if(getActivity() != null) {
						// For verification, the host inspects the returned data and may hand back
						// a follow-up capture intent; a null intent means no PID data, so capture
						// is re-enabled.
						Intent scanIntent= ((AepsHome) getActivity()).verifyActivityResult(requestCode, data, biometricFormat);
						if(scanIntent!= null)
							startActivityForResult(scanIntent, ((AepsHome) getActivity()).getRequestCode());
						else {	// CASE- Verification PID data not found
							AepsHome.showMessage(getActivity(), "Some error occurred!");

							btnCapture.setClickable(true);
						}
					}
				} else if(requestCode== 1200 || requestCode == 1500 || requestCode == 3500 || requestCode == 4500 || requestCode== 5500 ||
						requestCode == 1300) { // CASE- Biometric capture response
					// Capture apps return XML in the PID_DATA extra; errCode is read from
					// PidData/Resp, and the host receives the parsed PID before success is
					// decided, so it has the response even on failure.
					String capturedData = data != null ? data.getStringExtra("PID_DATA") : null;

					if(capturedData!= null) {
						try {
							JSONObject jsonObjPidData= XML.toJSONObject(capturedData);
							JSONObject jsonObjDrvRes= jsonObjPidData.getJSONObject("PidData").getJSONObject("Resp");
							String errCode= jsonObjDrvRes.getString("errCode");

							if(getActivity() != null)
								((AepsHome) getActivity()).updatePidJson(jsonObjPidData);

							// Only errCode "0" counts as success. Any other value shows errInfo
							// when it is present and non-empty.
							if (errCode.equals("0"))
								captureSuccess();
							else {
								if (jsonObjDrvRes.has("errInfo")) {
									String errInfo = jsonObjDrvRes.getString("errInfo");

									if (!TextUtils.isEmpty(errInfo))
										AepsHome.showMessage(this, errInfo);
								}
							}
						} catch (JSONException je) {
							// The parse error text is emailed as a report, and the builder is then
							// cleared so the next report starts empty.
							reportData= reportData.append("Excep message: ").append(je.getMessage()).append(", Cause: ");
							reportData= reportData.append(je.getMessage());
							Utility.sendReportEmail(getActivity(), "onActivityResultCW()", reportData.toString());
							reportData.setLength(0);
							je.printStackTrace();
						}

					} else
						Utility.showMessageDialogue(getActivity(), "Empty Response!", "PID DATA XML");
					// A failed, empty or cancelled capture can be tried again.
					btnCapture.setClickable(true);

				} else {
					// Any other request code only shows a dialog, choosing the wording by whether
					// the result was cancelled.
					if(resultCode == Activity.RESULT_CANCELED)
						Utility.showMessageDialogue(getActivity(), "Scan Failed/Aborted!", "CAPTURE RESULT");
					else
						Utility.showMessageDialogue(getActivity(), "Please Connect Device", "RESULT");
				}

			//dismissKeyboard
			View focusedView = getActivity().getCurrentFocus();
			// The keyboard is dismissed after every result that did not come from the QR scanner.
			if(focusedView!= null) {
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
			}
		}
	}

	/**
	 * Invoked when Biometric capture is successful.
	 *
	 * Shows transaction parameters and submit button
	 */
	private void captureSuccess()
	{
		// On success the inputs and spinners are disabled, so the submitted values match those
		// present at capture. The submit panel replaces the capture button, and the terms boxes
		// appear pre-checked, which satisfies validateRequest's terms checks.
		Toast.makeText(getActivity(),"Capture Success",Toast.LENGTH_SHORT).show();

		imgFinger.setImageResource(R.drawable.thumb_blue);
		imgFinger.setVisibility(View.VISIBLE);

		btnCapture.setVisibility(View.GONE);
		ll_submit.setVisibility(View.VISIBLE);

		etAadhaarNo.setEnabled(false);
		etMobileNo.setEnabled(false);
		etAmount.setEnabled(false);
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
	public void fragmentBecameVisible() {
		// Returns the form to the pre-capture state. It is reached from the host via
		// FragmentInterface, from the reset button, and from result code 1000. marginType and the
		// settlement radios are left unchanged.
		etAadhaarNo.setText("");
		etAmount.setText("");
		etMobileNo.setText("");

		etAadhaarNo.setEnabled(true);
		etMobileNo.setEnabled(true);
		etAmount.setEnabled(true);
		spnBank.setEnabled(true);
		spnBank.setSelection(0);

		spnDeviceType.setEnabled(true);
		spnDeviceType.setSelection(0);
		spnDeviceType.requestFocus();

		imgFinger.setVisibility(View.INVISIBLE);
		btnCapture.setVisibility(View.VISIBLE);
		btnCapture.setClickable(true);
		btnSubmit.setClickable(true);
		ll_submit.setVisibility(View.GONE);

		cb_tnc_customer.setVisibility(View.GONE);

		cb_tnc_agent.setVisibility(View.GONE);

		tvTncCustomer.setVisibility(View.GONE);
		tvTncAgent.setVisibility(View.GONE);

		//dismissKeyboard
		View focusedView = getActivity().getCurrentFocus();
		if(focusedView!= null) {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
		}
	}

	// UI Components
	private ImageView imgFinger;
	private EditText etMobileNo, etAadhaarNo, etAmount;
	private SearchableSpinner spnBank, spnDeviceType;
	private RadioButton nextday, instant;
	private RadioGroup withdraw_type;
	private CheckBox cb_tnc_customer, cb_tnc_agent;
	private Button btnCapture, btnSubmit;
	private RelativeLayout deviceTypeLay;
	private TextView tvTncCustomer, tvTncAgent;
	private LinearLayout ll_submit;

	// Misc
	private String bankData, device_type, fragmentData, marginType, settlementType, tabKey, biometricFormat, jsonBiometricProviders;
	/**
	 * Created in onActivityCreated; onClick uses it to start QR scanning.
	 */
	private IntentGenerate qrScan;
	private int maxAmount, minAmount; // Used to store AEPS transaction min and max amount
	/**
	 * Null until tab config enables the mobile field; read only while that field is shown.
	 */
	private int[] mobNoPrefixArray;  // Used to store mobile no. prefixes applicable for transaction

	/**
	 * Maps displayed bank name to bank code; a duplicate name keeps the last code put, and the map
	 * is also shared with the host activity.
	 */
	private HashMap<String, String> BANK_NAME_CODE= new HashMap<>();
	/**
	 * Indexes line up with the device spinner positions used in its selection listener.
	 */
	private ArrayList<BiometricProvider> providerList= new ArrayList<>();
	/**
	 * Reused for error reports and cleared after each send.
	 */
	private StringBuilder reportData= new StringBuilder();
}
