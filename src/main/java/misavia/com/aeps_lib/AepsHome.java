/*
 * Runs the AEPS flow from one JSON config: onCreate reads the keys, receipt titles and tab list,
 * then builds one form fragment and one button per tab. The public methods serve the tab forms.
 * checkBiometricProvider sets the device and request code that getRequestCode and
 * verifyActivityResult work from. updatePidJson and updateBankNameCode store what submitRequest
 * sends. submitRequest encrypts the request and hands it to ServerVerification, and
 * serverResponse, this class's OnFinish callback, opens the receipt. The flow's state lives in
 * fields and follows whichever tab is showing.
 */
package misavia.com.aeps_lib;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The AEPS screen: one tab per transaction form of the "config" extra (the AEPS access keys
 * reply), the fingerprint capture through the RD service of the chosen device, the encrypted
 * submission, the receipt, and the report.
 */
public class AepsHome extends AppCompatActivity implements ServerVerification.OnFinish {
    /**
     * Both intents go to the package named by deviceType, so deviceType must be the RD service
     * app's package name.
     */
    private static final String RD_INFO = "in.gov.uidai.rdservice.fp.INFO";
    private static final String RD_CAPTURE = "in.gov.uidai.rdservice.fp.CAPTURE";

    /**
     * Static so other screens can read the mini statement headers (as JSON text) and the record
     * count from the last onCreate; before that they are "" and 0.
     */
    public static String miniStateTableHeaders = "";
    public static int miniStateRecordNo;
    /**
     * Starts empty instead of null, so a getKeyTitle call before onCreate returns null and does
     * not throw.
     */
    private static JSONObject receiptTitles = new JSONObject();

    private JSONObject config;
    /**
     * tabs and tabKeys are parallel lists, so index i in both is the same config tab;
     * submitRequest relies on this through tabs.indexOf(current).
     */
    private final List<Fragment> tabs = new ArrayList<>();
    private final List<String> tabKeys = new ArrayList<>();
    private Fragment current;
    /**
     * Maps bank display name to bank code and is replaced whole by updateBankNameCode;
     * submitRequest looks up the spinner's selected text here.
     */
    private HashMap<String, String> bankNameCode = new HashMap<>();
    /**
     * Cleared on every tab switch, so a capture taken under one tab is not sent from another.
     */
    private JSONObject pidJson;
    private String deviceType;
    /**
     * 1100 for the device-info step, 1200 or 1300 for capture.
     */
    private int requestCode;

    /**
     * Every tab fragment has to implement this, because showTab casts to it when a hidden tab is
     * shown again.
     */
    public interface FragmentInterface {
        void fragmentBecameVisible();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aeps_home);
        setTitle("AEPS");
        try {
            config = new JSONObject(getIntent().getStringExtra("config"));
            // headerKey and bodyKey go into Utility's static fields, which submitRequest later
            // passes to the encryption calls.
            Utility.headerKey = config.getString("headerKey");
            Utility.bodyKey = config.getString("bodyKey");
            receiptTitles = config.getJSONObject("receiptTitles");
            miniStateTableHeaders = config.getJSONObject("miniStatementHeaders").toString();
            miniStateRecordNo = config.getInt("miniStatementRecords");
            JSONArray tabList = config.getJSONArray("tabs");
            LinearLayout bar = findViewById(R.id.tab_bar);
            for (int i = 0; i < tabList.length(); i++) {
                JSONObject tab = tabList.getJSONObject(i);
                tabs.add(newTab(tab));
                tabKeys.add(tab.getString("tabKey"));
                Button button = new Button(this);
                button.setText(tab.getString("title"));
                // A per-iteration copy of i, because the lambda can capture only an effectively
                // final variable.
                int index = i;
                button.setOnClickListener(v -> showTab(index));
                bar.addView(button);
            }
            showTab(0);
        } catch (JSONException e) {
            // A missing or mistyped config key ends the screen with a toast, and the report button
            // below is then never wired.
            showMessage(this, "Some error occurred!");
            finish();
            return;
        }
        findViewById(R.id.btn_aeps_report).setOnClickListener(v -> openReport());
    }

    /**
     * The form of a tab: the older cash withdrawal and balance enquiry forms where the tab asks
     * for them, else the generic one; each gets the arguments it reads.
     */
    private Fragment newTab(JSONObject tab) throws JSONException {
        String form = tab.optString("form");
        Bundle args = new Bundle();
        args.putString("jsonBiometricProviders", config.getJSONArray("biometricProviders").toString());
        args.putString("txn_settle_type", config.getJSONObject("settlement").toString());
        args.putString("tabTitle", tab.getString("title"));
        Fragment fragment;
        if (form.isEmpty()) {
            // The generic form gets the whole banks object and the tab itself. An empty provider
            // from defaultProvider gives "" for device_type and biometricFormat.
            JSONObject provider = defaultProvider();
            args.putString("jsonBankList", config.getJSONObject("banks").toString());
            args.putString("device_type", provider.optString("value"));
            args.putString("biometricFormat", provider.optString("biometricFormat"));
            args.putString("tabData", tab.toString());
            fragment = new AepsUiFragment();
        } else {
            JSONObject banks = config.getJSONObject("banks");
            JSONObject names = new JSONObject();
            // Keeps only the banks flagged true under this tab's key, as code to name. Example:
            // {"B1":{"bank_name":"First","CW":true},"B2":{"bank_name":"Second"}} with tabKey "CW"
            // gives {"B1":"First"}.
            for (java.util.Iterator<String> keys = banks.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (banks.getJSONObject(key).optBoolean(tab.getString("tabKey"))) names.put(key, banks.getJSONObject(key).getString("bank_name"));
            }
            args.putString("jsonBankList", names.toString());
            // optInt gives 0 when the tab sets no limit.
            args.putInt("minAmount", tab.optInt("minAmt"));
            args.putInt("maxAmount", tab.optInt("maxAmt"));
            args.putString("mobNoPrefixArray", tab.optJSONArray("mobNoPrefixArray") == null ? "" : tab.getJSONArray("mobNoPrefixArray").toString());
            // Only the exact text "CashWithdrawal" picks that form; any other non-empty form value
            // gets BalanceEnquiry.
            fragment = form.equals("CashWithdrawal") ? new CashWithdrawal() : new BalanceEnquiry();
        }
        fragment.setArguments(args);
        return fragment;
    }

    private JSONObject defaultProvider() throws JSONException {
        JSONArray providers = config.getJSONArray("biometricProviders");
        JSONObject chosen = new JSONObject();
        for (int i = 0; i < providers.length(); i++) {
            // The loop has no break, so when several providers are selected the last one wins;
            // when none is selected the empty object is returned.
            if (providers.getJSONObject(i).optBoolean("selected")) chosen = providers.getJSONObject(i);
        }
        return chosen;
    }

    private void showTab(int index) {
        Fragment next = tabs.get(index);
        android.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Hide and show keep each tab's fragment and its input alive across switches; a fragment
        // is added only the first time it is shown.
        if (current != null) transaction.hide(current);
        boolean shown = next.isAdded();
        if (shown) transaction.show(next);
        else transaction.add(R.id.aeps_container, next);
        // commitNow applies the change at once, so current and the callback below match what is on
        // screen.
        transaction.commitNow();
        current = next;
        pidJson = null;
        // Only a fragment shown again gets this callback; a newly added fragment starts through
        // its own lifecycle.
        if (shown) ((FragmentInterface) next).fragmentBecameVisible();
    }

    public static String getKeyTitle(String tabKey, String key) {
        // Uses the tab's own titles, then the "ALL" set, then null. A key missing from the chosen
        // set gives null without falling back to "ALL".
        JSONObject titles = receiptTitles.optJSONObject(tabKey);
        if (titles == null) titles = receiptTitles.optJSONObject("ALL");
        return titles == null ? null : titles.optString(key, null);
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showMessage(Fragment fragment, String message) {
        showMessage(fragment.getActivity(), message);
    }

    public void updateBankNameCode(HashMap<String, String> nameToCode) {
        bankNameCode = nameToCode;
    }

    public void updatePidJson(JSONObject pid) {
        pidJson = pid;
    }

    /**
     * The first RD service intent for this device: its device information where the provider
     * asks for that first (request code 1100), else the capture.
     */
    public Intent checkBiometricProvider(String deviceType, String biometricFormat) {
        this.deviceType = deviceType;
        JSONArray providers = config.optJSONArray("biometricProviders");
        for (int i = 0; i < providers.length(); i++) {
            JSONObject provider = providers.optJSONObject(i);
            // Only a provider whose value equals deviceType and whose deviceInfo is true gets the
            // device-info step first.
            if (provider.optString("value").equals(deviceType) && provider.optBoolean("deviceInfo")) {
                requestCode = 1100;
                return new Intent(RD_INFO).setPackage(deviceType);
            }
        }
        return capture(biometricFormat);
    }

    private Intent capture(String biometricFormat) {
        // biometricFormat "1" gives 1300, and "0" or any other text gives 1200. The same text
        // fills PidOptions' format attribute.
        requestCode = "1".equals(biometricFormat) ? 1300 : 1200;
        String options = "<PidOptions ver=\"1.0\"><Opts fCount=\"1\" fType=\"0\" iCount=\"0\" pCount=\"0\" format=\""
                + biometricFormat + "\" pidVer=\"2.0\" timeout=\"10000\" env=\"P\" /></PidOptions>";
        return new Intent(RD_CAPTURE).setPackage(deviceType).putExtra("PID_OPTIONS", options);
    }

    public int getRequestCode() {
        return requestCode;
    }

    /**
     * After the device information, the capture; null when the device gave none.
     */
    public Intent verifyActivityResult(int requestCode, Intent data, String biometricFormat) {
        // Returns null for a reply to any other request, for missing data or for a reply without
        // DEVICE_INFO. Otherwise capture moves requestCode to 1200 or 1300.
        if (requestCode != 1100 || data == null || data.getStringExtra("DEVICE_INFO") == null) return null;
        return capture(biometricFormat);
    }

    /**
     * Sends the transaction with the captured fingerprint. What the form did not put in the body
     * is read from the shown form.
     */
    public void submitRequest(JSONObject body) {
        try {
            // Reads the shown form's views, so its layout must contain all these ids; a missing
            // one throws, and the catch below handles only JSON errors.
            View form = current.getView();
            String bank = String.valueOf(((Spinner) form.findViewById(R.id.spnBank)).getSelectedItem());
            putIfAbsent(body, "bc_aadharNo", ((EditText) form.findViewById(R.id.etAadhaarNo)).getText().toString());
            // A spinner text missing from bankNameCode gives null, and putting null with org.json
            // removes the key instead of storing a value.
            putIfAbsent(body, "bank", bankNameCode.get(bank));
            putIfAbsent(body, "amount", ((EditText) form.findViewById(R.id.etAmount)).getText().toString());
            putIfAbsent(body, "user_mobileno", ((EditText) form.findViewById(R.id.etMobileNo)).getText().toString());
            // INSTANT or NEXTDAY by the checked radio button, or "" when neither is checked.
            putIfAbsent(body, "typefor", ((RadioButton) form.findViewById(R.id.instant)).isChecked() ? "INSTANT"
                    : ((RadioButton) form.findViewById(R.id.nextday)).isChecked() ? "NEXTDAY" : "");
            putIfAbsent(body, "scanner_device", deviceType);
            // The shown tab's key in upper case, so "cw" becomes "CW".
            putIfAbsent(body, "tabvalue", tabKeys.get(tabs.indexOf(current)).toUpperCase());
            // Unlike the fields above, pidData, merchantId and AgentId are always overwritten.
            body.put("pidData", pidJson);
            JSONObject txnInfo = config.getJSONObject("txnInfo");
            body.put("merchantId", txnInfo.getString("MerchantCode"));
            body.put("AgentId", txnInfo.getString("AgentId"));
            JSONObject header = new JSONObject();
            header.put("merchantKey", txnInfo.getString("merchantKey"));
            header.put("merchantId", txnInfo.getString("MerchantCode"));
            header.put("Timestamp", Utility.getCurrentTimeStamp());
            // The header and body are encrypted separately with headerKey and bodyKey, so onCreate
            // must have set both first.
            Utility utility = Utility.getInstance();
            new ServerVerification(this, utility.encryptHeader(header.toString(), Utility.headerKey),
                    utility.encryptBody(body.toString(), Utility.bodyKey), config.getString("transactionUrl"), "TRANSACTION").execute();
        } catch (JSONException e) {
            showMessage(this, "Some error occurred!");
        }
    }

    private static void putIfAbsent(JSONObject body, String key, String value) throws JSONException {
        // optString gives "" for a missing key, so an empty value the form put in counts as absent
        // and is replaced as well.
        if (body.optString(key).isEmpty()) body.put(key, value);
    }

    /**
     * The transaction's reply opens its receipt from the tab, which starts again when it closes.
     */
    @Override
    public void serverResponse(String TAG, String message) {
        try {
            // A reply that is not JSON or has no aepsmode only shows the toast. Example: aepsmode
            // "CW" gives transMode "AEPS CW" and tabKey "CW".
            JSONObject response = new JSONObject(message);
            Intent receipt = new Intent(this, ReceiptActivity.class)
                    .putExtra("responseData", response.toString())
                    .putExtra("transMode", "AEPS " + response.getString("aepsmode"))
                    .putExtra("tabKey", response.getString("aepsmode"))
                    .putExtra("partner_logo", config.optString("partnerLogo"))
                    .putExtra("provider_id", config.optString("providerId"));
            // Started from the current fragment, so the result for request code 1000 goes to that
            // fragment's onActivityResult.
            current.startActivityForResult(receipt, 1000);
        } catch (JSONException e) {
            showMessage(this, "Unknown error occurred!");
        }
    }

    private void openReport() {
        try {
            // reportUrl, txnInfo and reportFilters are required, and a missing one shows the
            // toast; partnerLogo and reportFiltersDisplay default to "" and false.
            startActivity(new Intent(this, AEPSReport.class)
                    .putExtra("aeps_report_url", config.getString("reportUrl"))
                    .putExtra("partner_logo", config.optString("partnerLogo"))
                    .putExtra("txn_info", config.getJSONObject("txnInfo").toString())
                    .putExtra("reportFiltersDisplay", config.optBoolean("reportFiltersDisplay"))
                    .putExtra("reportFilters", config.getJSONObject("reportFilters").toString()));
        } catch (JSONException e) {
            showMessage(this, "Some error occurred!");
        }
    }
}
