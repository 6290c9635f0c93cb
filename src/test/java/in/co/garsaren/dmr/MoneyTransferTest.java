/*
 * Drives the money-transfer flows against the stub server. Covered are the find-sender dialog,
 * sender registration through either activities or dialogs, and adding, verifying and deleting
 * beneficiaries with one-time codes. It also covers paying a beneficiary and reading the receipt,
 * the sender's details and history tabs, and transfers that fail or are refused. One-time codes
 * are taken from `server.store.otps`, where the stub keeps what it sent to each mobile, and
 * confirmation dialogs are clicked by a shared helper. Some tests change the store before acting,
 * to shape the server's replies.
 */
package in.co.garsaren.dmr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import in.co.garsaren.R;
import in.co.garsaren.StubTest;
import in.co.garsaren.dmr.onboardSender.FindSenderDialog;
import in.co.garsaren.dmr.onboardSender.SenderRegisterDialog;
import in.co.garsaren.home.MainActivity;
import in.co.garsaren.util.Utils;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MoneyTransferTest extends StubTest {
    /**
     * A sender the stub already holds, with a single beneficiary whose name the tests assert.
     */
    private static final String SENDER = "9000000001";

    /**
     * Casts to EditText, so a wrong id fails with a class cast rather than silently typing
     * nowhere.
     */
    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** Types the number into the Money Transfer tile's dialog and submits it. */
    private static void findSender(MainActivity main, String mobile) {
        // Idling the main looper lets the dialog's fragment be attached and its view created, so
        // the tagged lookup below can find it.
        FindSenderDialog.showDialog(main.getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = main.getFragmentManager().findFragmentByTag("Find Sender").getView();
        type(dialog, R.id.edit_push_balance, mobile);
        dialog.findViewById(R.id.btn_push_submit).performClick();
    }

    /**
     * Asserts the target class before building, so a start of an unexpected screen fails here with
     * both class names shown.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Signs in as the seeded agent and opens the transfer screen of the seeded sender, as several
     * tests need.
     */
    private static MoneyTransferActivity transferScreenOfTheSeededSender() {
        MainActivity main = signIn("9876543210", "pass123");
        findSender(main, SENDER);
        return open(MoneyTransferActivity.class, waitForStart(main));
    }

    /** Enters the code the server last sent to the mobile into the OTP dialog and confirms it. */
    private static void enterOtp(String mobile) {
        // Waits for the dialog holding the code field, then for the store to hold a code for this
        // mobile, since the two may appear in either order. After Done, a confirmation dialog
        // follows, which `confirm` clicks.
        Dialog otp = waitForDialogWith(R.id.et_otp);
        waitFor(() -> server.store.otps.containsKey(mobile));
        type(otp.getWindow().getDecorView(), R.id.et_otp, server.store.otps.get(mobile));
        otp.findViewById(R.id.tv_done).performClick();
        confirm();
    }

    /**
     * Picks the latest showing dialog that has the submit button but neither the code field nor
     * the find-sender number field. That skips the find-sender dialog, which shares the button id,
     * and any dialog with the code field.
     */
    private static void confirm() {
        waitFor(() -> {
            Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.btn_push_submit) != null && d.findViewById(R.id.et_otp) == null
                    && d.findViewById(R.id.edit_push_balance) == null;
        });
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_push_submit).performClick();
    }

    /**
     * Fills both the sender's name and a first beneficiary, with matching account entries, and
     * registers. The same ids are used by the registration activity and the registration dialog,
     * so it serves both.
     */
    private static void fillRegistration(View form) {
        type(form, R.id.et_sender_name, "Nisha Rao");
        type(form, R.id.et_bene_name, "Arjun Rao");
        type(form, R.id.et_ifsc, "ICIC0000456");
        type(form, R.id.et_acc, "555566667777");
        type(form, R.id.et_confirm_acc, "555566667777");
        type(form, R.id.et_bene_mobile, "9000000005");
        type(form, R.id.et_bene_email, "arjun@example.com");
        form.findViewById(R.id.btn_regis_resister).performClick();
    }

    /**
     * Reads the beneficiary entries the store holds for that sender. One test also edits an entry
     * through it before signing in.
     */
    private static List<Map<String, Object>> beneficiaries(String mobile) {
        return stub.Store.beneficiaries(server.store.senders.get(mobile));
    }

    @Test
    public void findSenderChecksTheNumberAndOpensTheSenderOrRegistration() {
        MainActivity main = signIn("9876543210", "pass123");
        // A five-digit number is refused locally with a toast.
        findSender(main, "12345");
        assertEquals("Please Enter Correct Mobile Number", ShadowToast.getTextOfLatestToast());
        // A known sender opens the transfer screen, and the saved sender data includes the name
        // the stub holds.
        findSender(main, SENDER);
        assertEquals(MoneyTransferActivity.class.getName(), waitForStart(main).getComponent().getClassName());
        assertTrue(Utils.getData(app(), "sender").contains("Meena Shah"));

        // An unknown number first shows a dialog with a register button. Only after that click is
        // the registration screen started, with the number saved under `senderMobile`.
        findSender(main, "9111111111");
        waitForDialogWith(R.id.btn_resister_ok).findViewById(R.id.btn_resister_ok).performClick();
        assertEquals(SenderRegistrationActivity.class.getName(), waitForStart(main).getComponent().getClassName());
        assertEquals("9111111111", Utils.getData(app(), "senderMobile"));
    }

    @Test
    public void aSenderRegistersThroughTheActivitiesWithTheCode() {
        MainActivity main = signIn("9876543210", "pass123");
        findSender(main, "9111111111");
        waitForDialogWith(R.id.btn_resister_ok).findViewById(R.id.btn_resister_ok).performClick();
        SenderRegistrationActivity form = open(SenderRegistrationActivity.class, waitForStart(main));
        fillRegistration(form.getWindow().getDecorView());
        SenderVerifyRegisterActivity verify = open(SenderVerifyRegisterActivity.class, waitForStart(form));
        // The code is read without waiting, so it must already be in the store by the time the
        // verify screen opens.
        type(verify.getWindow().getDecorView(), R.id.sender_otp, server.store.otps.get("9111111111"));
        verify.findViewById(R.id.btn_resister).performClick();
        confirm();
        // The final confirmation leads on to the transfer screen. The store then shows the new
        // sender active, with the beneficiary from the form.
        assertEquals(MoneyTransferActivity.class.getName(), waitForStart(verify).getComponent().getClassName());
        assertEquals("Arjun Rao", beneficiaries("9111111111").get(0).get("name"));
        assertEquals(true, server.store.senders.get("9111111111").get("active"));
    }

    @Test
    public void aSenderRegistersThroughTheDialogsWithTheCode() {
        MainActivity main = signIn("9876543210", "pass123");
        // The registration dialog reads the mobile from the saved `senderMobile`, so the test
        // saves it itself instead of going through find-sender.
        Utils.saveData(app(), "senderMobile", "9222222222");
        SenderRegisterDialog.showDialog(main.getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();
        fillRegistration(main.getFragmentManager().findFragmentByTag("Show Dialog").getView());
        enterOtp("9222222222");
        assertEquals(MoneyTransferActivity.class.getName(), waitForStart(main).getComponent().getClassName());
        assertEquals(true, server.store.senders.get("9222222222").get("active"));
    }

    private static ViewGroup rows(MoneyTransferActivity screen, int count) {
        // Waits for both the list view and its exact child count, because the list fills only
        // after a server reply.
        waitFor(() -> screen.findViewById(R.id.listview) != null && ((ViewGroup) screen.findViewById(R.id.listview)).getChildCount() == count);
        return screen.findViewById(R.id.listview);
    }

    @Test
    public void beneficiariesAreListedAddedVerifiedAndDeleted() {
        MoneyTransferActivity screen = transferScreenOfTheSeededSender();
        ViewGroup list = rows(screen, 1);
        assertEquals("Meena Shah", ((TextView) list.getChildAt(0).findViewById(R.id.tv_bene_name)).getText().toString());

        screen.findViewById(R.id.fab).performClick();
        AddBeneficiaryActivity add = open(AddBeneficiaryActivity.class, waitForStart(screen));
        View form = add.getWindow().getDecorView();
        type(form, R.id.edit_ifsc_code, "SBIN0000789");
        type(form, R.id.edit_account_no, "111122223333");
        type(form, R.id.edit_confirm_account_no, "111122223333");
        // `choose` sets the text and fires the item listener, as a user's pick would; the first
        // entry of each drop-down is used.
        choose(add.findViewById(R.id.sp_transfer_type), 0);
        choose(add.findViewById(R.id.sp_acc_type), 0);
        type(form, R.id.edit_beneficiary_email, "farida@example.com");
        type(form, R.id.edit_beneficiary_mobile, "9000000007");
        type(form, R.id.edit_beneficiary_name, "Farida Khan");
        // the host keeps its own record of the focused view
        shadowOf(add).setCurrentFocus(add.findViewById(R.id.edit_beneficiary_name));
        // Adding takes three confirmations in a row: one before the code, one after the code
        // inside `enterOtp`, and one more. After that the add screen starts its next screen.
        add.findViewById(R.id.btn_add_beneficiary).performClick();
        confirm();
        enterOtp(SENDER);
        confirm();
        waitForStart(add);
        assertEquals(2, beneficiaries(SENDER).size());
        // Pressing the beneficiaries tab reloads the list, which must now hold both rows.
        screen.findViewById(R.id.btn_beneficiaries).performClick();
        list = rows(screen, 2);

        // Verifies the new second row. The success dialog's text starts with that beneficiary's
        // name.
        list.getChildAt(1).findViewById(R.id.btn_verify).performClick();
        confirm();
        waitFor(() -> {
            Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            return d.findViewById(R.id.title) != null && "Success".equals(((TextView) d.findViewById(R.id.title)).getText().toString());
        });
        assertTrue(((TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirmation_dialog)).getText().toString().startsWith("Farida Khan"));

        // Deletes the seeded first row. Deleting asks for a register-style confirmation and then a
        // code, after which one row, the new beneficiary, is left.
        list.getChildAt(0).findViewById(R.id.btn_delete).performClick();
        waitForDialogWith(R.id.btn_resister_ok).findViewById(R.id.btn_resister_ok).performClick();
        enterOtp(SENDER);
        rows(screen, 1);
        assertEquals("Farida Khan", beneficiaries(SENDER).get(0).get("name"));
    }

    /**
     * Pays the first row of a one-row list, enters the amount and returns the receipt screen that
     * the transfer opens.
     */
    private static ImpsNeftTxnReceiptActivity sendMoney(MoneyTransferActivity screen, String amount) {
        rows(screen, 1).getChildAt(0).findViewById(R.id.btn_pay).performClick();
        ImpsNeftActivity pay = open(ImpsNeftActivity.class, waitForStart(screen));
        type(pay.getWindow().getDecorView(), R.id.et_transfer_amount, amount);
        pay.findViewById(R.id.btn_transfer).performClick();
        return open(ImpsNeftTxnReceiptActivity.class, waitForStart(pay));
    }

    @Test
    public void moneyIsSentAndTheReceiptShowsItsCheckedStatus() {
        MoneyTransferActivity screen = transferScreenOfTheSeededSender();
        ImpsNeftTxnReceiptActivity receipt = sendMoney(screen, "2000");
        TextView status = receipt.findViewById(R.id.tv_status);
        // Both fields are filled only after the status check, so the test waits until they hold
        // their final values together.
        waitFor(() -> "Success".equals(status.getText().toString())
                && "IMPS".equals(((TextView) receipt.findViewById(R.id.id_bank_ifsc)).getText().toString()));
        assertEquals("Meena Shah", ((TextView) receipt.findViewById(R.id.id_bene_name)).getText().toString());
        // The stub's starting balance of 4451 minus the 2000 sent and 20 more gives 2431; the
        // delta allows for floating-point comparison.
        assertEquals(4451 - 2000 - 20, server.store.agents.get("AG1001").balance, 0.001);

        // With no active network, pressing back must still finish the receipt screen.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        receipt.onBackPressed();
        assertTrue(receipt.isFinishing());
    }

    @Test
    public void theDetailsAndHistoryTabsShowTheSender() {
        MoneyTransferActivity screen = transferScreenOfTheSeededSender();
        screen.findViewById(R.id.btn_sender_details).performClick();
        // The details tab is filled on the main thread, so one idle is enough before reading its
        // fields.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Kiran Shah", ((EditText) screen.findViewById(R.id.id_first_name)).getText().toString());
        assertEquals("25000.00", ((EditText) screen.findViewById(R.id.id_total_limit)).getText().toString());

        // Goes back to the beneficiary list and makes one transfer, so that the history tab has
        // exactly one row.
        screen.findViewById(R.id.btn_beneficiaries).performClick();
        sendMoney(screen, "500");

        screen.findViewById(R.id.btn_sender_history).performClick();
        waitFor(() -> screen.findViewById(R.id.rv_list) != null && ((ViewGroup) screen.findViewById(R.id.rv_list)).getChildCount() == 1);
        ((ViewGroup) screen.findViewById(R.id.rv_list)).getChildAt(0).performClick();
        SenderFullHistoryActivity full = open(SenderFullHistoryActivity.class, waitForStart(screen));
        waitFor(() -> "Success".equals(((TextView) full.findViewById(R.id.tv_status)).getText().toString()));
        assertEquals("987654321098", ((TextView) full.findViewById(R.id.id_bene_ac)).getText().toString());
    }

    @Test
    public void aTransferToAnAccountTheBankDoesNotHoldFailsAndOpensItsLiveStatus() {
        // Changes the seeded beneficiary's account before sign-in, so the stub then sees an
        // account it fails transfers to.
        beneficiaries(SENDER).get(0).put("accountNumber", "999900001111");
        MoneyTransferActivity screen = transferScreenOfTheSeededSender();
        ImpsNeftTxnReceiptActivity receipt = sendMoney(screen, "500");
        waitFor(() -> "Failed".equals(((TextView) receipt.findViewById(R.id.tv_status)).getText().toString()));

        screen.findViewById(R.id.btn_sender_history).performClick();
        waitFor(() -> screen.findViewById(R.id.rv_list) != null && ((ViewGroup) screen.findViewById(R.id.rv_list)).getChildCount() == 1);
        ((ViewGroup) screen.findViewById(R.id.rv_list)).getChildAt(0).performClick();
        // A failed transfer's history row opens the live-status screen instead of the full-history
        // screen.
        RefundLiveStatusActivity live = open(RefundLiveStatusActivity.class, waitForStart(screen));
        waitFor(() -> "Failed".equals(((TextView) live.findViewById(R.id.tv_status)).getText().toString()));
        assertEquals("999900001111", ((TextView) live.findViewById(R.id.id_bene_ac)).getText().toString());
    }

    @Test
    public void aTransferAboveTheSendersLimitIsRefused() {
        MoneyTransferActivity screen = transferScreenOfTheSeededSender();
        // The balance is raised so that a refusal can only come from the sender's limit: 25001 is
        // one above the 25000.00 total limit shown in the details test. The balance is then
        // asserted unchanged.
        server.store.agents.get("AG1001").balance = 50000;
        rows(screen, 1).getChildAt(0).findViewById(R.id.btn_pay).performClick();
        ImpsNeftActivity pay = open(ImpsNeftActivity.class, waitForStart(screen));
        type(pay.getWindow().getDecorView(), R.id.et_transfer_amount, "25001");
        pay.findViewById(R.id.btn_transfer).performClick();
        waitForToast("Amount is above the sender's monthly limit");
        assertEquals(50000, server.store.agents.get("AG1001").balance, 0.001);
    }
}
