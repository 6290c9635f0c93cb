package in.co.garsaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import com.eze.api.EzeActivity;
import com.karumi.dexter.DexterActivity;

import in.co.garsaren.auth.Login;
import in.co.garsaren.home.MainActivity;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

/**
 * Base of the tests: one server stand-in for the whole run, which the app's setting points at.
 */
public abstract class StubTest {
    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        HttpsURLConnection.setDefaultSSLSocketFactory(StubServer.sslContext().getSocketFactory());
        if (server == null && System.getProperty("garsaren.server") == null) {
            server = new StubServer(0, 0);
            System.setProperty("garsaren.server", server.httpUrl());
        }
    }

    @Before
    public void resetServer() throws Exception {
        if (server != null) server.reset();
    }

    /** Runs the main looper until the condition holds, while the app's background work goes on. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("Timed out");
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The activity the given one started last, waiting for it. */
    protected static Intent waitForStart(Activity activity) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Signs in through the Login screen and gives the MainActivity it opens. */
    protected static MainActivity signIn(String user, String password) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.id_email)).setText(user);
        ((EditText) login.findViewById(R.id.id_password)).setText(password);
        login.findViewById(R.id.id_login_btn).performClick();
        Intent intent = waitForStart(login);
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        denyAskedPermissions();
        return main;
    }

    /** Taps the tile with this title in the list of that id and gives the intent it starts. */
    protected static Intent tapTile(Activity activity, int listId, String title) {
        ViewGroup list = activity.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (title.equals(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString())) {
                list.getChildAt(i).performClick();
            }
        }
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Picks the item at this position from a drop-down field, as a user does. */
    protected static void choose(AutoCompleteTextView field, int position) {
        ListView list = new ListView(field.getContext());
        list.setAdapter(field.getAdapter());
        field.setText(field.getAdapter().getItem(position).toString(), false);
        if (field.getOnItemClickListener() != null) field.getOnItemClickListener().onItemClick(list, null, position, position);
    }

    /** The dialog shown last, once it holds the view of this id. */
    protected static android.app.Dialog waitForDialogWith(int viewId) {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The newest start for a result of that screen; the host keeps every start in that queue, so
     * older ones are passed over.
     */
    protected static ShadowActivity.IntentForResult startedForResult(Activity activity, Class<?> screen) {
        for (ShadowActivity.IntentForResult asked; (asked = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            if (asked.intent.getComponent() != null && screen.getName().equals(asked.intent.getComponent().getClassName())) return asked;
        }
        return null;
    }

    /**
     * Runs the card terminal's screens that the activity opened, one after another, handing each
     * result back to it, until it opens none.
     */
    protected static void runTerminal(Activity activity) {
        for (ShadowActivity.IntentForResult asked; (asked = startedForResult(activity, EzeActivity.class)) != null; ) {
            EzeActivity terminal = Robolectric.buildActivity(EzeActivity.class, asked.intent).setup().get();
            shadowOf(activity).receiveResult(asked.intent, shadowOf(terminal).getResultCode(), shadowOf(terminal).getResultIntent());
        }
    }

    /** Answers the permission screen that Dexter opened, if any, as a user who denies. */
    protected static void denyAskedPermissions() {
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (asked == null || !DexterActivity.class.getName().equals(asked.getComponent().getClassName())) return;
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, asked).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(dexter).getLastRequestedPermission();
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // the host records each start twice, once in each queue: Dexter's screen and the request
        shadowOf(dexter).getNextStartedActivity();
        shadowOf(dexter).getNextStartedActivityForResult();
        shadowOf(dexter).getNextStartedActivityForResult();
        dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static android.content.Context app() {
        return RuntimeEnvironment.getApplication();
    }
}
