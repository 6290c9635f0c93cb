/*
 * Lets the user pick a date range, a transaction filter and a status, then requests and lists AEPS
 * transaction reports. onCreate reads the Intent extras, fills the filter spinner from the filter
 * JSON values and keeps a reverse map from label to key. The two date fields open
 * DatePickerFragment, which reports back through the Utility.NewSelectedDate callbacks; a start
 * date must be chosen before an end date, and choosing a new start date clears the end date.
 * Submitting builds a body and a header from txn_info, encrypts both and runs ServerVerification,
 * and serverResponse shows the returned rows or a no-record message.
 */
package misavia.com.aeps_lib;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AEPSReport extends AppCompatActivity implements View.OnClickListener, ServerVerification.OnFinish, Utility.NewSelectedDate {

    /**
     * A fixed locale keeps the date patterns and the %02d padding in ASCII digits whatever the
     * device locale is.
     */
    private static final Locale locale = Locale.US;
    AEPSAdapterReport aepsAdapterreport;

    /**
     * The adapter copies this list when it is built, so refilling it alone does not change the
     * rows on screen.
     */
    private ArrayList<Aeps_Report_Model> aeps_reportModels = new ArrayList<>();
    private RecyclerView recycler_view;
    private TextView startDateClick, endDateClick, norecordmsg;
    private Spinner spinnerBusinessType, spinner_status;

    private String transactionInfo, reportFilters, aeps_report_url, partner_logo;
    /**
     * Hold the chosen start date as year, 1-based month and day, set through updateCounter. They
     * stay 0 until a start date is picked, and the end picker uses them as its minimum.
     */
    private int fromYear, fromDay, fromMonth;
    /**
     * Shared by both date fields, so a tap on either field within 1000 ms of the last picker being
     * opened is ignored.
     */
    private long mLastClickTime = 0;
    private boolean reportFilterDisplay = false;
    /**
     * Maps each filter label shown in the spinner back to its JSON key, which is what gets sent as
     * transaction_status.
     */
    HashMap<String, String> map = new HashMap<>();

    /**
     * Parses the text and formats it again with the same pattern, so the zero-padded text
     * onDateSet builds comes back the same. SimpleDateFormat is lenient by default, so
     * out-of-range fields roll over instead of failing; only unparseable text gives "".
     */
    private static String dateFormate(String date) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", locale);
            Date newDate = format.parse(date);
            format = new SimpleDateFormat("yyyy-MM-dd", locale);
            return format.format(newDate);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        return "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aeps_reports);
        setTitle("Report");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        norecordmsg = findViewById(R.id.no_record_msg);
        norecordmsg.setVisibility(View.GONE);
        Button submitReport = findViewById(R.id.submitreport);

        submitReport.setOnClickListener(this);

        spinner_status = findViewById(R.id.spinner_status);
        spinnerBusinessType = findViewById(R.id.spinner);
        startDateClick = findViewById(R.id.startdate_click);
        endDateClick = findViewById(R.id.enddate_click);
        startDateClick.setOnClickListener(dateClick);
        endDateClick.setOnClickListener(dateClick);

        recycler_view = findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recycler_view.setLayoutManager(mLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(7);
        recycler_view.addItemDecoration(dividerItemDecoration);
        // Every extra is optional: a missing one leaves its field null, and reportFilterDisplay
        // stays false.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            aeps_report_url = bundle.getString("aeps_report_url");
            partner_logo = bundle.getString("partner_logo");
            transactionInfo = bundle.getString("txn_info");
            if (bundle.containsKey("reportFiltersDisplay")) {
                reportFilterDisplay = bundle.getBoolean("reportFiltersDisplay");
            }
            if (bundle.containsKey("reportFilters")) {
                reportFilters = bundle.getString("reportFilters");
            }
        }
        LinearLayout filterLayout = findViewById(R.id.filterLay);
        if (reportFilterDisplay) {
            filterLayout.setVisibility(View.VISIBLE);
        } else {
            filterLayout.setVisibility(View.GONE);
        }
        // With no filter JSON, the spinner holds the single entry "all" and the map stays empty.
        // The lookup in onClick then returns null, and JSONObject.put with a null value leaves
        // transaction_status out of the body.
        String[] arr = new String[1];
        if (!TextUtils.isEmpty(reportFilters)) {
            try {
                JSONObject reportFilterObj = new JSONObject(reportFilters);
                Iterator<String> iter = reportFilterObj.keys();
                arr = new String[reportFilterObj.length()];
                int i = 0;
                while (iter.hasNext()) {
                    String key = iter.next();
                    // Keyed by label, so two keys with the same label collapse into one map entry.
                    // For {"a":"L","b":"L"}, "L" appears twice in the spinner but maps to
                    // whichever key the iterator returned last.
                    map.put(reportFilterObj.getString(key), key);
                    arr[i] = reportFilterObj.getString(key);
                    i++;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            arr[0] = "all";
        }

        //////// Attach adapter  /////
        aepsAdapterreport = new AEPSAdapterReport(AEPSReport.this, aeps_reportModels, partner_logo);

        recycler_view.setAdapter(aepsAdapterreport);
        ArrayAdapter<String> aa = new ArrayAdapter<>(this, R.layout.spinner_item, arr);
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //Setting the ArrayAdapter data on the Spinner
        spinnerBusinessType.setAdapter(aa);


        // The status entries are sent as they appear, under the name trans_day.
        ArrayAdapter<String> spinner_status_adp = new ArrayAdapter<>(this, R.layout.spinner_item, getResources().getStringArray(R.array.transstatus));
        spinner_status_adp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_status.setAdapter(spinner_status_adp);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {

        // Only the submit button uses this listener. Both date fields must hold text before any
        // request is built.
        if (startDateClick.getText().toString().isEmpty()) {
            Toast.makeText(this, "Please select start date.", Toast.LENGTH_SHORT).show();
        } else if (endDateClick.getText().toString().isEmpty()) {
            Toast.makeText(this, "Please select end date.", Toast.LENGTH_SHORT).show();
        } else {
            try {
                // txn_info must hold MerchantCode, AgentId, Mobile, merchantService and
                // merchantKey. A missing key throws JSONException and shows the error message.
                // email is optional and defaults to "". Without txn_info the keys are missing too.
                JSONObject txnInfoObj = new JSONObject(transactionInfo == null ? "{}" : transactionInfo);
                JSONObject jsonBody = new JSONObject();

                jsonBody.put("merchantId", txnInfoObj.getString("MerchantCode"));
                jsonBody.put("AgentId", txnInfoObj.getString("AgentId"));
                jsonBody.put("Mobile", txnInfoObj.getString("Mobile"));
                if (txnInfoObj.has("email")) {
                    jsonBody.put("email", txnInfoObj.getString("email"));
                } else {
                    jsonBody.put("email", "");
                }
                jsonBody.put("merchantService", txnInfoObj.getString("merchantService"));
                // Sends the key behind the selected label, not the label itself.
                jsonBody.put("transaction_status", map.get(spinnerBusinessType.getSelectedItem().toString()));
                jsonBody.put("trans_day", spinner_status.getSelectedItem().toString());
                jsonBody.put("fromdate", startDateClick.getText().toString());
                jsonBody.put("todate", endDateClick.getText().toString());

                JSONObject headerObj = new JSONObject();
                headerObj.put("merchantKey", txnInfoObj.getString("merchantKey"));
                headerObj.put("merchantId", txnInfoObj.getString("MerchantCode"));
                headerObj.put("Timestamp", Utility.getCurrentTimeStamp());

                Utility utility = Utility.getInstance();

                // The header and the body are encrypted separately, each with its own key from
                // Utility, before ServerVerification is run with the tag "TRANSACTION_REPORT".
                String header = utility.encryptHeader(headerObj.toString(), Utility.headerKey);
                String body = utility.encryptBody(jsonBody.toString(), Utility.bodyKey);

                new ServerVerification(AEPSReport.this, header, body, aeps_report_url, "TRANSACTION_REPORT").execute();
            } catch (JSONException e) {
                e.printStackTrace();
                AepsHome.showMessage(this, "Error occurred while fetching record!");
            }
        }

    }

    @Override
    public void serverResponse(String Tag, String Result) {
        // serverResponse does not check Tag, so every result is treated as a report.
        try {
            Gson gson = new Gson();
            // Result must be JSON holding a "data" object that Gson maps to Aeps_Complete_Data.
            // Any failure is caught and printed; the rows on screen stay as they were because the
            // old adapter holds its own copy.
            JSONObject jsonObject = new JSONObject(Result);

            Aeps_Complete_Data gsonObj = gson.fromJson(jsonObject.getJSONObject("data").toString(), Aeps_Complete_Data.class);
            System.out.println("gsonObj  " + gsonObj);
            aeps_reportModels.clear();
            aeps_reportModels.addAll(gsonObj.getResult());
            if (aeps_reportModels.size() > 0) {
                // A new adapter is needed because the existing one copied the list when it was
                // made and would not see the refilled rows.
                aepsAdapterreport = new AEPSAdapterReport(AEPSReport.this, aeps_reportModels, partner_logo);
                recycler_view.setAdapter(aepsAdapterreport);
                norecordmsg.setVisibility(View.GONE);
                recycler_view.setVisibility(View.VISIBLE);
            } else {
                norecordmsg.setVisibility(View.VISIBLE);
                recycler_view.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    View.OnClickListener dateClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.startdate_click) {

                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                Bundle args = new Bundle();
                // DATE 1 marks the start picker and 123 the end picker; onCreateDialog and
                // onDateSet both branch on these values.
                args.putInt("DATE", 1);

                DialogFragment startDatePicker = new DatePickerFragment(AEPSReport.this, fromYear, fromMonth, fromDay);
                startDatePicker.setArguments(args);
                startDatePicker.show(getSupportFragmentManager(), "datePicker");
            } else if (id == R.id.enddate_click) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                // The end picker needs a start date first, because its minimum date comes from the
                // stored start fields.
                if (TextUtils.isEmpty(startDateClick.getText().toString())) {
                    Toast.makeText(AEPSReport.this, "Please select start date first", Toast.LENGTH_SHORT).show();
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                Bundle endArgs = new Bundle();
                endArgs.putInt("DATE", 123);

                // Passes the stored start date so the end picker cannot go before it.
                DialogFragment endDatePicker = new DatePickerFragment(AEPSReport.this, fromYear, fromMonth, fromDay);
                endDatePicker.setArguments(endArgs);
                endDatePicker.show(getSupportFragmentManager(), "datePicker");
            }
        }
    };


    @Override
    public void updateStartDate(String date) {
        startDateClick.setText(date);
    }

    @Override
    public void updateEndDate(String date) {
        endDateClick.setText(date);
    }

    @Override
    public void updateCounter(int year, int month, int day) {
        // The month arrives 1-based, since onDateSet passes month + 1; onCreateDialog subtracts 1
        // again when it sets the minimum.
        fromDay = day;
        fromMonth = month;
        fromYear = year;
    }


    /**
     * A dialog fragment that returns chosen dates through Utility.NewSelectedDate. The
     * two-argument constructor casts the context to that interface, so the caller must implement
     * it.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        private int year, month, day;
        private int mChosenDate;
        private Utility.NewSelectedDate newSelectedDate;

        DatePickerFragment(Context context, int year, int month, int day) {
            newSelectedDate = (Utility.NewSelectedDate) context;
            this.year = year;
            this.month = month;
            this.day = day;
        }

        /** The one the system uses to make the picker again, for example after a rotation. */
        public DatePickerFragment() {
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            // The picker always opens on today; these locals hide the fields, which are used only
            // for the minimum date.
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            Bundle args = getArguments();
            if (args != null) {
                // A missing DATE value defaults to 1 (start). With no arguments at all,
                // mChosenDate stays 0 and onDateSet changes nothing.
                mChosenDate = args.getInt("DATE", 1);
            }
            // A picker the system made again reports to its activity.
            if (newSelectedDate == null) newSelectedDate = (Utility.NewSelectedDate) getActivity();
            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day);

            // One second past now allows today to be picked while blocking future days.
            datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis() + 1000);

            if (mChosenDate == 123) {
                Calendar minDate = Calendar.getInstance();
                // For stored fields year Y, month 3, day 5, Calendar gets month 2, which is March.
                // Subtracting one second keeps the start day itself selectable.
                minDate.set(this.year, this.month - 1, this.day);

                datePickerDialog.getDatePicker().setMinDate(minDate.getTimeInMillis() - 1000);
            }

            return datePickerDialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            switch (mChosenDate) {
                case 1:


                    // Builds zero-padded text: year Y, picker month 0, day 7 gives "Y-01-07". The
                    // end date is cleared because the old one might fall before the new start, and
                    // the counter stores the 1-based month.
                    newSelectedDate.updateStartDate(dateFormate(year + "-"
                            + String.format(locale, "%02d", month + 1) + "-" + String.format(locale, "%02d", day)));
                    //clearing enddate when startdate is changed
                    newSelectedDate.updateEndDate("");
                    newSelectedDate.updateCounter(year, month + 1, day);
                    break;
                case 123:
                    newSelectedDate.updateEndDate(dateFormate(year + "-"
                            + String.format(locale, "%02d", month + 1) + "-" + String.format(locale, "%02d", day)));
                    break;
            }
        }
    }
}
