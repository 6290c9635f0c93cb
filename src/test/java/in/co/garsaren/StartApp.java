/*
 * Opens the launcher activity named in the manifest and prints the visible text of its view tree.
 * Given a user, it fills the sign-in fields, clicks sign in, and opens whichever activity that
 * started. It then clicks each child of the nav group in turn and prints the screen after each
 * click. All output goes to standard out; nothing is asserted.
 */
package in.co.garsaren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app in its host: opens the manifest's launcher activity against the server stand-in (the
 * one "garsaren.server" names, else one started here) and prints what each screen holds. With
 * -Dstart.user and -Dstart.password it signs in and shows each tab. Not part of the test run:
 * README.md gives its command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends StubTest {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class name comes from the launch intent, and asSubclass fails fast if it names
        // something that is not an Activity.
        Activity screen = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        show(screen);
        String user = System.getProperty("start.user");
        // Without start.user the run ends after the first screen.
        if (user == null) return;
        ((EditText) screen.findViewById(R.id.id_email)).setText(user);
        ((EditText) screen.findViewById(R.id.id_password)).setText(System.getProperty("start.password", ""));
        screen.findViewById(R.id.id_login_btn).performClick();
        // The next activity is built from the intent the sign-in click started, as waitForStart
        // returns it.
        Intent next = waitForStart(screen);
        Activity home = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        ViewGroup tabs = home.findViewById(R.id.nav);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).performClick();
            // Half a second lets work started by the tab click finish, and idling then runs what
            // it posted to the main looper before printing.
            Thread.sleep(500);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            show(home);
        }
    }

    private static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // Views that are invisible or gone are skipped along with all their children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Shows the text; if empty, the hint in brackets; if neither, nothing. For example, an
            // empty field with hint Email prints (Email). Newlines become " / " so each view stays
            // on one line.
            String shown = text.getText().length() > 0 ? text.getText().toString() : text.getHint() != null ? "(" + text.getHint() + ")" : null;
            if (shown != null) System.out.println(indent + view.getClass().getSimpleName() + ": " + shown.replace("\n", " / "));
        }
        if (view instanceof ViewGroup) {
            // Each level of nesting adds two spaces of indent.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
