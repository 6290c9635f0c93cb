/*
 * Drives the wallet screens end to end under Robolectric against the stub server inherited from
 * StubTest. Each test signs in, then checks both what each screen shows and what lands in the
 * server's store for agent AG1001. Most tests reach a screen by tapping a tile on the main
 * screen's Wallet tab, check that the tile started the expected activity, and build that activity
 * from the same intent with open. Lists are read only after waitForRows sees the adapter reach the
 * expected count. Balances, fund requests and transactions are then asserted directly on the
 * store.
 */
package in.co.garsaren.walletServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import in.co.garsaren.R;
import in.co.garsaren.StubTest;
import in.co.garsaren.aeps.SettlementDetailsActivity;
import in.co.garsaren.home.MainActivity;
import in.co.garsaren.network.WebMethods;
import in.co.garsaren.rechargeBill.SuccessfulDetails;
import in.co.garsaren.util.Utils;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stub.Store;

@RunWith(RobolectricTestRunner.class)
public class WalletTabTest extends StubTest {

    /**
     * Checks that the intent names the expected activity before building it, so a tile or row that
     * opens the wrong screen fails here rather than later on a missing view; setup() takes the
     * activity through create, start and resume.
     */
    private static <T extends android.app.Activity> T open(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Opens the Wallet tab and taps the tile of that title. */
    private static Intent wallet(MainActivity main, String title) {
        // Switching to the Wallet tab first lets walletList show the wallet tiles; the intent the
        // tapped tile started is returned for the caller to hand to open.
        main.findViewById(R.id.navigation_wallet).performClick();
        return tapTile(main, R.id.walletList, title);
    }

    /** Taps the row view at this position, as a user does. */
    private static void clickRow(ListView list, int position) {
        // Robolectric lays out no rows by itself; populateItems creates the row views so
        // getChildAt(position) has a child to click.
        shadowOf(list).populateItems();
        list.getChildAt(position).performClick();
    }

    private static void waitForRows(ListView list, int rows) {
        // Waits until an adapter is set and holds exactly this many rows, so both too few and too
        // many rows keep the wait going.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
    }

    private static String dialogText() {
        // The message box is recognised by its TextView01 view; waiting for non-empty text, not
        // just for a dialog, keeps an older dialog or one still being filled from being read.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.TextView01) != null
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.TextView01)).getText().length() > 0);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.TextView01)).getText().toString();
    }

    @Test
    public void statementListsTransactionsAndARowOpensItsReceipt() {
        MainActivity main = signIn("9876543210", "pass123");
        Statement statement = open(Statement.class, wallet(main, "Transaction History"));
        ListView list = statement.findViewById(R.id.transactionList);
        waitForRows(list, 2);
        clickRow(list, 0);
        ReceiptTransactions receipt = open(ReceiptTransactions.class, shadowOf(statement).getNextStartedActivity());
        String details = ((TextView) receipt.findViewById(R.id.tv_details)).getText().toString();
        assertTrue(details, details.contains("Service : DTH Recharge") && details.contains("RechargeNo : 1234567890"));
    }

    @Test
    public void searchNeedsANumberAndFindsItsTransactions() {
        MainActivity main = signIn("9876543210", "pass123");
        SearchTransaction search = open(SearchTransaction.class, wallet(main, "Transaction Search"));
        // The first search has no number and is expected to end in a toast, so the next started
        // activity is taken only after the second click.
        search.findViewById(R.id.id_search_transaction_search).performClick();
        assertEquals("Enter Connection Number !!!", ShadowToast.getTextOfLatestToast());
        ((EditText) search.findViewById(R.id.id_search_transaction_connectionNo)).setText("9000011111");
        search.findViewById(R.id.id_search_transaction_search).performClick();
        SearchTranList found = open(SearchTranList.class, shadowOf(search).getNextStartedActivity());
        waitForRows(found.findViewById(R.id.id_transactionList), 1);
    }

    @Test
    public void accountHistoryGivesThatDaysEntries() {
        MainActivity main = signIn("9876543210", "pass123");
        AccountHistory form = open(AccountHistory.class, wallet(main, "Account History"));
        ((EditText) form.findViewById(R.id.account_history_date)).setText("2026-12-02");
        form.findViewById(R.id.account_history_search).performClick();
        AccountHistoryList list = open(AccountHistoryList.class, shadowOf(form).getNextStartedActivity());
        ListView rows = list.findViewById(R.id.id_transactionList);
        waitForRows(rows, 1);
        clickRow(rows, 0);
        // Only the started intent's ReceiptType extra is checked; the receipt activity itself is
        // not built.
        assertEquals("AccountHistory", shadowOf(list).getNextStartedActivity().getStringExtra("ReceiptType"));
    }

    @Test
    public void fundRequestsInEveryModeReachTheServerAndTheHistory() {
        MainActivity main = signIn("9876543210", "pass123");
        // the host's network infos carry no type names, which a device's do
        for (NetworkInfo info : app().getSystemService(ConnectivityManager.class).getAllNetworkInfo()) {
            // Any info that is not Wi-Fi is named MOBILE, so every info the host reports gets one
            // of the two names.
            ReflectionHelpers.setField(info, "mTypeName", info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
        FundRequestActivity screen = open(FundRequestActivity.class, wallet(main, "Fund Request"));
        // One value per payment mode, indexed by the mode spinner position, always typed into
        // edit_fund_depositor_name: mode 0 gives Suresh, mode 1 CHQ123, modes 2 and 3 transaction
        // ids, mode 4 nothing. The store assertions below show each landing in a different field,
        // such as DepositerName, ChequeDDNo or BankTxnId.
        String[] extra = {"Suresh", "CHQ123", "TXN55", "TXN66", ""};
        // Amounts run from 1000 to 1004 ("100" + mode), so each of the five requests carries a
        // distinct amount.
        for (int mode = 0; mode < 5; mode++) {
            ((EditText) screen.findViewById(R.id.id_balance_request_amount)).setText("100" + mode);
            ((EditText) screen.findViewById(R.id.id_balance_request_ddate)).setText("2026-12-10");
            ((EditText) screen.findViewById(R.id.id_balance_request_branchname)).setText("Main Branch");
            // Bank position 1 is the one the store records as ICICI Bank.
            choose(screen.findViewById(R.id.id_balancerequest_bank), 1);
            choose(screen.findViewById(R.id.id_balancerequest_mode), mode);
            ((EditText) screen.findViewById(R.id.edit_fund_depositor_name)).setText(extra[mode]);
            ((EditText) screen.findViewById(R.id.edit_fund_account)).setText("5555");
            ((EditText) screen.findViewById(R.id.edit_cheque_date)).setText("2026-12-09");
            ((EditText) screen.findViewById(R.id.id_balance_request_remarks)).setText("paid by ref 99");
            // Remembers the dialog shown before this submit; the wait below needs a different
            // dialog, so the previous round's result dialog cannot end it early.
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            screen.findViewById(R.id.id_balance_request_submit).performClick();
            // Only a dialog holding fund_txn_id counts as this submit's result, so any other new
            // dialog keeps the wait going.
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                    && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.fund_txn_id) != null);
            // Dismissed so the next round fills the form with no result dialog still showing.
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
        }
        // The store lists requests newest first. Index 4 is mode 0 (CASH, Suresh), index 3 is mode
        // 1 (cheque CHQ123), and index 1 is mode 3 (TXN66).
        assertEquals(5, server.store.agents.get("AG1001").fundRequests.size());
        Map<String, String> cash = server.store.agents.get("AG1001").fundRequests.get(4);
        assertEquals("CASH", cash.get("ModeofPayment"));
        assertEquals("Suresh", cash.get("DepositerName"));
        assertEquals("ICICI Bank", cash.get("BankName"));
        assertEquals("CHQ123", server.store.agents.get("AG1001").fundRequests.get(3).get("ChequeDDNo"));
        assertEquals("TXN66", server.store.agents.get("AG1001").fundRequests.get(1).get("BankTxnId"));

        screen.findViewById(R.id.btn_fund_history).performClick();
        // Idling the main looper runs whatever the history button queued there before the list is
        // looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView history = screen.findViewById(R.id.transactionList);
        waitForRows(history, 5);
        // Row 0 is the newest request, from mode 4, so its full view reads QR Code as the payment
        // mode.
        clickRow(history, 0);
        FundHistoryFullActivity full = open(FundHistoryFullActivity.class, shadowOf(screen).getNextStartedActivity());
        assertTrue(((TextView) full.findViewById(R.id.tv_details)).getText().toString().contains("ModeofPayment : QR Code"));
    }

    @Test
    public void settlementListsAndSendsARequest() {
        MainActivity main = signIn("9876543210", "pass123");
        // Map.of returns an immutable map, so the entries are copied into a HashMap before going
        // into the store. The bank is added before the screen opens, and the wait below expects it
        // as the spinner's only entry.
        Map<String, String> bank = new HashMap<>(Map.of("SettlementBankId", "SB1", "bank_name", "HDFC Bank", "account", "111222", "beneficiary_name", "Ravi", "ifsc", "HDFC0001"));
        server.store.agents.get("AG1001").banks.add(bank);
        SettlementDetailsActivity screen = open(SettlementDetailsActivity.class, wallet(main, "Fund Settlement"));
        waitFor(() -> ((Spinner) screen.findViewById(R.id.sp_settlement_bank)).getCount() == 1);
        ((EditText) screen.findViewById(R.id.et_settlement_amount)).setText("451");
        screen.findViewById(R.id.btn_settlement_request).performClick();
        waitForRows(screen.findViewById(R.id.settlement_list), 1);
        // A request of 451 leaves 4000, so the agent starts from 4451, the figure the
        // refused-transfer test asserts stays unchanged.
        assertEquals(4000.0, server.store.agents.get("AG1001").balance, 0.001);
    }

    /** Fills a balance request of 2500 and submits it. */
    private static void submitBalanceRequest() {
        // Built with no intent instead of through a tile; callers sign in first, and bank and type
        // both take spinner position 0.
        BalanceRequest screen = Robolectric.buildActivity(BalanceRequest.class).setup().get();
        choose(screen.findViewById(R.id.id_balancerequest_bank), 0);
        choose(screen.findViewById(R.id.id_balancerequest_type), 0);
        ((EditText) screen.findViewById(R.id.id_balance_request_amount)).setText("2500");
        ((EditText) screen.findViewById(R.id.id_balance_request_refId)).setText("UTR778");
        ((EditText) screen.findViewById(R.id.id_balance_request_remarks)).setText("top up");
        ((EditText) screen.findViewById(R.id.id_balance_request_ddate)).setText("2026-12-11");
        screen.findViewById(R.id.id_balance_request_submit).performClick();
    }

    @Test
    public void balanceRequestGoesThroughTheStoredAddress() {
        signIn("9876543210", "pass123");
        submitBalanceRequest();
        assertTrue(dialogText().startsWith("Balance request sent. Request Id : FR"));
        // Index 0 holds the only request sent in this test. Its deposit date and UTR reference are
        // stored as DepositDate and BankTxnId.
        Map<String, String> request = server.store.agents.get("AG1001").fundRequests.get(0);
        assertEquals("2026-12-11", request.get("DepositDate"));
        assertEquals("UTR778", request.get("BankTxnId"));
    }

    @Test
    public void aTicketOnATransactionShowsInTheComplaints() {
        signIn("9876543210", "pass123");
        // The transaction reaches the screen as JSON in the work extra. The expected commission of
        // 1.50 is net_amout 199 less DeductedAmt 197.5.
        Intent work = new Intent(app(), TransactionHistory.class).putExtra("work",
                "{\"tran_id\":\"TX100001\",\"mobile_number\":\"9000011111\",\"mobile_operator\":\"Airtel\",\"tran_status\":\"Success\","
                        + "\"dot\":\"2026-12-01 10:15:00\",\"service\":\"Mobile Recharge\",\"net_amout\":\"199\",\"DeductedAmt\":\"197.5\"}");
        TransactionHistory history = Robolectric.buildActivity(TransactionHistory.class, work).setup().get();
        // The number shown is the signed-in agent's 9876543210, not the transaction's
        // mobile_number 9000011111.
        assertEquals("9876543210", ((TextView) history.findViewById(R.id.mobileno)).getText().toString());
        assertEquals("1.50", ((TextView) history.findViewById(R.id.comm_amt_value)).getText().toString());
        history.findViewById(R.id.tiket).performClick();
        TicketActivity ticket = open(TicketActivity.class, shadowOf(history).getNextStartedActivity());
        ((EditText) ticket.findViewById(R.id.remark)).setText("not credited");
        ticket.findViewById(R.id.ticketsubmit).performClick();
        assertTrue(dialogText().startsWith("Ticket raised."));

        // The ticket just raised must then be the only entry in the account-details complaints
        // list.
        accountDetailsComplaints();
    }

    private static void accountDetailsComplaints() {
        // Named in full to pick the accountDetails ComplaintActivity; it is built afresh with no
        // intent.
        in.co.garsaren.accountDetails.ComplaintActivity complaints = Robolectric.buildActivity(in.co.garsaren.accountDetails.ComplaintActivity.class).setup().get();
        ListView list = complaints.findViewById(R.id.complaint_list);
        waitForRows(list, 1);
        assertTrue(list.getAdapter().getItem(0).toString().contains("Txn Id : TX100001"));
    }

    @Test
    public void walletTransferChecksFieldsAndMovesTheAmount() {
        signIn("9876543210", "pass123");
        WalletTransfer screen = Robolectric.buildActivity(WalletTransfer.class).setup().get();
        // Each click fills one more field. The checks run agent id, then amount, then remarks, and
        // each missing value ends in its own toast.
        screen.findViewById(R.id.id_wallet_transfer).performClick();
        assertEquals("Please Enter Valid Agent Id. ", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.id_wallet_agentid)).setText("AG1002");
        screen.findViewById(R.id.id_wallet_transfer).performClick();
        assertEquals("Please Enter Valid Amount. ", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.id_wallet_amount)).setText("451");
        screen.findViewById(R.id.id_wallet_transfer).performClick();
        assertEquals("Please Enter Valid Remarks. ", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.id_wallet_remarks)).setText("for stock");
        screen.findViewById(R.id.id_wallet_transfer).performClick();
        // With every field valid, a confirmation dialog opens, and clicking its tv_recharge view
        // sends the transfer.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.tv_recharge).performClick();
        Intent done = waitForStart(screen);
        assertEquals(SuccessfulDetails.class.getName(), done.getComponent().getClassName());
        assertEquals("wallet", done.getStringExtra("requesttype"));
        Store store = server.store;
        // 451 moves from AG1001 (4451 to 4000) to AG1002, which therefore started at 1200 (1200 +
        // 451 = 1651). The receiver's newest transaction is a Credit.
        assertEquals(4000.0, store.agents.get("AG1001").balance, 0.001);
        assertEquals(1651.0, store.agents.get("AG1002").balance, 0.001);
        assertEquals("Credit", store.agents.get("AG1002").transactions.get(0).get("TxnType"));
    }

    @Test
    public void aTransferToAnUnknownAgentAndASmallBalanceRequestAreRefused() {
        signIn("9876543210", "pass123");
        WalletTransfer transfer = Robolectric.buildActivity(WalletTransfer.class).setup().get();
        ((EditText) transfer.findViewById(R.id.id_wallet_agentid)).setText("AG9999");
        ((EditText) transfer.findViewById(R.id.id_wallet_amount)).setText("10");
        ((EditText) transfer.findViewById(R.id.id_wallet_remarks)).setText("test");
        transfer.findViewById(R.id.id_wallet_transfer).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_recharge).performClick();
        // AG9999 is unknown to the server. The refusal arrives as a toast after confirming, and
        // the sender's 4451 stays untouched.
        waitForToast("Agent Id not found");
        assertEquals(4451.0, server.store.agents.get("AG1001").balance, 0.001);

        BalanceRequest request = Robolectric.buildActivity(BalanceRequest.class).setup().get();
        ((EditText) request.findViewById(R.id.id_balance_request_ddate)).setText("2026-12-11");
        ((EditText) request.findViewById(R.id.id_balance_request_amount)).setText("50");
        request.findViewById(R.id.id_balance_request_submit).performClick();
        // An amount of 50 is refused, and so is a lone dot, which parses as no number.
        assertEquals("Enter valid amount", ShadowToast.getTextOfLatestToast());
        // Clearing the toasts makes the next assert see the second click's toast rather than the
        // one left from the first.
        ShadowToast.reset();
        ((EditText) request.findViewById(R.id.id_balance_request_amount)).setText(".");
        request.findViewById(R.id.id_balance_request_submit).performClick();
        assertEquals("Enter valid amount", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBalanceRequestAndATicketThatCannotReachTheServerSaySo() {
        signIn("9876543210", "pass123");
        // Both saved addresses are overwritten with ones the test expects to fail. The balance
        // request and the ticket each then report No network connection found.
        Utils.saveData(app(), WebMethods.BALANCE_REQ_URL, "https:~~127.0.0.1:9~balancerequest?");
        Utils.saveData(app(), WebMethods.TICKET_URL, "https:~~127.0.0.1:9~ticket?");
        submitBalanceRequest();
        assertEquals("No network connection found", dialogText());

        TicketActivity ticket = Robolectric.buildActivity(TicketActivity.class, new Intent(app(), TicketActivity.class)
                .putExtra("trnsid", "TX100001").putExtra("status", "Success")).setup().get();
        ((EditText) ticket.findViewById(R.id.remark)).setText("not credited");
        ticket.findViewById(R.id.ticketsubmit).performClick();
        waitForToast("No network connection found");
        // Once the failure toast is out, the latest dialog must no longer be showing.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }
}
