/*
 * Keeps one fragment container that either button fills with a fresh form or history fragment,
 * replacing whatever was there.
 */
package in.co.garsaren.walletServices;

import android.app.Fragment;
import android.os.Bundle;

import in.co.garsaren.R;
import in.co.garsaren.util.BaseActivity;

/**
 * Host of the fund request form and the fund request history, with a switch between them.
 */
public class FundRequestActivity extends BaseActivity implements FundRequestFragment.Communication, FundHistoryFragment.Communicator {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.txn_fund_request_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Fund Request");
        // Each click builds a new fragment, so switching away discards the previous fragment's
        // typed input.
        findViewById(R.id.btn_fund_request).setOnClickListener(v -> show(new FundRequestFragment()));
        findViewById(R.id.btn_fund_history).setOnClickListener(v -> show(new FundHistoryFragment()));
        // Runs only on a fresh start; after recreation the fragment manager restores the fragment
        // that was showing, and a new replace would override it.
        if (savedInstanceState == null) show(new FundRequestFragment());
    }

    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.fund_container, fragment).commit();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
