/*
 * Shows the outcome of a recharge or bill payment from intent extras. The "responce" extra picks
 * the icon: Success, Pending and Processing, matched without case, get the success image, while
 * Failed and any other text get the warning image. The "requesttype" extra decides which extras
 * fill the rows and, for some types, the caption of the first row; an unknown or missing type
 * shows a toast and closes the screen. process handles the done and call buttons, and done lowers
 * the stored balance by the shown amount unless the status is FAILED before returning to
 * MainActivity.
 */
package in.co.garsaren.rechargeBill;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import in.co.garsaren.R;
import in.co.garsaren.home.MainActivity;
import in.co.garsaren.util.BaseActivity;
import in.co.garsaren.util.L;
import in.co.garsaren.util.Service;
import in.co.garsaren.util.Utils;

import java.util.Objects;

public class SuccessfulDetails extends BaseActivity {
    /**
     * Caption and value pairs: the views ending in "text" hold row captions and the others hold
     * values; only some request types overwrite the captions.
     */
    TextView status, mobiletext, mobile, operatortext, operator, amounttext, amount;
    ImageView iv_success_failed;
    /**
     * Status text from the "responce" extra; process compares it again when done is pressed.
     */
    private String responsesintent;
    /**
     * Support number, read once from stored data; the call button needs at least 10 characters in
     * it.
     */
    String supportnumber1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.service_successful_details_activity);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        setTitle("Status");
        // The action bar is set up and then hidden, so neither the up arrow nor the title is
        // visible.
        getSupportActionBar().hide();
        supportnumber1=Utils.getData(getApplicationContext(),"supportNo");
        status = findViewById(R.id.tv_status);
        mobiletext = findViewById(R.id.tv_details_mobiletext);
        mobile = findViewById(R.id.tv_mobile_no);
        operatortext = findViewById(R.id.tv_operator_id_text);
        operator = findViewById(R.id.tv_operator_id);
        amounttext = findViewById(R.id.tv_amounttext);
        amount = findViewById(R.id.tv_amount);
        iv_success_failed = findViewById(R.id.iv_success_failed);
        Intent in1 = getIntent();
        responsesintent = in1.getStringExtra("responce");
        // Calling equalsIgnoreCase on the literal tolerates a null extra, which falls through to
        // the warning image.
        if ("Failed".equalsIgnoreCase(responsesintent)) {
            iv_success_failed.setImageResource(R.drawable.warning_message_red);
        } else if ("Success".equalsIgnoreCase(responsesintent)) {
            iv_success_failed.setImageResource(R.drawable.trnsuccess);
        } else if ("Pending".equalsIgnoreCase(responsesintent)) {
            iv_success_failed.setImageResource(R.drawable.trnsuccess);
        } else if ("Processing".equalsIgnoreCase(responsesintent)) {
            iv_success_failed.setImageResource(R.drawable.trnsuccess);
        }  else {
            iv_success_failed.setImageResource(R.drawable.warning_message_red);
        }
        String requesttype = in1.getStringExtra("requesttype");

        // Each branch reads the status, identifier, operator and amount from extras, and "wallet"
        // uses its own keys and sets the operator and amount captions too. The identifier key
        // differs: "Consumerno" for water and gas bills, "policyno" for insurance, and "mobileno"
        // otherwise. Type names are matched with case, so "electricity" would not match
        // "Electricity".
        if (requesttype != null && requesttype.equals("wallet")) {
            String responce = in1.getStringExtra("responcemessage");
            status.setText(responce);

            String agentidtext = in1.getStringExtra("agent_id_text");
            mobiletext.setText(agentidtext);
            String agentid = in1.getStringExtra("agent_id");
            mobile.setText(agentid);
            String transferto = in1.getStringExtra("transfertotext");
            operatortext.setText(transferto);
            String transferid = in1.getStringExtra("transferid");
            operator.setText(transferid);
            String amounttextt = in1.getStringExtra("amounttext");
            amounttext.setText(amounttextt);
            String amountt = in1.getStringExtra("amount");
            amount.setText(amountt);
        } else if (requesttype != null && requesttype.equals("prepaid-mobile")) {
            // The prepaid and postpaid branches keep the layout's own captions, so only the values
            // change.
            String responce = in1.getStringExtra("responce");
            status.setText(responce);
            String agentid = in1.getStringExtra("mobileno");
            mobile.setText(agentid);
            String transferid = in1.getStringExtra("operator");
            operator.setText(transferid);
            String amountt = in1.getStringExtra("amount");
            amount.setText(amountt);
        } else if (requesttype != null && requesttype.equals("postpaid-mobile")) {
            String responce = in1.getStringExtra("responce");
            status.setText(responce);
            String agentid = in1.getStringExtra("mobileno");
            mobile.setText(agentid);
            String transferid = in1.getStringExtra("operator");
            operator.setText(transferid);
            String amountt = in1.getStringExtra("amount");
            amount.setText(amountt);
        } else if (requesttype != null && requesttype.equals("dth")) {
            mobiletext.setText("Dth Number    :");
            String responce = in1.getStringExtra("responce");
            status.setText(responce);
            String agentid = in1.getStringExtra("mobileno");
            mobile.setText(agentid);
            String transferid = in1.getStringExtra("operator");
            operator.setText(transferid);
            String amountt = in1.getStringExtra("amount");
            amount.setText(amountt);
        } else if (requesttype != null && requesttype.equals("datacard")) {
            mobiletext.setText("Datacard Number    :");
            String responce = in1.getStringExtra("responce");
            status.setText(responce);
            String agentid = in1.getStringExtra("mobileno");
            mobile.setText(agentid);
            String transferid = in1.getStringExtra("operator");
            operator.setText(transferid);
            String amountt = in1.getStringExtra("amount");
            amount.setText(amountt);
        } else if (requesttype != null && requesttype.equals("landline")) {
            mobiletext.setText("Landline No    :");
            String responce = in1.getStringExtra("responce");
            status.setText(responce);
            String agentid = in1.getStringExtra("mobileno");
            mobile.setText(agentid);
            String transferid = in1.getStringExtra("operator");
            operator.setText(transferid);
            String amountt = in1.getStringExtra("amount");
            amount.setText(amountt);
        } else if (requesttype != null && requesttype.equals("water-bill")) {
            mobiletext.setText("Bill No    :");
            String responce = in1.getStringExtra("responce");
            status.setText(responce);
            String agentid = in1.getStringExtra("Consumerno");
            mobile.setText(agentid);
            String transferid = in1.getStringExtra("operator");
            operator.setText(transferid);
            String amountt = in1.getStringExtra("amount");
            amount.setText(amountt);
        } else if (requesttype != null && requesttype.equals("gas-bill")) {
            mobiletext.setText("Bill No    :");
            String responce = in1.getStringExtra("responce");
            status.setText(responce);
            String agentid = in1.getStringExtra("Consumerno");
            mobile.setText(agentid);
            String transferid = in1.getStringExtra("operator");
            operator.setText(transferid);
            String amountt = in1.getStringExtra("amount");
            amount.setText(amountt);
        } else if (requesttype != null && requesttype.equals("insurance-bill")) {
            mobiletext.setText("Policy No    :");
            String responce = in1.getStringExtra("responce");
            status.setText(responce);
            String agentid = in1.getStringExtra("policyno");
            mobile.setText(agentid);
            String transferid = in1.getStringExtra("operator");
            operator.setText(transferid);
            String amountt = in1.getStringExtra("amount");
            amount.setText(amountt);
        }
        else if (requesttype != null && requesttype.equals("Electricity")) {
            mobiletext.setText("Account No    :");
            String responce = in1.getStringExtra("responce");
            status.setText(responce);
            String agentid = in1.getStringExtra("mobileno");
            mobile.setText(agentid);
            String transferid = in1.getStringExtra("operator");
            operator.setText(transferid);
            String amountt = in1.getStringExtra("amount");
            amount.setText(amountt);
        }
        else {
            // An unrecognised or missing type closes the screen right after the toast, with no
            // values filled in.
            L.toast(this, "rechargesplash Failed !\nPlease Try Later");
            finish();

        }
    }


    /**
     * Dispatches on the clicked view's id; any other id does nothing.
     */
    public void process(View v) {
        if (v.getId() == R.id.succesful_done) {

            // Only FAILED, ignoring case, skips the deduction; Pending, Processing or any other
            // text still deducts. responsesintent must be non-null at this point.
            if (responsesintent.equalsIgnoreCase("FAILED")) {}
            else {
                // Balance and amount are parsed as doubles and the difference is saved as a
                // string. Example: a stored "500" and a shown "100" save "400.0". The amount is
                // read from the displayed text, so it must be a plain number.
                double balance=Double.parseDouble(Utils.getData(getApplicationContext(),"balance"));
                double textamount= Double.parseDouble(amount.getText().toString());
                double totalleftamount=balance- textamount;
                Utils.saveData(getApplicationContext(), "balance", totalleftamount+"");
            }
            Intent intent = new Intent(this, MainActivity.class);
            // If MainActivity is already in the task, every activity above it is cleared.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
        else if (v.getId() == R.id.id_callus) {
            // The stored number is checked by Service.validateMobileNumber and dialed with a
            // leading 0, so a result of "9876543210" dials tel:09876543210. Without the CALL_PHONE
            // permission the click returns silently, and this class does not request that
            // permission.
            if (supportnumber1 != null && supportnumber1.length() >= 10) {
                Service sc = new Service();
                String correctno = sc.validateMobileNumber(supportnumber1);

                if (correctno != null) {
                    Intent intent = new Intent(Intent.ACTION_CALL);

                    intent.setData(Uri.parse("tel:0" + correctno));

                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    startActivity(intent);
                } else {
                    L.toast(this, "Dialed Number is Busy,\n Please Try After Later");
                }
            }

        }
    }
}
