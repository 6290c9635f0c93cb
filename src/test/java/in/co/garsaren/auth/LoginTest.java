/*
 * Exercises the sign-in screen: local input checks, server-checked credentials and what a
 * successful reply saves. It also covers the remember option that signs in automatically on the
 * next start, the forgot-password screen's server messages, and the toast shown when the server
 * address cannot be reached. Saved values are read back through `Utils.getData` on the application
 * context.
 */
package in.co.garsaren.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import in.co.garsaren.R;
import in.co.garsaren.StubTest;
import in.co.garsaren.home.MainActivity;
import in.co.garsaren.util.Utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends StubTest {

    /**
     * Builds a fresh Login on every call and returns without waiting. Each caller then chooses
     * whether to assert a toast at once or to wait for a server reply.
     */
    private static Login typeAndSubmit(String user, String password) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.id_email)).setText(user);
        ((EditText) login.findViewById(R.id.id_password)).setText(password);
        login.findViewById(R.id.id_login_btn).performClick();
        return login;
    }

    @Test
    public void signInChecksInputAndCredentialsAndSavesTheReply() {
        // An empty user id is rejected before any request, so the toast can be asserted at once.
        typeAndSubmit("", "pass123");
        assertEquals("Enter Userid !!!", ShadowToast.getTextOfLatestToast());

        // A wrong password needs the server's answer, so the toast is awaited rather than read
        // immediately.
        typeAndSubmit("9876543210", "wrong");
        waitForToast("Invalid User Id or Password");

        // `signIn` itself asserts that MainActivity was started. The values the reply saved are
        // then read back from the app's storage.
        signIn("9876543210", "pass123");
        assertEquals("AG1001", Utils.getData(app(), "agent_id"));
        assertEquals("4451.00", Utils.getData(app(), "balance"));
        // Only the prefix of the saved URL is checked.
        assertTrue(Utils.getData(app(), "billpay-url").startsWith("https:~~localhost:"));
    }

    @Test
    public void rememberedCredentialsSignInAtTheNextStart() throws IOException {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.id_email)).setText("9123456780");
        ((EditText) login.findViewById(R.id.id_password)).setText("secret9");
        // Ticking the checkbox before signing in is what makes the next Login start sign in on its
        // own.
        login.findViewById(R.id.checkbox).performClick();
        login.findViewById(R.id.id_login_btn).performClick();
        // Waiting for the MainActivity start makes sure the sign-in, and whatever it saved, has
        // finished before a second Login is built.
        waitForStart(login);

        // The second Login starts MainActivity during setup with no click. It fills the user id
        // but leaves the password field empty, and a file in the cache directory holds the user
        // id.
        Login again = Robolectric.buildActivity(Login.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertEquals("9123456780", ((EditText) again.findViewById(R.id.id_email)).getText().toString());
        assertEquals("", ((EditText) again.findViewById(R.id.id_password)).getText().toString());
        assertEquals("9123456780", new String(Files.readAllBytes(new File(app().getCacheDir(), "venusrecharge.txt").toPath())));
    }

    @Test
    public void forgotPasswordShowsTheServersMessage() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.forgot).performClick();
        // The forgot link's recorded start intent is used to build ForgotPassword, so the link's
        // target is exercised too.
        ForgotPassword forgot = Robolectric.buildActivity(ForgotPassword.class, shadowOf(login).getNextStartedActivity()).setup().get();

        ((EditText) forgot.findViewById(R.id.email_edit)).setText("9000000000");
        forgot.findViewById(R.id.id_forgotpassword_submit).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.TextView01) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Mobile Number is not registered", ((TextView) dialog.findViewById(R.id.TextView01)).getText().toString());
        // Closes the error dialog with its button before the second attempt on the same screen.
        dialog.findViewById(R.id.trans_status_button).performClick();

        ((EditText) forgot.findViewById(R.id.email_edit)).setText("9123456780");
        forgot.findViewById(R.id.id_forgotpassword_submit).performClick();
        // `getLatestDialog` keeps returning the closed error dialog until a new one is shown, so
        // the wait excludes that dialog explicitly.
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().findViewById(R.id.TextView01) != null);
        Dialog sent = ShadowDialog.getLatestDialog();
        assertEquals("New password has been sent to your registered mobile number", ((TextView) sent.findViewById(R.id.TextView01)).getText().toString());
        // Closing the success dialog finishes the screen. The last message in the store shows the
        // server sent a new password to that number.
        sent.findViewById(R.id.trans_status_button).performClick();
        assertTrue(forgot.isFinishing());
        assertTrue(server.store.messages.get(server.store.messages.size() - 1).startsWith("9123456780: Your new password is "));
    }

    @Test
    public void anUnreachableServerGivesNotFound() {
        // This local variable hides the inherited `server` field. It holds the configured address
        // so it can be restored afterwards.
        String server = System.getProperty("garsaren.server");
        // Points sign-in at a loopback address where the test expects no server to answer, which
        // the app reports with the Not Found toast.
        System.setProperty("garsaren.server", "http://127.0.0.1:9/");
        try {
            typeAndSubmit("9876543210", "pass123");
            waitForToast("Not Found !!!");
        } finally {
            // Restored in `finally`, because the property is read by later tests in the same run
            // and StubTest only sets it when it is unset.
            System.setProperty("garsaren.server", server);
        }
    }
}
