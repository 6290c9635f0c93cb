/*
 * Read-only screen showing the value saved under Keys.SUPPORT_NO, read through Utils.getData once
 * in onCreate, with an up arrow that finishes the activity.
 */
package in.co.garsaren.accountDetails;

import android.os.Bundle;
import android.widget.TextView;

import in.co.garsaren.R;
import in.co.garsaren.util.BaseActivity;
import in.co.garsaren.util.Keys;
import in.co.garsaren.util.Utils;

/**
 * The support number that sign-in stored.
 */
public class HelpSupport extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_support_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Help & Support");

        ((TextView) findViewById(R.id.tv_support_no)).setText(Utils.getData(this, Keys.SUPPORT_NO));
    }

    /**
     * Returns true after finishing to report that the up navigation was handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
