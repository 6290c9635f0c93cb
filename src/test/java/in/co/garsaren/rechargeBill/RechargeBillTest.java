/*
 * Tests the recharge and bill screens against the server's store for agent AG1001, whose balance
 * starts at 4451. Each test signs in, opens a screen, picks an operator from a list loaded from
 * the server, fills the form and submits. Form errors show as toasts. A valid form opens a payment
 * dialog: its wallet button debits the agent and starts SuccessfulDetails, while its card button
 * starts ObroNexPaymentActivity for a result that is then handed back to the bill screen. Checks
 * read the transaction at index 0 of the agent's list, the remaining balance and the store's card
 * payment records. The nested Contacts provider serves the phone book for the contact test.
 */
package in.co.garsaren.rechargeBill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import in.co.garsaren.R;
import in.co.garsaren.StubTest;
import in.co.garsaren.obronex.ObroNexPaymentActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.Store;

@RunWith(RobolectricTestRunner.class)
public class RechargeBillTest extends StubTest {

    /**
     * The store's record for AG1001, the account signIn uses; its balance and transactions are
     * what the assertions read.
     */
    private static Store.Agent agent() {
        return server.store.agents.get("AG1001");
    }

    /**
     * Signs in, then builds and resumes the screen. Tests that open a second screen build it
     * directly and rely on this sign-in.
     */
    private static <T extends Activity> T open(Class<T> screen) {
        signIn("9876543210", "pass123");
        return Robolectric.buildActivity(screen).setup().get();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Waits until the operator list from the server holds exactly count entries, so a choice by
     * index is made only after the list is filled; prepaid expects 4, DTH 3.
     */
    private static AutoCompleteTextView operators(Activity screen, int count) {
        AutoCompleteTextView field = screen.findViewById(R.id.mactv_operator);
        waitFor(() -> field.getAdapter() != null && field.getAdapter().getCount() == count);
        return field;
    }

    /** Confirms the open payment dialog from the wallet and gives the result screen's intent. */
    private static Intent payFromWallet(Activity screen) {
        waitForDialogWith(R.id.btn_wallet).findViewById(R.id.btn_wallet).performClick();
        Intent result = waitForStart(screen);
        assertEquals(SuccessfulDetails.class.getName(), result.getComponent().getClassName());
        return result;
    }

    /**
     * Index 0 is the newest transaction: after electricity and then postpaid in one test, it holds
     * postpaid. Amount is compared as two-decimal text (149 must be logged as 149.00), and the
     * balance allows a tolerance of 0.001.
     */
    private static void assertPaid(String service, String number, double amount, double balance) {
        Map<String, String> txn = agent().transactions.get(0);
        assertEquals(service, txn.get("Service"));
        assertEquals(number, txn.get("RechargeNo"));
        assertEquals(String.format("%.2f", amount), txn.get("Amount"));
        assertEquals(balance, agent().balance, 0.001);
    }

    @Test
    public void prepaidRechargeIsTakenFromTheWalletAndShown() {
        PrepaidMobile screen = open(PrepaidMobile.class);
        AutoCompleteTextView field = operators(screen, 4);
        screen.findViewById(R.id.id_prepaid_submit).performClick();
        // An empty form stops at the mobile number check before the operator or amount is looked
        // at.
        assertEquals("Input Correct Mobile no", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.et_mobile, "9812345678");
        choose(field, 0);
        type(screen, R.id.et_amount, "149");
        screen.findViewById(R.id.id_prepaid_submit).performClick();
        // Taking 149 from 4451 leaves 4302, and the operator at index 0 is passed on as Airtel.
        Intent result = payFromWallet(screen);
        assertEquals("prepaid-mobile", result.getStringExtra("requesttype"));
        assertEquals("Airtel", result.getStringExtra("operator"));
        assertPaid("Mobile Recharge", "9812345678", 149, 4302);

        // The result intent is fed straight into SuccessfulDetails to check that it shows the
        // number and a Success status.
        SuccessfulDetails shown = Robolectric.buildActivity(SuccessfulDetails.class, result).setup().get();
        assertEquals("9812345678", ((TextView) shown.findViewById(R.id.tv_mobile_no)).getText().toString());
        assertEquals("Success", ((TextView) shown.findViewById(R.id.tv_status)).getText().toString());
    }

    @Test
    public void dthRechargeUsesTheOperatorPickedFromTheFilteredList() {
        Dth_Recharge screen = open(Dth_Recharge.class);
        AutoCompleteTextView field = operators(screen, 3);
        ((ArrayAdapter<?>) field.getAdapter()).getFilter().filter("Ta");
        waitFor(() -> field.getAdapter().getCount() == 1);
        choose(field, 0);
        type(screen, R.id.et_number, "3012345678");
        type(screen, R.id.et_amount, "300");
        screen.findViewById(R.id.btn_recharge).performClick();
        assertEquals("dth", payFromWallet(screen).getStringExtra("requesttype"));
        // 4451 - 300 = 4151.
        assertPaid("DTH Recharge", "3012345678", 300, 4151);
        assertEquals("Tata Play", agent().transactions.get(0).get("Operator"));
    }

    @Test
    public void dataCardRechargeUsesTheDataCardOperators() {
        Datacard_recharge screen = open(Datacard_recharge.class);
        choose(operators(screen, 2), 0);
        type(screen, R.id.et_number, "7012345678");
        type(screen, R.id.et_amount, "251");
        screen.findViewById(R.id.btn_recharge).performClick();
        assertEquals("datacard", payFromWallet(screen).getStringExtra("requesttype"));
        // 4451 - 251 = 4200. The loop keeps the last ProgressDialog shown, which must not close on
        // a touch outside it.
        assertPaid("Data Card Recharge", "7012345678", 251, 4200);
        ProgressDialog loading = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) if (shown instanceof ProgressDialog) loading = (ProgressDialog) shown;
        assertFalse(shadowOf(loading).isCancelableOnTouchOutside());
    }

    @Test
    public void postpaidBillIsPaidFromTheWallet() {
        PostpaidMobile screen = open(PostpaidMobile.class);
        AutoCompleteTextView field = operators(screen, 3);
        type(screen, R.id.et_mobile, "9812345670");
        type(screen, R.id.et_amount, "451");
        screen.findViewById(R.id.id_postpaid_submit).performClick();
        // Number and amount are filled but no operator has been chosen, so the first refusal is
        // Select Operator.
        assertEquals("Select Operator", ShadowToast.getTextOfLatestToast());
        choose(field, 2);
        // With an operator chosen, a lone dot is refused as an invalid amount.
        type(screen, R.id.et_amount, ".");
        screen.findViewById(R.id.id_postpaid_submit).performClick();
        assertEquals("Enter Valid Amount", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.et_amount, "451");
        screen.findViewById(R.id.id_postpaid_submit).performClick();
        assertEquals("postpaid-mobile", payFromWallet(screen).getStringExtra("requesttype"));
        // 4451 - 451 = 4000.
        assertPaid("Postpaid Bill", "9812345670", 451, 4000);
    }

    private static ElectricityPayment fetchedElectricityBill() {
        ElectricityPayment screen = open(ElectricityPayment.class);
        choose(operators(screen, 4), 0);
        ((TextInputLayout) screen.findViewById(R.id.til_consumer_no)).getEditText().setText("100200300");
        // Fetching fills name, amount and due date from the server; the name is polled because the
        // reply is asynchronous.
        screen.findViewById(R.id.btn_fetch_bill).performClick();
        waitFor(() -> "Mohan Lal".equals(((TextInputLayout) screen.findViewById(R.id.til_name)).getEditText().getText().toString()));
        assertEquals("1250.00", ((TextInputLayout) screen.findViewById(R.id.til_amount)).getEditText().getText().toString());
        assertEquals("2026-12-28", ((TextInputLayout) screen.findViewById(R.id.til_due_date)).getEditText().getText().toString());
        ((TextInputLayout) screen.findViewById(R.id.til_amount)).getEditText().setText("1");
        screen.findViewById(R.id.btn_pay_bill).performClick();
        return screen;
    }

    @Test
    public void electricityBillIsFetchedAndPaidFromTheWallet() {
        ElectricityPayment screen = fetchedElectricityBill();
        assertEquals("Electricity", payFromWallet(screen).getStringExtra("requesttype"));
        // 4451 - 1250 = 3201.
        assertPaid("Electricity Bill", "100200300", 1250, 3201);
        // Picking a different operator after the payment hides the pay button and shows fetch
        // again, so a new bill must be fetched first.
        choose(operators(screen, 4), 3);
        assertEquals(View.GONE, screen.findViewById(R.id.btn_pay_bill).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_fetch_bill).getVisibility());
    }

    /**
     * Shared ending for gas, water, landline and insurance: it submits and pays from the wallet.
     * It then expects a Success response, the operator code logged by the server and a balance of
     * 4451 minus the amount, e.g. 4451 - 640 = 3811 for gas.
     */
    private void payThroughStoredAddress(Activity screen, int submit, String service, String code, String number, double amount) {
        screen.findViewById(submit).performClick();
        Intent result = payFromWallet(screen);
        assertEquals("Success", result.getStringExtra("responce"));
        assertPaid(service, number, amount, 4451 - amount);
        assertEquals(code, agent().transactions.get(0).get("Operator"));
    }

    /**
     * Fills and submits a gas form with the given email, leaving the caller to check the resulting
     * toast or payment dialog.
     */
    private static GasPayment gasForm(String email) {
        GasPayment screen = open(GasPayment.class);
        choose(screen.findViewById(R.id.mactv_operator), 2);
        type(screen, R.id.et_consumer_no, "5566778");
        type(screen, R.id.et_amount, "640");
        type(screen, R.id.et_email, email);
        type(screen, R.id.et_contact_no, "9812345678");
        screen.findViewById(R.id.btn_pay_bill).performClick();
        return screen;
    }

    @Test
    public void gasBillChecksTheEmailAndPaysThroughTheStoredAddress() {
        GasPayment screen = gasForm("not-an-email");
        assertEquals("Please Enter Valid Email Id", ShadowToast.getTextOfLatestToast());
        // The email is still invalid, yet the amount message is shown, so the amount is checked
        // before the email.
        type(screen, R.id.et_amount, ".");
        screen.findViewById(R.id.btn_pay_bill).performClick();
        assertEquals("Enter Valid Amount", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.et_amount, "640");
        type(screen, R.id.et_email, "ravi@example.com");
        payThroughStoredAddress(screen, R.id.btn_pay_bill, "Gas Bill", "IGL", "5566778", 640);
    }

    private static WaterPayment waterForm(String email) {
        WaterPayment screen = open(WaterPayment.class);
        choose(screen.findViewById(R.id.mactv_operator), 1);
        type(screen, R.id.et_consumer_no, "DJB4455");
        type(screen, R.id.et_amount, "320");
        type(screen, R.id.et_contact_no, "9812345678");
        type(screen, R.id.et_email, email);
        screen.findViewById(R.id.btn_paybill).performClick();
        return screen;
    }

    @Test
    public void waterBillChecksTheEmailAndPaysThroughTheStoredAddress() {
        WaterPayment screen = waterForm("ravi@");
        // An address with nothing after the @ is refused just like one with no @.
        assertEquals("Please Enter Valid Email Id", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.et_email, "ravi@example.com");
        payThroughStoredAddress(screen, R.id.btn_paybill, "Water Bill", "DJB", "DJB4455", 320);
    }

    private static LandlinePayment landlineForm(String amount) {
        LandlinePayment screen = open(LandlinePayment.class);
        choose(screen.findViewById(R.id.mactv_operator), 0);
        type(screen, R.id.et_landline_no, "01123456789");
        type(screen, R.id.et_amount, amount);
        type(screen, R.id.et_contact_no, "9812345678");
        return screen;
    }

    @Test
    public void landlineBillPaysThroughTheStoredAddress() {
        // The landline form is filled without an email and still pays; 4451 - 899 = 3552.
        payThroughStoredAddress(landlineForm("899"), R.id.btn_paybill, "Landline Bill", "ATL", "01123456789", 899);
    }

    private static InsurancePayment insuranceForm() {
        InsurancePayment screen = open(InsurancePayment.class);
        choose(screen.findViewById(R.id.mactv_operator), 2);
        type(screen, R.id.et_holder_name, "Ravi & Sons");
        type(screen, R.id.et_policy_no, "LIC998877");
        type(screen, R.id.et_dob, "1985-04-12");
        type(screen, R.id.et_amount, "2100");
        type(screen, R.id.et_contact_no, "9812345678");
        type(screen, R.id.et_email, "ravi@example.com");
        return screen;
    }

    @Test
    public void insuranceChecksTheEmailAndPaysThroughTheStoredAddress() {
        InsurancePayment screen = insuranceForm();
        // An empty email gets Enter Valid Email Id, without the Please that gas and water show for
        // a malformed one.
        type(screen, R.id.et_email, "");
        screen.findViewById(R.id.btn_paybill).performClick();
        assertEquals("Enter Valid Email Id", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.et_email, "ravi@example.com");
        payThroughStoredAddress(screen, R.id.btn_paybill, "Insurance Premium", "LIC", "LIC998877", 2100);
        // The holder name Ravi & Sons is logged with its spaces turned into underscores.
        assertEquals("Ravi_&_Sons", agent().transactions.get(0).get("Customer"));
    }

    /**
     * Pays the open payment dialog by card: the terminal runs, the payment is logged, and the
     * result, of the expected code, goes back to the bill screen.
     */
    private static void payByCard(Activity screen, int expected) {
        waitForDialogWith(R.id.btn_obronex).findViewById(R.id.btn_obronex).performClick();
        // card.intent launches the card screen here and is handed back in receiveResult below, so
        // the bill screen can match the result to its request.
        ShadowActivity.IntentForResult card = startedForResult(screen, ObroNexPaymentActivity.class);
        ObroNexPaymentActivity payment = Robolectric.buildActivity(ObroNexPaymentActivity.class, card.intent).setup().get();
        runTerminal(payment);
        waitFor(payment::isFinishing);
        assertEquals(expected, shadowOf(payment).getResultCode());
        // Pops every activity the bill screen has started so far, so its next started activity is
        // one started after the card result arrives.
        while (shadowOf(screen).getNextStartedActivity() != null) {
            // the card screens started so far
        }
        // Robolectric does not route results between separately built activities, so the payment
        // screen's code and data are delivered to the bill screen by hand.
        shadowOf(screen).receiveResult(card.intent, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
    }

    @Test
    public void gasWaterAndLandlineCardResultsAreShown() {
        GasPayment gas = gasForm("ravi@example.com");
        payByCard(gas, Activity.RESULT_OK);
        Intent done = waitForStart(gas);
        assertEquals("gas-bill", done.getStringExtra("requesttype"));
        // A card payment reports Payment success in the responce extra, where a wallet payment
        // reports Success.
        assertEquals("Payment success", done.getStringExtra("responce"));

        WaterPayment water = waterForm("ravi@example.com");
        payByCard(water, Activity.RESULT_OK);
        assertEquals("water-bill", waitForStart(water).getStringExtra("requesttype"));

        // An amount of 0 reaches the card step, which is expected to cancel. The landline screen
        // then shows the Amount must be above zero alert and starts nothing.
        LandlinePayment landline = landlineForm("0");
        landline.findViewById(R.id.btn_paybill).performClick();
        payByCard(landline, Activity.RESULT_CANCELED);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Amount must be above zero".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertEquals(null, shadowOf(landline).getNextStartedActivity());
        // Only the gas and water card payments are recorded; the refused landline one added none.
        assertEquals(2, server.store.cardPayments.size());
    }

    /** Leaves the card screen with Back, which returns no data. */
    private static void backOutOfCard(Activity screen) {
        waitForDialogWith(R.id.btn_obronex).findViewById(R.id.btn_obronex).performClick();
        // A cancelled result with null data is delivered, which the bill screen is expected to
        // survive before the same bill is paid again.
        shadowOf(screen).receiveResult(startedForResult(screen, ObroNexPaymentActivity.class).intent, Activity.RESULT_CANCELED, null);
    }

    @Test
    public void billsPaidByCardAreCompletedWithTheCardPayment() {
        ElectricityPayment electricity = fetchedElectricityBill();
        backOutOfCard(electricity);
        electricity.findViewById(R.id.btn_pay_bill).performClick();
        payByCard(electricity, Activity.RESULT_OK);
        assertEquals("Electricity", waitForStart(electricity).getStringExtra("requesttype"));
        // A card payment is logged with (Card) after the service name and leaves the balance at
        // 4451, since nothing comes out of the wallet. The store's card record holds the service
        // electricity and the amount as the double 1250.0.
        assertPaid("Electricity Bill (Card)", "100200300", 1250, 4451);
        assertEquals("electricity", server.store.cardPayments.values().iterator().next().get("service"));
        assertEquals(1250.0, server.store.cardPayments.values().iterator().next().get("amount"));

        // Built without a new sign-in, relying on the one made earlier in this test.
        PostpaidMobile postpaid = Robolectric.buildActivity(PostpaidMobile.class).setup().get();
        choose(operators(postpaid, 3), 0);
        type(postpaid, R.id.et_mobile, "9812345670");
        type(postpaid, R.id.et_amount, "399");
        postpaid.findViewById(R.id.id_postpaid_submit).performClick();
        // After backing out of the card screen, submitting again must still allow a full card
        // payment.
        backOutOfCard(postpaid);
        postpaid.findViewById(R.id.id_postpaid_submit).performClick();
        payByCard(postpaid, Activity.RESULT_OK);
        assertEquals("postpaid-mobile", waitForStart(postpaid).getStringExtra("requesttype"));
        assertPaid("Postpaid Bill (Card)", "9812345670", 399, 4451);

        InsurancePayment insurance = insuranceForm();
        insurance.findViewById(R.id.btn_paybill).performClick();
        payByCard(insurance, Activity.RESULT_OK);
        Intent done = waitForStart(insurance);
        assertEquals("Payment success", done.getStringExtra("responce"));
        // Three card records: electricity, postpaid and insurance.
        assertTrue(server.store.cardPayments.size() == 3);
    }

    /** A phone book whose one contact, 7, has no phone number. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor rows = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, "data1"});
            if (uri.getPath().startsWith("/contacts/")) rows.addRow(new Object[]{7, null});
            return rows;
        }

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as created.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void aPickedContactWithoutANumberFillsNothing() {
        // Registers Contacts under the real contacts authority, so the screens' contact queries
        // reach it.
        ProviderInfo book = new ProviderInfo();
        book.authority = ContactsContract.AUTHORITY;
        Robolectric.buildContentProvider(Contacts.class).create(book);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Prepaid and postpaid share the contact picker; the second screen is built directly and
        // uses the sign-in from open.
        for (Activity screen : new Activity[]{open(PrepaidMobile.class), Robolectric.buildActivity(PostpaidMobile.class).setup().get()}) {
            screen.findViewById(R.id.iv_contacts).performClick();
            // Returns contact 7 as the picked item. Since it has no number, the mobile field must
            // stay empty.
            shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 7)));
            assertEquals("", ((EditText) screen.findViewById(R.id.et_mobile)).getText().toString());
        }
    }

    @Test
    public void aRechargeAboveTheBalanceAndAnUnknownConsumerAreRefused() {
        PrepaidMobile screen = open(PrepaidMobile.class);
        choose(operators(screen, 4), 0);
        type(screen, R.id.et_mobile, "9812345678");
        // 9999 exceeds the 4451 balance, so the wallet payment is refused with Insufficient
        // balance and the balance stays unchanged.
        type(screen, R.id.et_amount, "9999");
        screen.findViewById(R.id.id_prepaid_submit).performClick();
        waitForDialogWith(R.id.btn_wallet).findViewById(R.id.btn_wallet).performClick();
        waitForToast("Insufficient balance");
        assertEquals(4451, agent().balance, 0.001);

        ElectricityPayment electricity = Robolectric.buildActivity(ElectricityPayment.class).setup().get();
        choose(operators(electricity, 4), 0);
        ((TextInputLayout) electricity.findViewById(R.id.til_consumer_no)).getEditText().setText("999");
        electricity.findViewById(R.id.btn_fetch_bill).performClick();
        waitForToast("No bill found for this consumer");
    }
}
