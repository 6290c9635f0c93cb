/*
 * Drives the AEPS module under Robolectric. Each test signs in, opens AepsHome through the app's
 * AEPS entry, fills a tab's form, captures a fingerprint through the stub RD service, submits, and
 * reads the receipt the module opens. Form views live in framework fragment tabs, so each is
 * looked up in whichever tab is visible. Capture requests are answered by building the stub's
 * RdServiceActivity and feeding its result back into AepsHome. Receipts are checked as the plain
 * text of their views, alongside the agent's records in the stub server's store.
 */
package misavia.com.aeps_lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import in.co.garsaren.StubTest;
import in.co.garsaren.aeps.AEPSActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stub.rdservice.RdServiceActivity;

@RunWith(RobolectricTestRunner.class)
public class AepsTest extends StubTest {

    /** Signs in, taps AEPS and gives the module's screen. */
    private static AepsHome aepsHome() {
        signIn("9876543210", "pass123");
        AEPSActivity entry = Robolectric.buildActivity(AEPSActivity.class).setup().get();
        // The entry activity is expected to start AepsHome; that same intent, with whatever extras
        // the entry put on it, then builds the home screen.
        Intent home = waitForStart(entry);
        assertEquals(AepsHome.class.getName(), home.getComponent().getClassName());
        return Robolectric.buildActivity(AepsHome.class, home).setup().get();
    }

    /**
     * Clicks the tab-bar button whose text equals the title; with no match nothing is clicked and
     * the shown tab stays. Idling the main looper lets the tab switch finish before any field
     * lookup.
     */
    private static void openTab(AepsHome home, String title) {
        ViewGroup bar = home.findViewById(R.id.tab_bar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (title.equals(((Button) bar.getChildAt(i)).getText().toString())) bar.getChildAt(i).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown tab's view of that id. */
    private static <T extends View> T field(AepsHome home, int id) {
        // Searches only the first visible fragment the manager lists, so a hidden tab's views are
        // never reached. With no visible tab the test fails; the view's type comes from the
        // caller's assignment.
        for (android.app.Fragment tab : home.getFragmentManager().getFragments()) {
            if (tab.isVisible()) return tab.getView().findViewById(id);
        }
        throw new AssertionError("No tab shown");
    }

    /**
     * bank is a spinner position. In these tests 0 is refused with Please select a bank, while 1
     * and 2 are banks.
     */
    private static void fill(AepsHome home, String aadhaar, int bank, String mobile, String amount) {
        ((EditText) field(home, R.id.etAadhaarNo)).setText(aadhaar);
        ((Spinner) field(home, R.id.spnBank)).setSelection(bank);
        ((EditText) field(home, R.id.etMobileNo)).setText(mobile);
        ((EditText) field(home, R.id.etAmount)).setText(amount);
    }

    /** Runs the RD service screens the tab opened, handing each result back, with the capture's options changed by the given edit. */
    private static void runScanner(AepsHome home, java.util.function.UnaryOperator<String> options) {
        // Drains, in order, every activity the home started for a result, so requests queued by
        // earlier clicks are answered too. A request without an RD service action is consumed and
        // skipped.
        for (ShadowActivity.IntentForResult asked; (asked = shadowOf(home).getNextStartedActivityForResult()) != null; ) {
            if (asked.intent.getAction() == null || !asked.intent.getAction().startsWith("in.gov.uidai.rdservice")) continue;
            // The copy takes the edited PID_OPTIONS to the stub. The untouched original is what
            // receiveResult matches against the pending request.
            Intent request = new Intent(asked.intent);
            if (request.hasExtra("PID_OPTIONS")) request.putExtra("PID_OPTIONS", options.apply(request.getStringExtra("PID_OPTIONS")));
            // Whatever result code and data the stub set during setup are passed back as the
            // capture's result.
            RdServiceActivity scanner = Robolectric.buildActivity(RdServiceActivity.class, request).setup().get();
            shadowOf(home).receiveResult(asked.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        }
    }

    private static ReceiptActivity captureAndSubmit(AepsHome home) {
        field(home, R.id.btnCapture).performClick();
        // The options go to the stub exactly as the module asked.
        runScanner(home, o -> o);
        assertEquals("Capture Success", ShadowToast.getTextOfLatestToast());
        field(home, R.id.btnSubmit).performClick();
        // A one-slot array lets the lambda store the found request, since a local variable the
        // lambda captures must be effectively final.
        ShadowActivity.IntentForResult[] receipt = new ShadowActivity.IntentForResult[1];
        waitFor(() -> (receipt[0] = startedForResult(home, ReceiptActivity.class)) != null);
        return Robolectric.buildActivity(ReceiptActivity.class, receipt[0].intent).setup().get();
    }

    private static String receiptText(ReceiptActivity receipt) {
        StringBuilder text = new StringBuilder();
        collect(receipt.findViewById(R.id.pdf_view), text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        // Walks the tree depth first and puts each TextView's text on its own line, so a label,
        // its separator and its value read as Amount\n : \n500.00. Buttons are TextViews, so their
        // labels are included too.
        if (view instanceof TextView) text.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), text);
    }

    @Test
    public void theAepsTileOpensTheModuleWithItsTabs() {
        AepsHome home = aepsHome();
        // Four tabs. The bank spinner has three entries; position 0 is the one the form refuses as
        // no bank.
        assertEquals(4, ((ViewGroup) home.findViewById(R.id.tab_bar)).getChildCount());
        assertEquals(3, ((Spinner) field(home, R.id.spnBank)).getCount());
        // The module's static headerKey must equal the headerKey the store holds for AG1001.
        assertTrue(server.store.agents.get("AG1001").aepsKeys.get("headerKey").equals(Utility.headerKey));
    }

    @Test
    public void aTransactionChecksItsFormCapturesTheFingerAndShowsTheReceipt() {
        AepsHome home = aepsHome();
        // 23456 has five digits, so the capture stops at the length check.
        fill(home, "23456", 1, "9812345678", "500");
        field(home, R.id.btnCapture).performClick();
        assertEquals("Aadhaar number must be 12 digits", ShadowToast.getTextOfLatestToast());
        // With the Aadhaar field empty, the scanner button starts the barcode scanner. It is
        // answered here with XML whose uid attribute is expected to fill the field.
        fill(home, "", 0, "9812345678", "500");
        field(home, R.id.imgbtn_scanner).performClick();
        ShadowActivity.IntentForResult scan = startedForResult(home, com.journeyapps.barcodescanner.CaptureActivity.class);
        shadowOf(home).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT",
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?><PrintLetterBarcodeData uid=\"234567890123\" name=\"Sita Devi\" gender=\"F\"/>"));
        assertEquals("234567890123", ((EditText) field(home, R.id.etAadhaarNo)).getText().toString());
        field(home, R.id.btnCapture).performClick();
        assertEquals("Please select a bank", ShadowToast.getTextOfLatestToast());

        ((Spinner) field(home, R.id.spnBank)).setSelection(1);
        field(home, R.id.btnCapture).performClick();
        // Setting the timeout to 0 makes the stub report a timeout, and afterwards the capture
        // button must be usable again. The replace changes nothing unless the options contain
        // timeout="10000" exactly.
        runScanner(home, o -> o.replace("timeout=\"10000\"", "timeout=\"0\""));
        assertEquals("Capture timed out", ShadowToast.getTextOfLatestToast());
        assertTrue(field(home, R.id.btnCapture).isClickable());

        // This click queues one capture request and captureAndSubmit's click queues a second;
        // runScanner answers both.
        field(home, R.id.btnCapture).performClick();
        ReceiptActivity receipt = captureAndSubmit(home);
        String text = receiptText(receipt);
        // 14500.00 is the 15000.00 the balance enquiry reads for this Aadhaar and bank, less the
        // 500.
        assertTrue(text, text.contains("Amount\n : \n500.00") && text.contains("Account Balance\n : \n14500.00") && text.contains("Customer Copy - AEPS AP"));
        assertEquals(4951.0, server.store.agents.get("AG1001").balance, 0.001);

        // the closed receipt empties the form for the next transaction, which can be submitted too
        shadowOf(home).receiveResult(receipt.getIntent(), Activity.RESULT_OK, new Intent());
        fill(home, "234567890123", 1, "9812345678", "200");
        field(home, R.id.btnCapture).performClick();
        runScanner(home, o -> o);
        // After the form resets, a fresh capture must again make submit clickable.
        assertTrue(field(home, R.id.btnSubmit).isClickable());
    }

    @Test
    public void theCashWithdrawalBalanceAndStatementTabsUseTheirOwnForms() {
        AepsHome home = aepsHome();
        openTab(home, "Cash Withdrawal");
        fill(home, "345678901234", 2, "9812345678", "300");
        field(home, R.id.btnCapture).performClick();
        // The scanner is cancelled with no data, and capture must stay clickable for a retry.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(field(home, R.id.btnCapture).isClickable());
        ReceiptActivity withdrawal = captureAndSubmit(home);
        assertTrue(receiptText(withdrawal).contains("Account Balance\n : \n500.00"));
        // The store lists transactions newest first, so index 0 is the withdrawal just made.
        assertEquals("AEPS Cash Withdrawal", server.store.agents.get("AG1001").transactions.get(0).get("Service"));

        openTab(home, "Balance Enquiry");
        ((EditText) field(home, R.id.etAadhaarNo)).setText("234567890123");
        ((Spinner) field(home, R.id.spnBank)).setSelection(1);
        assertTrue(receiptText(captureAndSubmit(home)).contains("Account Balance\n : \n15000.00"));

        openTab(home, "Mini Statement");
        ((EditText) field(home, R.id.etAadhaarNo)).setText("234567890123");
        ((Spinner) field(home, R.id.spnBank)).setSelection(1);
        ReceiptActivity statement = captureAndSubmit(home);
        TableLayout table = statement.findViewById(R.id.miniStatementTable);
        assertEquals(4, table.getChildCount());
        assertTrue(receiptText(statement).contains("Transfer in"));
    }

    @Test
    @org.robolectric.annotation.Config(shadows = ShadowPdfDocument.class)
    public void theReceiptIsSavedAsAPdfAndOfferedToAViewer() {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AepsHome home = aepsHome();
        openTab(home, "Balance Enquiry");
        ((EditText) field(home, R.id.etAadhaarNo)).setText("234567890123");
        ((Spinner) field(home, R.id.spnBank)).setSelection(1);
        ReceiptActivity receipt = captureAndSubmit(home);
        Button download = receipt.findViewById(R.id.btn_download);
        // The first click writes the PDF and relabels the button View PDF; the second offers the
        // file to a viewer.
        download.performClick();
        assertEquals("View PDF", download.getText().toString());
        download.performClick();
        Intent view = shadowOf(receipt).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("com.google.zxing.client.android.aepslib", view.getData().getAuthority());
        // Reads back, through the content resolver, the file the viewer would get. Its first four
        // bytes must be the %PDF header that ShadowPdfDocument writes.
        try (java.io.InputStream pdf = receipt.getContentResolver().openInputStream(view.getData())) {
            byte[] head = new byte[4];
            assertEquals(4, pdf.read(head));
            assertEquals("%PDF", new String(head, java.nio.charset.StandardCharsets.US_ASCII));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void theReportListsTheTransactionsOfTheDatesAndARowOpensItsReceipt() {
        AepsHome home = aepsHome();
        openTab(home, "Balance Enquiry");
        ((EditText) field(home, R.id.etAadhaarNo)).setText("234567890123");
        ((Spinner) field(home, R.id.spnBank)).setSelection(1);
        captureAndSubmit(home);
        home.findViewById(R.id.btn_aeps_report).performClick();
        AEPSReport report = Robolectric.buildActivity(AEPSReport.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Advances the main looper's clock by two seconds, running anything the report screen
        // queued for that span.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        // With no start date chosen, picking an end date is refused with a toast.
        report.findViewById(R.id.enddate_click).performClick();
        assertEquals("Please select start date first", ShadowToast.getTextOfLatestToast());

        String today = java.time.LocalDate.now().toString();
        // Dates are set through the screen's own update methods rather than its pickers. An end
        // date one day before the start must be refused with an alert.
        report.updateStartDate(today);
        report.updateEndDate(java.time.LocalDate.now().minusDays(1).toString());
        report.findViewById(R.id.submitreport).performClick();
        waitFor(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null
                && "End date is before start date".equals(String.valueOf(shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage())));

        report.updateEndDate(today);
        report.findViewById(R.id.submitreport).performClick();
        ViewGroup rows = report.findViewById(R.id.recycler_view);
        // Only the balance enquiry made above falls on today, so exactly one row is expected.
        waitFor(() -> rows.getChildCount() == 1);
        rows.getChildAt(0).findViewById(R.id.receipt).performClick();
        Intent receipt = shadowOf(report).getNextStartedActivity();
        assertEquals(ReceiptActivity.class.getName(), receipt.getComponent().getClassName());
        assertEquals("AEPS BE", receipt.getStringExtra("transMode"));

        // The same intent without txn_info; the fetch is then expected to fail with the error
        // toast.
        Intent withoutInfo = new Intent(report.getIntent());
        withoutInfo.removeExtra("txn_info");
        AEPSReport bare = Robolectric.buildActivity(AEPSReport.class, withoutInfo).setup().get();
        bare.updateStartDate(today);
        bare.updateEndDate(today);
        bare.findViewById(R.id.submitreport).performClick();
        assertEquals("Error occurred while fetching record!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAadhaarNumberOfAnotherBankIsRefusedWithTheServersMessage() {
        AepsHome home = aepsHome();
        openTab(home, "Balance Enquiry");
        ((EditText) field(home, R.id.etAadhaarNo)).setText("234567890123");
        ((Spinner) field(home, R.id.spnBank)).setSelection(2);
        field(home, R.id.btnCapture).performClick();
        runScanner(home, o -> o);
        field(home, R.id.btnSubmit).performClick();
        waitFor(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null
                && "Aadhaar number is not linked to this bank".equals(String.valueOf(shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
    }
}
