/*
 * Fills one text view with a fund request's fields, passed as string extras, through
 * ReceiptTransactions.rows; the up arrow closes the screen.
 */
package in.co.garsaren.walletServices;

import android.os.Bundle;
import android.widget.TextView;

import in.co.garsaren.R;
import in.co.garsaren.util.BaseActivity;

/**
 * One fund request in full, from the extras of the history row.
 */
public class FundHistoryFullActivity extends BaseActivity {
    /**
     * The order here is the display order, and an extra missing from the Intent shows as "null",
     * because StringBuilder appends a null String that way.
     */
    private static final String[] ROWS = {"TransactionId", "ModeofPayment", "Amount", "BankName", "AccountNo", "BranchName", "BranchCity", "ChequeDDDate", "ChequeDDNo", "DepositDate", "Remark", "ApprovedBy", "ApprovedDate", "Status", "BankTxnId", "DeclineReason"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.details_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Fund Request Details");
        ((TextView) findViewById(R.id.tv_details)).setText(ReceiptTransactions.rows(getIntent(), ROWS));
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
