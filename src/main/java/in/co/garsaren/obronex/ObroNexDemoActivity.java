/*
 * Screen with an amount field and three buttons, each handing off to another terminal screen
 * through Intent extras. The amount text is read fresh and trimmed at every click, so each screen
 * gets the latest text.
 */
package in.co.garsaren.obronex;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import in.co.garsaren.R;
import in.co.garsaren.util.BaseActivity;
import in.co.garsaren.util.L;
import in.co.garsaren.util.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The card terminal's demo: a card payment of the amount typed, an image printed (this screen),
 * and receipt lines printed.
 */
public class ObroNexDemoActivity extends BaseActivity {
    private EditText amount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.obronex_demo_activity);
        setTitle("Card Terminal");
        amount = findViewById(R.id.et_demo_amount);
        findViewById(R.id.btn_demo_pay).setOnClickListener(v -> {
            // Only the pay button requires an amount, and text that is only whitespace counts as
            // empty after the trim.
            if (TextUtils.isEmpty(amount.getText().toString().trim())) {
                L.toast(this, "Enter the amount");
            } else {
                startActivity(new Intent(this, ObroNexPaymentActivity.class).putExtra("amount", amount.getText().toString().trim()));
            }
        });
        findViewById(R.id.btn_demo_print_image).setOnClickListener(v -> {
            // Captures the whole content view into terminal_demo.png, overwriting the last
            // capture; when saveBitMap returns null the click does nothing.
            File image = Utils.saveBitMap(this, findViewById(android.R.id.content), "terminal_demo");
            if (image != null) startActivity(new Intent(this, ObroNexPrintActivity.class).putExtra("image", image.getAbsolutePath()));
        });
        // pair1 and pair2 are newline-separated columns matched line by line: Agent with the
        // stored agentName ("" if never saved), Amount with the typed text (not checked here, may
        // be empty), and Date with the current time in Locale.US.
        findViewById(R.id.btn_demo_print_receipt).setOnClickListener(v -> startActivity(new Intent(this, PrinterActivity.class)
                .putExtra("pair1", "Agent\nAmount\nDate")
                .putExtra("pair2", Utils.getData(this, "agentName") + "\n" + amount.getText().toString().trim() + "\n"
                        + new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date()))));
    }
}
