package in.co.garsaren.walletServices;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import in.co.garsaren.R;
import in.co.garsaren.util.BaseActivity;

/**
 * Receipt of one wallet transaction. ReceiptType names the list it came from, which decides the
 * rows: "AccountHistory" has the margin and charges, the others the operator and balance.
 */
public class ReceiptTransactions extends BaseActivity {
    private static final String[] ACCOUNT_ROWS = {"TxnId", "Service", "RechargeNo", "Amount", "Margin", "SerCharge", "NetAmount", "TxnType", "FinalAmount", "Status", "TxnDateTime"};
    private static final String[] TRANSACTION_ROWS = {"TxnId", "Service", "Operator", "RechargeNo", "Status", "Amount", "DeductAmt", "BalanceAmt", "TxnDateTime"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.details_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Receipt");
        Intent intent = getIntent();
        boolean account = "AccountHistory".equals(intent.getStringExtra("ReceiptType"));
        ((TextView) findViewById(R.id.tv_details)).setText(rows(intent, account ? ACCOUNT_ROWS : TRANSACTION_ROWS));
    }

    /**
     * One "name : value" line per extra.
     */
    static String rows(Intent intent, String[] names) {
        StringBuilder text = new StringBuilder();
        for (String name : names) text.append(name).append(" : ").append(intent.getStringExtra(name)).append('\n');
        return text.toString().trim();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
