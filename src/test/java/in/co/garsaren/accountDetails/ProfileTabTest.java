/*
 * Drives the profile tab of a signed-in main screen against the shared stub server. Each screen is
 * opened by building it from the intent its tile starts. The tests check that the profile and help
 * screens show stored values and that change password rejects bad input with toasts before it
 * reaches the server. They also check that bank details adds and deletes banks both on screen and
 * in the server's store. Assertions read `server.store` as well as the views, so each test relies
 * on StubTest resetting the store before it runs.
 */
package in.co.garsaren.accountDetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import in.co.garsaren.R;
import in.co.garsaren.StubTest;
import in.co.garsaren.auth.Login;
import in.co.garsaren.home.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileTabTest extends StubTest {

    /**
     * Clicks the profile navigation item first so that the profile list is the one on screen, then
     * lets `tapTile` click the titled row and hand back the intent recorded for that start.
     */
    private static Intent tap(MainActivity main, String title) {
        main.findViewById(R.id.navigation_profile).performClick();
        return tapTile(main, R.id.profilelist, title);
    }

    @Test
    public void myProfileAndHelpShowTheStoredDetails() {
        MainActivity main = signIn("9876543210", "pass123");
        // The tile's own intent is passed to `buildActivity`, so the screen gets whatever extras
        // the tile put in. The expected name and email are the stub's seeded values for this user.
        MyProfile profile = Robolectric.buildActivity(MyProfile.class, tap(main, "My Profile")).setup().get();
        assertEquals("Ravi Kumar", ((TextView) profile.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("ravi@example.com", ((TextView) profile.findViewById(R.id.tv_email)).getText().toString());

        HelpSupport help = Robolectric.buildActivity(HelpSupport.class, tap(main, "Help & Support")).setup().get();
        assertEquals("1800123456", ((TextView) help.findViewById(R.id.tv_support_no)).getText().toString());
    }

    /**
     * Fills all three fields before clicking, so each call fully replaces the previous attempt's
     * input on the same screen instance.
     */
    private static void submit(ChangePassword screen, String old, String fresh, String confirm) {
        ((EditText) screen.findViewById(R.id.old_pass_edit)).setText(old);
        ((EditText) screen.findViewById(R.id.new_pass_edit)).setText(fresh);
        ((EditText) screen.findViewById(R.id.confirm_pass_edit)).setText(confirm);
        screen.findViewById(R.id.id_changepassword_submit).performClick();
    }

    @Test
    public void changePasswordChecksInputAndChangesItAtTheServer() {
        MainActivity main = signIn("9123456780", "secret9");
        ChangePassword screen = Robolectric.buildActivity(ChangePassword.class, tap(main, "Change Password")).setup().get();
        // These four attempts assert the toast right after the click, with no `waitFor`. That
        // means each check must finish on the main thread before any request is sent. The order
        // tests empty old password, same old and new, empty confirm, then a mismatch.
        submit(screen, "", "a", "a");
        assertEquals("Please enter old password !!!", ShadowToast.getTextOfLatestToast());
        submit(screen, "secret9", "secret9", "secret9");
        assertEquals("New and old password must not be same !!!", ShadowToast.getTextOfLatestToast());
        submit(screen, "secret9", "newpass1", "");
        assertEquals("Enter Confirm Password !!!", ShadowToast.getTextOfLatestToast());
        submit(screen, "secret9", "newpass1", "newpass2");
        assertEquals("New Password did not match with confirm password !!!", ShadowToast.getTextOfLatestToast());

        submit(screen, "secret9", "newpass1", "newpass1");
        // Only a valid submit reaches the server. Its reply arrives from background work, so the
        // test polls until the result dialog holding `TextView01` is the latest dialog.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.TextView01) != null);
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("Password changed successfully", ((TextView) done.findViewById(R.id.TextView01)).getText().toString());

        // Proves the change happened at the server and not only on screen: the old password is now
        // refused with a toast, and `signIn` then succeeds with the new one.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.id_email)).setText("9123456780");
        ((EditText) login.findViewById(R.id.id_password)).setText("secret9");
        login.findViewById(R.id.id_login_btn).performClick();
        waitForToast("Invalid User Id or Password");
        signIn("9123456780", "newpass1");
    }

    @Test
    public void bankDetailsListsAddsAndDeletesBanks() {
        MainActivity main = signIn("9876543210", "pass123");
        BankDetails banks = Robolectric.buildActivity(BankDetails.class, tap(main, "Bank Details")).setup().get();
        // The bank drop-down is filled from a server reply, so the test waits until the spinner
        // holds exactly the number of entries the stub serves.
        waitFor(() -> ((android.widget.Spinner) banks.findViewById(R.id.sp_bank)).getCount() == 4);

        banks.findViewById(R.id.btn_add_bank).performClick();
        // Clicking add with every field empty gives an immediate toast.
        assertEquals("Please fill all details", ShadowToast.getTextOfLatestToast());
        ((EditText) banks.findViewById(R.id.et_account)).setText("123456789012");
        ((EditText) banks.findViewById(R.id.et_beneficiary_name)).setText("Ravi Kumar");
        ((EditText) banks.findViewById(R.id.et_ifsc)).setText("SBIN0000001");
        banks.findViewById(R.id.btn_add_bank).performClick();
        ListView list = banks.findViewById(R.id.bank_list);
        // The list's adapter only exists once the add reply has come back, so both the null check
        // and the count are needed before reading item 0.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // The row text is the spinner's default bank, which the test never changes, then a
        // newline, then the typed account number.
        assertTrue(list.getAdapter().getItem(0).toString().startsWith("State Bank of India\n123456789012"));
        assertEquals(1, server.store.agents.get("AG1001").banks.size());

        // Tapping a row shows a confirm dialog. After the positive button, the main looper is
        // idled so the click's posted work runs before the test waits for the list to empty.
        shadowOf(list).performItemClick(0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertTrue(server.store.agents.get("AG1001").banks.isEmpty());
    }

    @Test
    public void aWrongOldPasswordIsRefusedByTheServer() {
        MainActivity main = signIn("9876543210", "pass123");
        // Uses the 9876543210 user, whose stored password is asserted below to still be pass123.
        ChangePassword screen = Robolectric.buildActivity(ChangePassword.class, tap(main, "Change Password")).setup().get();
        submit(screen, "notmine", "newpass1", "newpass1");
        // This input passes every local check, so the refusal comes from the server in the same
        // result dialog the success case uses.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.TextView01) != null);
        assertEquals("Old Password is wrong", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.TextView01)).getText().toString());
        // The store is read directly to show that a refused change leaves the agent's password
        // untouched.
        assertEquals("pass123", server.store.agents.get("AG1001").password);
    }
}
