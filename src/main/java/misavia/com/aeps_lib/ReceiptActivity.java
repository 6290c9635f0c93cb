/*
 * Shows a transaction receipt built from JSON passed in the launching intent, and can save it as a
 * one-page PDF and then open that PDF. onCreate fills a key/value table from the "responseData"
 * extra, using AepsHome.getKeyTitle to choose and label the fields, and adds a mini-statement
 * table when records are present. The first download tap renders pdf_view to a bitmap, and
 * createPdf writes that bitmap to external storage. createPdf then sets boolean_save and
 * timeStamp, so later taps open the saved file instead of writing a new one. A background task
 * loads an optional partner logo from a URL.
 */
package misavia.com.aeps_lib;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own download and cancel buttons through onClick; the storage-permission callback
 * retries the download.
 */
public class ReceiptActivity extends AppCompatActivity implements View.OnClickListener{

    private Button btn_download;
    private ProgressDialog progressDialog;
    private LinearLayout pdf_view;
    /**
     * Becomes true only after createPdf has written the file; callDownload uses it to choose
     * between saving and viewing.
     */
    private boolean boolean_save;
    /**
     * Holds the elapsed-realtime value used in the saved file name; callDownload rebuilds the same
     * path from it, so it must match what createPdf wrote.
     */
    private String timeStamp;
    private ImageView partner_img;
    /**
     * Collects display title to raw value for each row shown in the receipt table.
     */
    private JSONObject printJsonObj = new JSONObject();

    /**
     * Draws the view at its current state into a new ARGB_8888 bitmap of the given size; the view
     * must already be laid out, because Bitmap.createBitmap rejects a zero width or height.
     */
    public static Bitmap loadBitmapFromView(View v, int width, int height) {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.draw(c);
        return b;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assumes the theme provides a support action bar; if getSupportActionBar returned null,
        // this call would throw.
        getSupportActionBar().hide();

        setContentView(R.layout.aeps_report_pdf);
        btn_download = findViewById(R.id.btn_download);
        Button btnCancel = findViewById(R.id.btn_cancel);
        ImageView providerImg = findViewById(R.id.img_provider);
        partner_img = findViewById(R.id.partner_img);

        btn_download.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        TextView serviceHeading = findViewById(R.id.service_heading);
        TableLayout mainView = findViewById(R.id.main_view);
        pdf_view = findViewById(R.id.pdf_view);
        Intent intent = getIntent();
        String responseData = intent.getStringExtra("responseData");
        String transMode = intent.getStringExtra("transMode");
        String partnerLogo = intent.getStringExtra("partner_logo");
        String tabKey = intent.getStringExtra("tabKey");
        // A missing "partner_logo" extra makes isEmpty throw; the catch just logs it, and the
        // layout's default image stays.
        try{
            if (!partnerLogo.isEmpty()){
                new LoadPartnerLogo().execute(partnerLogo);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        String providerId = intent.getStringExtra("provider_id");
        // Only ids "1", "7" and "3" set a provider logo; any other id leaves the image view as the
        // layout defines it.
        if (providerId.equals("1")) {
            providerImg.setImageResource(R.drawable.bank_logo);
        } else if (providerId.equalsIgnoreCase("7")) {
            providerImg.setImageResource(R.drawable.fing_pay_logo);
        }else if (providerId.equalsIgnoreCase("3")) {
            providerImg.setImageResource(R.drawable.ybllogo);
        }
        serviceHeading.setText("Customer Copy - "+transMode);
        try {
            // Each top-level key of the response becomes one row, shown in the iterator's order.
            JSONObject reportData = new JSONObject(responseData);
            // Finds the longest key name and measures the pixel width of its text plus 4; the
            // result is only printed to standard output.
            Iterator<String> iter1 = reportData.keys();
            int keylenght = 0;
            String keyst = "";
            while (iter1.hasNext()) {
                String key = iter1.next();
                if (keylenght < key.length()) {
                    keylenght = key.length();
                    keyst = key;
                }
            }
            TextView textViewkeyLOC = new TextView(this);
            textViewkeyLOC.setText(keyst);
            textViewkeyLOC.measure(0, 0);
            int keylenght1 = textViewkeyLOC.getMeasuredWidth() + 4;
            System.out.println(keyst + " keylenght " + keylenght1);

            Iterator<String> iter = reportData.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                try {
                    // A field is skipped when its value is blank, or when getKeyTitle returns null
                    // or an empty title for this tab, so the tab key decides which fields appear.
                    if (reportData.getString(key).trim().isEmpty()) {
                        continue;
                    }else if (AepsHome.getKeyTitle(tabKey, key) == null) {
                        continue;
                    } else if (AepsHome.getKeyTitle(tabKey, key).isEmpty()) {
                        continue;
                    }
                    TableRow row = new TableRow(this);
                    TableRow.LayoutParams lp = new TableRow.LayoutParams(
                            TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);

                    row.setLayoutParams(lp);
                    row.setPadding(15, 5, 10, 5);

                    // Create a TextView to hold the field title

                    TextView textViewKey = new TextView(this);
                    textViewKey.setPadding(2, 2, 2, 2);
                    textViewKey.setGravity(Gravity.START);
                    textViewKey.setText(AepsHome.getKeyTitle(tabKey, key));

                    row.addView(textViewKey);

                    TextView colon = new TextView(this);
                    colon.setPadding(2, 2, 2, 2);
                    colon.setGravity(Gravity.START);
                    colon.setText(" : ");
                    row.addView(colon);

                    // Create a TextView to hold the field value
                    TextView textViewValue = new TextView(this);
                    textViewValue.setPadding(2, 2, 2, 2);
                    textViewValue.setGravity(Gravity.START);
                    // Weight 0.3 lets the value column take the spare row width, so long values
                    // wrap there and the title column stays put.
                    lp = new TableRow.LayoutParams(
                            TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.3f);
                    textViewValue.setLayoutParams(lp);
                    textViewValue.setText(reportData.get(key).toString());
                    textViewValue.setTextColor(getResources().getColor(R.color.black));
                    row.addView(textViewValue);
                    printJsonObj.put(AepsHome.getKeyTitle(tabKey, key), reportData.getString(key));
                    // Below API 23 only the Context overload of setTextAppearance exists, so the
                    // branch picks the overload that is available; only the title column gets the
                    // PDFText style.
                    if (Build.VERSION.SDK_INT < 23) {
                        textViewKey.setTextAppearance(getApplicationContext(), R.style.PDFText);
                    } else {
                        textViewKey.setTextAppearance(R.style.PDFText);
                    }
                    mainView.addView(row);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The mini-statement table is built only when the response has a non-empty
            // "miniStatementData" array.
            if (reportData.has("miniStatementData")) {
                JSONArray miniStatementRecordArray = reportData.getJSONArray("miniStatementData");
                if (miniStatementRecordArray.length() > 0) {
                    showMiniStatementTable(miniStatementRecordArray);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds a header row from the JSON object in AepsHome.miniStateTableHeaders, then one row per
     * record, up to AepsHome.miniStateRecordNo records. Header keys are read once into a list, so
     * each data row reads its cells in the same key order as the header. When the header string is
     * empty, nothing is drawn.
     */
    private void showMiniStatementTable(JSONArray miniStatementData) throws Exception{
        if (!AepsHome.miniStateTableHeaders.isEmpty()) {
            JSONObject msHeaders = new JSONObject(AepsHome.miniStateTableHeaders);

            Iterator iterator = msHeaders.keys();
            ArrayList<String> headerKeys = new ArrayList<>();
            //Loop to get all the keys
            while (iterator.hasNext()) {
                headerKeys.add(iterator.next().toString());
            }

            TableLayout miniStatementTable = findViewById(R.id.miniStatementTable);
            TableRow headerRow = new TableRow(this);
            TableRow.LayoutParams lp = new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);

            headerRow.setLayoutParams(lp);
            headerRow.setPadding(10, 5, 10, 0);

            for (String key : headerKeys) {
                try {
                    // A header key with a blank title gets no header cell.
                    if (!msHeaders.getString(key).trim().isEmpty()) {
                        TextView textViewKey = new TextView(this);
                        textViewKey.setPadding(10, 7, 10, 7);
                        textViewKey.setGravity(Gravity.START);
                        textViewKey.setText(msHeaders.getString(key));
                        textViewKey.setBackgroundResource(R.drawable.table_border);
                        headerRow.addView(textViewKey);
                        if (android.os.Build.VERSION.SDK_INT < 23) {
                            textViewKey.setTextAppearance(getApplicationContext(), R.style.PDFText);
                        } else {
                            textViewKey.setTextAppearance(R.style.PDFText);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            miniStatementTable.addView(headerRow);

            // Stops at whichever is smaller, the array length or the record limit; for example 10
            // records with a limit of 5 gives 5 rows.
            for (int row = 0; (row < miniStatementData.length()) && (row < AepsHome.miniStateRecordNo); row++) {
                JSONObject dataObject = miniStatementData.getJSONObject(row);

                TableRow dataRow = new TableRow(this);
                dataRow.setLayoutParams(lp);
                dataRow.setPadding(10, 0, 10, 0);
                for (String key : headerKeys) {
                    try {
                        // A record without one of the header keys makes getString throw, so that
                        // cell is left out of the row.
                        String value = dataObject.getString(key).trim();

                        TextView textViewData = new TextView(this);
                        textViewData.setPadding(10, 7, 10, 7);
                        textViewData.setGravity(Gravity.START);

                        if (!value.isEmpty()) {
                            // Values of 18 characters or more are cut to their first 18; an empty
                            // value is shown as "N/A".
                            if (value.length() > 17) {
                                textViewData.setText(value.substring(0, 18));
                            } else {
                                textViewData.setText(value);
                            }
                        } else {
                            textViewData.setText("N/A");
                        }

                        textViewData.setBackgroundResource(R.drawable.table_border);
                        dataRow.addView(textViewData);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                miniStatementTable.addView(dataRow);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_download) {
            callDownload();
        } else if (id == R.id.btn_cancel) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = getIntent();
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 123 is handled; after the permission is granted the download runs
        // again, otherwise a toast reports that storage access is missing.
        switch (requestCode) {
            case 123:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callDownload();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.no_storage_permission), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Does nothing while Utility.checkPermission returns false. The first successful call saves
     * the PDF; later calls open the file at the path rebuilt from timeStamp.
     */
    private void callDownload() {
        boolean result = Utility.checkPermission(ReceiptActivity.this);
        if (result) {
            if (boolean_save) {
                File mFile = new File(Environment.getExternalStorageDirectory().getPath() + "/Receipt" + timeStamp + ".pdf");
                if (mFile != null && mFile.exists()){

                    Intent target = new Intent(Intent.ACTION_VIEW);
                    try {
                        // The authority string must match a FileProvider declared for the app; the
                        // content URI, with the read grant flag, lets an outside viewer open the
                        // file.
                        Uri fileUri = FileProvider.getUriForFile(ReceiptActivity.this, "com.google.zxing.client.android.aepslib", mFile);
                        target.setDataAndType(fileUri, "application/pdf");
                        target.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        target.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        startActivity(target);
                    }catch (ActivityNotFoundException e) {
                        String url = "https://play.google.com/store/apps/details?id=com.adobe.reader&hl=en";
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(i);
                    }catch (Exception e){
                        AepsHome.showMessage(ReceiptActivity.this, "Error while opening file "+ mFile.toString());
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Failed to open pdf.", Toast.LENGTH_LONG).show();
                }
            } else {
                // The dialog is dismissed at the end of createPdf, which runs on this thread, so
                // the dialog only covers the rendering and writing.
                progressDialog = new ProgressDialog(ReceiptActivity.this);
                progressDialog.setMessage("Please wait");
                progressDialog.show();
                // Captures pdf_view at its on-screen size.
                Bitmap bitmap = loadBitmapFromView(pdf_view, pdf_view.getWidth(), pdf_view.getHeight());
                createPdf(bitmap);
            }
        }
    }

    /**
     * Makes a single page sized to the display in pixels and draws the bitmap at the top-left at
     * its own size, so content beyond the page edges is cut off. For example, a 1080 x 2340
     * display gives a 1080 x 2340 page. The bitmap is drawn over a white fill.
     */
    private void createPdf(Bitmap bitmap) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        float hight = displaymetrics.heightPixels;
        float width = displaymetrics.widthPixels;

        int convertHighet = (int) hight, convertWidth = (int) width;

        PdfDocument document = new PdfDocument();
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(convertWidth, convertHighet, 1).create();
        PdfDocument.Page page = document.startPage(pageInfo);

        Canvas canvas = page.getCanvas();

        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        canvas.drawPaint(paint);

        canvas.drawBitmap(bitmap, 0, 0, paint);

        document.finishPage(page);

        // write the document content

        timeStamp = String.valueOf(SystemClock.elapsedRealtime());
        String targetPdf = Environment.getExternalStorageDirectory().getPath() + "/Receipt" + timeStamp + ".pdf";
        File filePath = new File(targetPdf);
        try (FileOutputStream out = new FileOutputStream(filePath)) {
            document.writeTo(out);
            btn_download.setText("View PDF");
            // The flag and the button label change only after a successful write; after an
            // IOException the next tap tries to save again.
            boolean_save = true;
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Something wrong to create PDF ", Toast.LENGTH_LONG).show();
        }

        // close the document
        document.close();

        progressDialog.dismiss();
    }

    /**
     * Downloads the first URL on a background thread and decodes it into a bitmap. On any failure
     * the task returns null, and the image view is then set to no bitmap.
     */
    class LoadPartnerLogo extends AsyncTask<String, Void, Bitmap> {
        private Exception exception;

        protected Bitmap doInBackground(String... urls) {
            try (InputStream in = new URL(urls[0]).openConnection().getInputStream()) {
                return BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                this.exception = e;
                return null;
            }
        }

        protected void onPostExecute(Bitmap logo) {
            partner_img.setImageBitmap(logo);
        }
    }
}
