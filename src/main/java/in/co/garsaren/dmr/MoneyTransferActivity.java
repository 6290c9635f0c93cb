/*
 * Hosts three fragments for the stored sender in one container and swaps between beneficiaries,
 * sender details and transfer history with the three buttons. Each press replaces whatever
 * R.id.dmr_container holds without adding to the back stack, so Back leaves the activity.
 */
package in.co.garsaren.dmr;

import android.app.Fragment;
import android.os.Bundle;

import in.co.garsaren.R;
import in.co.garsaren.util.BaseActivity;

/**
 * The stored sender's money transfer screen: beneficiaries, sender details and transfer history,
 * one at a time.
 */
public class MoneyTransferActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dmr_money_transfer_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Money Transfer");
        findViewById(R.id.btn_beneficiaries).setOnClickListener(v -> show(new BeneficiaryListFragment()));
        findViewById(R.id.btn_sender_details).setOnClickListener(v -> show(new DetailsFragment()));
        findViewById(R.id.btn_sender_history).setOnClickListener(v -> show(new SenderHistoryFragment()));
        // Only a fresh start shows the beneficiary list; after recreation, the restored fragment
        // stays.
        if (savedInstanceState == null) show(new BeneficiaryListFragment());
    }

    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.dmr_container, fragment).commit();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
