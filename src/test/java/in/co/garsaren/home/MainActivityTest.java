/*
 * Robolectric tests of the home screen after signing in as agent AG1001. They check that Back asks
 * for confirmation and then finishes the activity. They check that switching tabs reads the
 * balance again from the server and signs out when the server's transaction key no longer matches
 * the stored one. They also check that the update offer is absent when the installed version code
 * is 3 and present otherwise, and that a downloaded package from another signer is not sent to an
 * installer. Each test changes the server's store or the package info first, then idles the main
 * looper so queued work runs.
 */
package in.co.garsaren.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import in.co.garsaren.R;
import in.co.garsaren.StubTest;
import in.co.garsaren.auth.Login;
import in.co.garsaren.util.Utils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends StubTest {

    @Test
    public void backAsksBeforeClosing() {
        MainActivity main = signIn("9876543210", "pass123");
        main.onBackPressed();
        // getLatestDialog returns the last dialog shown in this test, and the cast expects the
        // exit prompt to be an AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Are you sure you want to Exit ?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the click, so finish() has already been
        // called when isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aTabShowsAndRefreshesTheBalanceAndAStaleKeySignsOut() {
        MainActivity main = signIn("9876543210", "pass123");
        TextView balance = main.findViewById(R.id.tv_balance);
        // 4451.00 is the agent's starting balance in the server's store, printed with two
        // decimals.
        assertEquals("4451.00", balance.getText().toString());
        // Changing the stored balance does not change the screen by itself. The profile tab click
        // starts a new fetch, and waitFor polls because the reply arrives asynchronously; 4321.5
        // is shown as 4321.50.
        server.store.agents.get("AG1001").balance = 4321.5;
        main.findViewById(R.id.navigation_profile).performClick();
        waitFor(() -> "4321.50".equals(((TextView) main.findViewById(R.id.tv_balance)).getText().toString()));

        // With a different key on the server, the next refresh fails the key check. The test
        // expects a toast, the local txn_key emptied and the Login screen started.
        server.store.agents.get("AG1001").txnKey = "another";
        main.findViewById(R.id.navigation_profile).performClick();
        waitForToast("Txn Key Do not Match");
        assertEquals("", Utils.getData(app(), "txn_key"));
        assertEquals(Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theServersVersionIsNotOfferedWhenItIsInstalled() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Sets the installed versionCode to 3, which the test name treats as the version the
        // server offers; without this change the next test does see the offer.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionCode = 3;
        signIn("9876543210", "pass123");
        // Nothing fires when no dialog appears, so the loop gives background work about one second
        // to post a dialog before absence is checked.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        // The test passes when there is no dialog at all or when the latest dialog has a different
        // message.
        assertTrue(shown == null || !"Latest app is available to install".equals(String.valueOf(shadowOf(shown).getMessage())));
    }

    @Test
    public void aNewerVersionIsOfferedAndAPackageOfAnotherSignerIsNotInstalled() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = signIn("9876543210", "pass123");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Latest app is available to install".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The download target lives in the app's external files directory, and its existence is
        // the sign that the download ended.
        File apk = new File(main.getExternalFilesDir(null), "garsaren.apk");
        waitFor(apk::exists);
        // The sleep and idle let the step after the download run. The test then expects no
        // ACTION_VIEW intent, because this package has another signer.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(main.getApplication()).getNextStartedActivity();
        assertTrue(started == null || !Intent.ACTION_VIEW.equals(started.getAction()));
    }
}
