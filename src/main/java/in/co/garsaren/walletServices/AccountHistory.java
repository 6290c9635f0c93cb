/*
 * Lets the user pick a single day and opens AccountHistoryList for it. Tapping the read-only date
 * field opens a date picker, and the chosen day is written into the field as yyyy-MM-dd. The
 * search button passes that text on as the "date" extra and closes this screen, or shows a toast
 * when no day has been picked yet.
 */
package in.co.garsaren.walletServices;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import in.co.garsaren.R;
import in.co.garsaren.util.BaseActivity;
import in.co.garsaren.util.L;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class AccountHistory extends BaseActivity {

    private Button submit;
    private EditText account_history_date;
    private DatePickerDialog fromDatePickerDialog;
    private SimpleDateFormat dateFormatter;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_history_activity);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Account History");

        context = this;

        account_history_date = findViewById(R.id.account_history_date);
        submit = findViewById(R.id.account_history_search);

        // TYPE_NULL keeps the soft keyboard from opening, so the field's text can come only from
        // the date picker callback below.
        account_history_date.setInputType(InputType.TYPE_NULL);
        account_history_date.requestFocus();
        // Locale.US keeps the digits ASCII whatever the device locale, so the list screen receives
        // text in the plain yyyy-MM-dd form.
        dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        setDateTimeField();

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String date = account_history_date.getText().toString();
                // Only emptiness is checked, because the picker is the only writer of this field
                // and any non-empty text is already formatted. finish() removes this screen, so
                // going back from the list skips it.
                if (date.length()>0) {
                    Intent intent = new Intent(context, AccountHistoryList.class);
                    intent.putExtra("date", account_history_date.getText().toString().trim());
                    startActivity(intent);
                    finish();
                } else {
                    L.toast(context,"Select Date First !!!");
                }
            }
        });

    }

    private void setDateTimeField() {


        account_history_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == account_history_date) {
                    // show dialog from fromDatePickerDialog
                    fromDatePickerDialog.show();
                }
            }
        });

        // The dialog is built once, so its initial selection is the day the activity was created.
        Calendar newCalendar = Calendar.getInstance();
        fromDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // set day of month , month and year value in the edit text
                Calendar newDate = Calendar.getInstance();
                // monthOfYear is zero-based like Calendar.MONTH, so it goes in unchanged: day 5 of
                // month index 2 formats as yyyy-03-05. The time of day stays the current time, but
                // the format drops it.
                newDate.set(year, monthOfYear, dayOfMonth);
                account_history_date.setText(dateFormatter.format(newDate.getTime()));
            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar
                .get(Calendar.DAY_OF_MONTH));
    }

    @Override

    public boolean onSupportNavigateUp () {
        // The Up arrow acts like Back and closes this screen before the superclass handles
        // navigation.
        onBackPressed();
        return super.onSupportNavigateUp();
    }


}
