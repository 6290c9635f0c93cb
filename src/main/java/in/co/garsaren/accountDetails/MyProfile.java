/*
 * Read-only screen that fills four text views with the agent's name, id, mobile and email, read
 * through Utils.getData. They are read once in onCreate, so a value saved while the screen is open
 * shows only when the activity is created again.
 */
package in.co.garsaren.accountDetails;

import android.os.Bundle;
import android.widget.TextView;

import in.co.garsaren.R;
import in.co.garsaren.util.BaseActivity;
import in.co.garsaren.util.Keys;
import in.co.garsaren.util.Utils;

/**
 * The signed-in agent's details, as sign-in stored them.
 */
public class MyProfile extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_my_profile_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("My Profile");

        ((TextView) findViewById(R.id.tv_name)).setText(Utils.getData(this, Keys.AGENT_NAME));
        ((TextView) findViewById(R.id.tv_agent_id)).setText(Utils.getData(this, Keys.AGENT_ID));
        ((TextView) findViewById(R.id.tv_mobile)).setText(Utils.getData(this, Keys.AGENT_MOBILE));
        ((TextView) findViewById(R.id.tv_email)).setText(Utils.getData(this, Keys.AGENT_EMAIL));
    }

    /**
     * The up arrow finishes the screen, returning to whatever opened it.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
