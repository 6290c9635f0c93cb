/*
 * Collects a connection number and a date, and opens SearchTranList with the number once the
 * number passes a length check. The date field is filled only through a DatePickerDialog that
 * setDateTimeField builds.
 */
package in.co.garsaren.walletServices;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.google.android.material.textfield.TextInputEditText;

import in.co.garsaren.R;
import in.co.garsaren.util.BaseActivity;
import in.co.garsaren.util.L;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;

public class SearchTransaction extends BaseActivity {

    private TextInputEditText fromDateEtxt, conection_no;
    private SimpleDateFormat dateFormatter;
    private DatePickerDialog fromDatePickerDialog;
    private Button submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.txn_search_transaction_activity);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        setTitle("Transaction Search");

        conection_no = findViewById(R.id.id_search_transaction_connectionNo);
        fromDateEtxt = findViewById(R.id.id_search_transaction_date);
        submit = findViewById(R.id.id_search_transaction_search);

        // TYPE_NULL keeps the soft keyboard from opening, so the picker is the only way to fill
        // the field.
        fromDateEtxt.setInputType(InputType.TYPE_NULL);
        fromDateEtxt.requestFocus();
        dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        setDateTimeField();

        submit.setOnClickListener((View view) -> {

            // The input is trimmed before both checks. A blank value asks for the number, and
            // fewer than 10 characters is rejected: "98765", for example, has length 5. A value of
            // 10 or more characters goes through.
            if (TextUtils.isEmpty(conection_no.getText().toString().trim())) {
                conection_no.requestFocus();
                L.toast(getApplicationContext(), "Enter Connection Number !!!");
            } else if (conection_no.getText().toString().trim().length() < 10) {
                L.toast(getApplicationContext(), "Length should be 10 digit !!!");
            } else {
                Intent intent = new Intent();
                intent.setClass(this, SearchTranList.class);
                // SearchTranList reads this under the "connNo" key and throws if the intent
                // carries no extras.
                intent.putExtra("connNo", conection_no.getText().toString().trim());
                startActivity(intent);
            }

        });
    }

    private void setDateTimeField() {
        // The listener refers to fromDatePickerDialog, which is assigned just below. That works
        // because a click can only arrive after onCreate has finished.
        fromDateEtxt.setOnClickListener((View view) -> {
            if (view == fromDateEtxt) {
                fromDatePickerDialog.show();
            }
        });

        Calendar newCalendar = Calendar.getInstance();
        // The picker opens on today's date. Its month is zero-based like Calendar's, so it passes
        // straight into set and is written out as yyyy-MM-dd.
        fromDatePickerDialog = new DatePickerDialog(this, (view, year, monthOfYear, dayOfMonth) -> {
            Calendar newDate = Calendar.getInstance();
            newDate.set(year, monthOfYear, dayOfMonth);
            fromDateEtxt.setText(dateFormatter.format(newDate.getTime()));
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar
                .get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }


}
